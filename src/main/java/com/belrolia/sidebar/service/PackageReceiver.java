package com.belrolia.sidebar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in the manifest for the system's package added and removed broadcasts. ControlService
 * gets the matching action with the package name, and updates the bars.
 */
public class PackageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())
				? "action.com.belrolia.sidebar.ADDED_PACKAGE"
				: "action.com.belrolia.sidebar.REMOVED_PACKAGE";
		context.startService(new Intent(context, ControlService.class).setAction(action)
				.putExtra("com.rootuninstall.sidebar.extra.DATA", intent.getData().getSchemeSpecificPart()));
	}
}
