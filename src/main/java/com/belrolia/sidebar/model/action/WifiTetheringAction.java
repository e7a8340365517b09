/*
 * A sidebar toggle for the Wi-Fi hotspot that delegates to the shared TetherManager instance. The
 * icon uses the first filter while TetherManager reports the hotspot enabled and the second
 * otherwise. The action refreshes on hotspot and tether state broadcasts. A click toggles the
 * hotspot, and a long press opens the tethering settings screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiConfiguration;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.TetherManager;

public class WifiTetheringAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		final Drawable drawable = context.getResources().getDrawable(R.drawable.action_wifi_tethering_white);
		if (isTetheringEnabled(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		// Tether changes are registered as well as hotspot changes, so the icon redraws for both.
		intentFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.wifi_tethering);
	}

	@Override
	public boolean onLongClick(Context context) {
		// Tries the older TetherSettings activity first and falls back to the
		// Settings$TetherSettingsActivity component name, the same pair USB tethering uses.
		startWithFallback(context, new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.TetherSettings"), new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
		return true;
	}

	@Override
	public void onClick(Context context) {
		// Passes no WifiConfiguration, so TetherManager decides which hotspot settings are used.
		// The cast picks the overload that takes a configuration.
		TetherManager.getInstance(context).toggleWifiTethering((WifiConfiguration) null);
	}

	protected boolean isTetheringEnabled(Context context) {
		return TetherManager.getInstance(context).isWifiTetherEnabled();
	}

	public WifiTetheringAction() {
		super(34);
	}
}
