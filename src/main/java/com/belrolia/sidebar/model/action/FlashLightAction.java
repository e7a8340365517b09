/*
 * Sidebar torch button whose icon is always tinted with the active filter. It is offered only when
 * the device reports a camera flash. A tap closes the sidebar and then opens the SearchLight
 * screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.action.ui.SearchLight;

public class FlashLightAction extends Action {

	public FlashLightAction() {
		super(17);
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {		
		Drawable res;
		res = context.getResources().getDrawable(R.drawable.action_torch_white);
        res.setColorFilter(color_active);

		return res;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.torch);
	}

	@Override
    public int[] getSupportSdks() {
        // Supported from API 9 upward with no upper bound.
        return new int[] { 9, Integer.MAX_VALUE };
    }

	@Override
	public void execute(Context context) {
		closeSidebar(context);
		startSettingActivity(context, new Intent(context, SearchLight.class));
	}

	@Override
	public boolean isSupportFeature()
	{
		// Availability comes from the app-wide FEATUREMAP entry for the camera-flash feature
		// rather than a fresh PackageManager query.
		return SideBarApp.FEATUREMAP.get(PackageManager.FEATURE_CAMERA_FLASH);
	}
}
