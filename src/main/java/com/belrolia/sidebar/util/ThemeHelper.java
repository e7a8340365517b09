package com.belrolia.sidebar.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.belrolia.sidebar.R;

/**
 * Gives the application, the service and the screens the app style. A screen whose manifest
 * entry names its own style (the dialog screens) keeps that style.
 */
public class ThemeHelper {

	public static void init(Context context) {
		context.setTheme(R.style.SidebarApp);
	}

	public static void applyTheme(Activity activity) {
		int theme = R.style.SidebarApp;
		try {
			int own = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
			if (own != 0) {
				theme = own;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		activity.setTheme(theme);
	}
}
