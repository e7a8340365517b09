package com.belrolia.sidebar.model.action.ui;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Screen lock through the device admin API.
 */
public class ActionHandler {

	/**
	 * Locks the screen once the app is an active device admin, and otherwise asks the user to make
	 * it one.
	 */
	public static class DeviceAdmin {
		private final DevicePolicyManager policyManager;
		private final ComponentName admin;

		private DeviceAdmin(Context context) {
			policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
			admin = new ComponentName(context, AdminReceiver.class);
		}

		public static DeviceAdmin getInstance(Context context) {
			return new DeviceAdmin(context);
		}

		public boolean isAdminActive() {
			return policyManager.isAdminActive(admin);
		}

		public void removeAdmin() {
			policyManager.removeActiveAdmin(admin);
		}

		public void lockScreen(Context context) {
			policyManager.lockNow();
		}

		public void perform(Activity activity) {
			if (isAdminActive()) {
				lockScreen(activity);
			} else {
				Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * The receiver the manifest declares for the device-admin policy (res/xml/device_admin.xml).
	 */
	public static class AdminReceiver extends DeviceAdminReceiver {
	}
}
