/*
 * Turns system broadcasts into sidebar updates. Configuration changes and screen-on or unlock
 * events become numbered commands sent through SidebarService.sendUpdateSidebarCmd. Battery
 * changes refresh the notification through Util, and Bluetooth, Wi-Fi and data-setting changes go
 * to refreshQuickSeting. register builds one IntentFilter from the current Config and from every
 * Action stored in SideBarDb, so which branches of onReceive can fire depends on the settings at
 * registration time, and refreshRegister unregisters then registers to rebuild that filter.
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

import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.Config;
import com.belrolia.sidebar.util.Util;

import java.util.ArrayList;

public class SidebarBroadcastReceiver extends BroadcastReceiver {
	private SidebarService mService;
	
	/**
	 * Set only after registerReceiver succeeds; it lets register and unregister run repeatedly
	 * without double registering or unregistering a receiver Android does not hold.
	 */
	boolean registered = false;

	public SidebarBroadcastReceiver() {
	}

	public SidebarBroadcastReceiver(SidebarService context) {
		mService = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Read on every broadcast, so the settings checked below are the current ones, not those
		// used to build the filter.
		Config conf = Config.get(context);

		if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			// Sends through the receiving context, so the no-argument constructor works too.
			SidebarService.sendUpdateSidebarCmd(context, 4);
		} else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			Util.updateNotification(context, conf.isNotificationEnabled());
		}
		/*
		 * ===================================
		 * Hide sidebar on lock change
		 * ===================================
		 */
		else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			// Checked again because the filter was built from the settings at registration, which
			// may have changed since.
			if (conf.isHideOnLockScreen()) {
				//The screen turned on
				if (Util.isLockscreenSecured(context)) {
					// A secured lock screen gets command 9; otherwise 8 is sent at once, the same
					// command ACTION_USER_PRESENT sends after unlocking.
					SidebarService.sendUpdateSidebarCmd(context, 9);
				} else {
					SidebarService.sendUpdateSidebarCmd(context, 8);
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			//User with lockscreen
			if (conf.isHideOnLockScreen()) {
				SidebarService.sendUpdateSidebarCmd(context, 8);
			} else {
				SidebarService.sendUpdateSidebarCmd(context, 8);
			}
		}
		/*
		 * Hide sidebar on lock change -END-
		 */

		/*
		 * Screen Quick Seting Icon change
		 */
		else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// A missing extra yields -1, which falls to default and is ignored; only the settled
			// ON and OFF states trigger a refresh.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_OFF:
			case BluetoothAdapter.STATE_ON:
				refreshQuickSeting();
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
			case BluetoothAdapter.STATE_TURNING_ON:
			default:
				break;
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// Unlike Bluetooth, the ENABLING transition also refreshes, while DISABLING does not.
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
			switch (state) {
			case WifiManager.WIFI_STATE_DISABLED:
			case WifiManager.WIFI_STATE_ENABLED:
				refreshQuickSeting();
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				refreshQuickSeting();
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
			default:
				break;
			}
		} else if (ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED.equals(action)) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Devices without mobile data report no network info
			if (nInfo == null) {
				refreshQuickSeting();
				return;
			}
			switch (nInfo.getState()) {
			case CONNECTED:
			case DISCONNECTED:
				refreshQuickSeting();
				break;
			default:
				refreshQuickSeting();
				break;
			}
		} else {
			// Catches every other action in the filter, including those added by stored Action
			// items.
			refreshQuickSeting();
		}
		/*
		 * END Screen Quick Seting Icon change
		 */
	}

	private void refreshQuickSeting() {
	}

	public void refreshRegister(SidebarService context) {
		unregister(context);
		register(context);
	}

	public void register(SidebarService context) {
		if (!registered) {
			Config conf = Config.get(context);
			SideBarDb mDb = SideBarDb.getInstance(context);
			IntentFilter filter = new IntentFilter();

			// Notification Change Filter
			if (conf.getNotificationStyle() == 1) {
				// Battery broadcasts are requested only for notification style 1, so other styles
				// never reach that branch.
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			}
			// Config change
			filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

			// Hide on lock screen
			if (conf.isHideOnLockScreen()) {
				filter.addAction(Intent.ACTION_SCREEN_ON);
				filter.addAction(Intent.ACTION_USER_PRESENT);
			}

			ArrayList<Action> list = mDb.getAllActionSetting();
			// Each stored Action adds the broadcasts it needs to the shared filter before the
			// single registration.
			for (Action actionItem : list) {
				actionItem.addReceiverFilters(filter);
			}

			// If registration throws, registered stays false, so a later register or
			// refreshRegister tries again.
			try {
				context.registerReceiver(this, filter);
				this.registered = true;
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * The Context should be the one given to register, since Android unregisters per context.
	 */
	public void unregister(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}
