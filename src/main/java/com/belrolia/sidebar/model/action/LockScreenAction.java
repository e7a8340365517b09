/*
 * Sidebar button that locks the screen. On click it closes the sidebar. It then locks through the
 * device-admin helper when admin rights are active. Otherwise it starts HelperActivity with a
 * custom action so the user can grant those rights.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ui.ActionHandler;
import com.belrolia.sidebar.ui.HelperActivity;

public class LockScreenAction extends SidebarAction {

	public LockScreenAction() {
		super(18);
	}

	@Override
	public boolean isSupported() {
		return super.isSupported();
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		Drawable res;
		res = context.getResources().getDrawable(R.drawable.action_lock_white);
		res.setColorFilter(color_active);
		
		return res;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.lock_screen);
	}

	@Override
    public int[] getRange() {
        // Offered from API 8, where device-policy screen locking became available, with no upper
        // bound.
        return new int[] { 8, Integer.MAX_VALUE };
    }

	@Override
	public void onClick(Context context) {
		closeSidebar(context);
		ActionHandler.DeviceAdmin deviceAdminHelper = ActionHandler.DeviceAdmin.getInstance(context);
		
		if (deviceAdminHelper.isAdminActive())
			deviceAdminHelper.lockScreen(context);
		else {
			Intent intent = new Intent(context, HelperActivity.class);
			// HelperActivity is reached by this exact action string, so the two must stay
			// identical, spelling included.
			intent.setAction("com.rootuninstall.sidebar.action_device_amin");
			// NEW_TASK lets the activity start when context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
