/*
 * Handles command intents one at a time on the IntentService worker thread, choosing the work by
 * the intent's action string. The power-off, reboot, bootloader and recovery actions run a reboot
 * shell command through RootShell when root is available, and otherwise show a toast. The package
 * added and removed actions notify the sidebar through SidebarService.sendSidebarUpdate. After
 * notifying, they either refresh the home-app exclusions or delete stored actions for the removed
 * package. Unknown actions and null intents are ignored.
 */
package com.belrolia.sidebar.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.rootshell.core.RootShell;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;

public class ControlService extends IntentService {

	public ControlService() {
		super("ControlService");
	}

	private void showMessage(int message) {
		showToast(getString(message));
	}

	/**
	 * Builds the Bundle for one package event (command 12, the package name and whether it was
	 * added) and passes it to SidebarService.
	 */
	private void sendPackageEvent(Context context, String pkg, boolean isAdded) {
		Bundle extras = new Bundle();
		extras.putInt("cmd", 12);
		extras.putString("epkg", pkg);
		extras.putBoolean("eiadded", isAdded);
		SidebarService.sendSidebarUpdate(context, extras);
	}

	/**
	 * onHandleIntent runs off the main thread, so the toast is posted to the main looper instead
	 * of being shown directly.
	 */
	private void showToast(final String msg) {
		new Handler(getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Requires both application info and a launch intent. An unknown package makes
	 * getApplicationInfo throw, and the catch turns that into false.
	 */
	private boolean isPackageLaunchable(Context context, String packageName) {
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			Intent launch = pm.getLaunchIntentForPackage(packageName);
			result = info != null && launch != null;
		} catch (Throwable t) {}
		return result;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if ("action.Notification_Click".equals(action)) {
				AppPreferences.getInstance(this);
			} else if ("action.com.belrolia.sidebar.POWEROFF".equals(action)) {
				if (RootShell.isRootAvailable()) {
					try {
						RootShell.runCommand("reboot -p", 5000);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else {
					showMessage(R.string.alert_not_rooted);
				}
			} else if ("action.com.belrolia.sidebar.REBOOT".equals(action)) {
				if (RootShell.isRootAvailable()) {
					try {
						RootShell.runCommand("reboot ", 5000);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else {
					showMessage(R.string.alert_not_rooted);
				}
			} else if ("action.com.belrolia.sidebar.ACTION_BOOTLOADER".equals(action)) {
				if (RootShell.isRootAvailable()) {
					try {
						RootShell.runCommand("reboot bootloader", 5000);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else {
					showMessage(R.string.alert_not_rooted);
				}
			} else if ("action.com.belrolia.sidebar.ACTION_RECOVERY".equals(action)) {
				if (RootShell.isRootAvailable()) {
					try {
						RootShell.runCommand("reboot recovery", 5000);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				} else {
					showMessage(R.string.alert_not_rooted);
				}
			} else if ("action.com.belrolia.sidebar.ADDED_PACKAGE".equals(action)) {
				String pkg = intent.getStringExtra("com.rootuninstall.sidebar.extra.DATA");
				// Acts only on a non-empty name that SidebarHelper reports as installed. Home
				// apps are re-added to exclusions only when the package can be launched.
				if (!TextUtils.isEmpty(pkg)
						&& SidebarHelper.isPackageInstalled(getApplicationContext(), pkg)) {
					sendPackageEvent(this, pkg, true);
					if (isPackageLaunchable(this, pkg)) {
						SidebarHelper.addHomeAppsToExclusions(this);
					}
				}
			} else if ("action.com.belrolia.sidebar.REMOVED_PACKAGE".equals(action)) {
				String pkg = intent.getStringExtra("com.rootuninstall.sidebar.extra.DATA");
				// Acts only when SidebarHelper no longer reports the package as installed. The
				// sidebar is told first, then the database's deleteActionsByExtraPrefix runs with
				// the package name.
				if (!SidebarHelper.isPackageInstalled(getApplicationContext(), pkg)) {
					sendPackageEvent(getApplicationContext(), pkg, false);
					SidebarDatabase.getInstance(getApplicationContext())
							.deleteActionsByExtraPrefix(pkg);
				}
			}
		}
	}
}
