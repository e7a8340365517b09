/*
 * A sidebar toggle for Wi-Fi. The icon uses the first filter only when the Wi-Fi state is fully
 * enabled. The label is the connected network's SSID when there is one, and otherwise an on/off
 * status string. The action refreshes on Wi-Fi state broadcasts. A click hands over to
 * NetworkSwitches.toggleWifi, and a long press is consumed without doing anything.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.NetworkSwitches;

public class WifiAction extends SidebarAction {

	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		final Drawable drawable = context.getResources().getDrawable(R.drawable.action_wifi_white);
		if (isWifiEnabled(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.wifi_toggler);
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	}

	@Override
	public String getLabel(Context context) {
		String label = null;
		final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		try {
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			// A network id of -1 means no configured network is connected, so the status text is
			// used instead of the SSID.
			if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
				label = connectionInfo.getSSID();
			} else {
				label = getStatusText(context);
			}
		} catch (Throwable t) {
		}

		// Covers both a null label from a failure and an empty SSID.
		return TextUtils.isEmpty(label) ? getStatusText(context) : label;
	}

	@Override
	public boolean onLongClick(Context context) {
		// Consumes the long press but, unlike the other toggles, opens no settings screen.
		return true;
	}

	@Override
	public void onClick(Context context) {
		NetworkSwitches.toggleWifi(context);
	}

	private String getStatusText(Context context) {
		return context.getString(isWifiEnabled(context) ? R.string.wifi : R.string.wifi_off);
	}

	protected boolean isWifiEnabled(Context context) {
		boolean isEnabled;
		// Only WIFI_STATE_ENABLED counts as on. Enabling, disabling, unknown and any other value
		// are all treated as off, so the icon shows off while Wi-Fi is still switching.
		switch (((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getWifiState()) {
		case WifiManager.WIFI_STATE_ENABLED:
			isEnabled = true;
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			isEnabled = false;
			break;
		case WifiManager.WIFI_STATE_DISABLING:
		case WifiManager.WIFI_STATE_ENABLING:
		case WifiManager.WIFI_STATE_UNKNOWN:
		default:
			isEnabled = false;
			break;
		}
		return isEnabled;
	}

	public WifiAction() {
		super(2);
	}
}
