/*
 * Reads whether Wi-Fi should be restored after hotspot shutdown from the TETHER_WIFI_RESTORE
 * default preference, true when unset.
 */
package com.belrolia.sidebar.network;

import android.content.Context;
import android.preference.PreferenceManager;

public class TetherPreferences {
	public static boolean shouldRestoreWifiTether(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("TETHER_WIFI_RESTORE", true);
	}
}
