/*
 * A sidebar toggle for USB tethering that delegates to the shared TetherManager instance. The icon
 * uses the first filter while USB tethering is active and the second otherwise. The action
 * refreshes on hotspot and tether state broadcasts. A click toggles USB tethering, and a long
 * press opens the tethering settings screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.TetherManager;

public class UsbTetheringAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		final Drawable drawable = context.getResources().getDrawable(R.drawable.action_usb_tethering_white);
		if (isTetheringActive(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		// Both broadcasts are registered, so the icon is redrawn on any tether change, including
		// hotspot changes.
		intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
		intentFilter.addAction("android.net.conn.TETHER_STATE_CHANGED");
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.usb_tethering);
	}

	@Override
	public boolean onLongClick(Context context) {
		// Tries the older TetherSettings activity first and falls back to the
		// Settings$TetherSettingsActivity component name, since the screen's class name differs
		// across builds of the Settings app.
		startWithFallback(context, new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.TetherSettings"), new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
		return true;
	}

	@Override
	public void onClick(Context context) {
		// The new state comes back through the registered broadcasts rather than from this call.
		TetherManager.getInstance(context).toggleUsbTethering();
	}

	private boolean isTetheringActive(Context context) {
		return TetherManager.getInstance(context).isUsbTethered();
	}

	public UsbTetheringAction() {
		super(36);
	}
}
