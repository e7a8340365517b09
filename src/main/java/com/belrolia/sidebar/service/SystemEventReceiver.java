/*
 * Listens for system broadcasts on behalf of SidebarService and turns them into sidebar commands
 * through SidebarService.sendCommand. register builds its filter from the current preferences and
 * from each action in the database's emptyActionList, so reregister is needed after those change.
 * The registered flag keeps register and unregister from acting twice. Configuration changes
 * become command 4, screen-on and user-present become lockscreen commands 9 or 8, and battery
 * changes refresh the notification.
 */
package com.belrolia.sidebar.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;

/**
 * Registered dynamically by SidebarService. The no-argument constructor leaves service null, so
 * onReceive uses the context it is given.
 */
public class SystemEventReceiver extends BroadcastReceiver {

	private SidebarService service;
	/**
	 * Set only after registerReceiver succeeds, so after a failed registration a later register
	 * can try again.
	 */
	boolean registered = false;

	public SystemEventReceiver() { /* no-op */
	}

	public SystemEventReceiver(SidebarService service) {
		this.service = service;
	}

	public void unregister(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}

	public void reregister(SidebarService service) {
		unregister(service);
		register(service);
	}

	/**
	 * Battery events are added only with notification icon 1, and screen-on and user-present only
	 * when hiding on the lock screen; each action then adds its own entries.
	 */
	public void register(SidebarService service) {
		if (!registered) {
			final AppPreferences prefs = AppPreferences.getInstance(service);
			final SidebarDatabase database = SidebarDatabase.getInstance(service);
			final IntentFilter intentFilter = new IntentFilter();
			if (prefs.getNotificationIcon() == 1) {
				intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			}
			intentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
			if (prefs.isHideOnLockscreen()) {
				intentFilter.addAction(Intent.ACTION_SCREEN_ON);
				intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			}
			for (SidebarAction action : database.emptyActionList()) {
				action.registerFilter(intentFilter);
			}

			try {
				service.registerReceiver(this, intentFilter);
				registered = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		final AppPreferences prefs = AppPreferences.getInstance(context);

		if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			// Command 4 without the "ac" extra makes the service save the extras into each window.
			SidebarService.sendCommand(context, 4);
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			SidebarHelper.updateNotification(context, prefs.isShowPersistentNotification());
		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			if (prefs.isHideOnLockscreen()) {
				// With a lock enabled the bars are hidden (9); otherwise they are shown again (8).
				if (SidebarHelper.isLockEnabled(context)) {
					SidebarService.sendCommand(context, 9);
				} else {
					SidebarService.sendCommand(context, 8);
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// Both branches send 8, so unlocking always clears the lock-screen hide flag.
			if (prefs.isHideOnLockscreen()) {
				SidebarService.sendCommand(context, 8);
			} else {
				SidebarService.sendCommand(context, 8);
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Only the fully off and fully on states react; other Bluetooth states are ignored.
			switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
			case BluetoothAdapter.STATE_OFF:
			case BluetoothAdapter.STATE_ON:
				refreshOnStateChange();
				break;
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)) {
			case WifiManager.WIFI_STATE_DISABLED:
				refreshOnStateChange();
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				refreshOnStateChange();
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				refreshOnStateChange();
				break;
			}
		} else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
			final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Missing mobile network info is treated as UNKNOWN and handled by the default branch.
			switch (info == null ? NetworkInfo.State.UNKNOWN : info.getState()) {
			case CONNECTED:
				refreshOnStateChange();
				break;
			case DISCONNECTED:
				refreshOnStateChange();
				break;
			default:
				refreshOnStateChange();
				break;
			}
		} else {
			refreshOnStateChange();
		}
	}

	private void refreshOnStateChange() {
	}
}
