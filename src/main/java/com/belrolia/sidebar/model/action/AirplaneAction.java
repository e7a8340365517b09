/*
 * Represents airplane mode as a sidebar action: the current system setting picks the icon tint, a
 * tap hands toggling to NetworkUtil, a long press opens the system airplane-mode settings screen,
 * and the airplane-mode-changed broadcast is added to any filter passed in.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.setting.NetworkUtil;

public class AirplaneAction extends Action {

	public AirplaneAction() {
		super(1);
	}

	/**
	 * Reads the setting on each call; a stored 1 means on, and any other value or a missing
	 * setting counts as off.
	 */
	protected boolean isActive(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON) == 1 ? true : false;
		} catch (Settings.SettingNotFoundException e) {
			return false;
		}
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.aiplane_mode);
	}

	@Override
	public Drawable getIcon(Context context,ColorFilter color_active,ColorFilter color_deactive) {
		// The tint follows isActive at the moment of the call.
		Drawable res= context.getResources().getDrawable(R.drawable.action_airplane_white);
		if(isActive(context))
			res.setColorFilter(color_active);
		else 
			res.setColorFilter(color_deactive);
		return res;
	}

	@Override
	public void execute(Context context) {
		NetworkUtil.toggleAirplaneMode(context);
	}

	@Override
	public boolean executeLongClick(Context context) {
		startSettingActivity(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		return true;
	}
	
	@Override
	public void addReceiverFilters(IntentFilter filter) {
		filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
	}

}
