/*
 * Toggles Wi-Fi, Bluetooth and mobile data. Wi-Fi and Bluetooth use their public managers and flip
 * only a fully on or fully off radio; mobile data is switched and read through reflection on
 * hidden framework methods, with failures swallowed so callers see only the state read back.
 */
package com.belrolia.sidebar.network;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("ConstantConditions")
public class NetworkSwitches {
	public static void toggleWifi(Context appContext) {
		final WifiManager wifiManager = (WifiManager) appContext
				.getSystemService(Context.WIFI_SERVICE);

		int wifiState = wifiManager.getWifiState();

		// Enabling and disabling states fall through to default, so a toggle during a transition
		// does nothing.
		switch (wifiState) {
		case WifiManager.WIFI_STATE_DISABLED:
			wifiManager.setWifiEnabled(true);
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			wifiManager.setWifiEnabled(false);
			break;
		default:
			break;
		}
	}

	public static boolean setMobileData(Context context, boolean enable) {
		// Gingerbread and later go through the connectivity service; older versions through the
		// telephony service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setMobileDataByConnectivity(context, enable);
		} else {
			setMobileDataByTelephony(context, enable);
		}
		// Reads the state back after the call; the result is true when it differs from the
		// request, e.g. enable=true with data read back on returns false.
		return isMobileDataEnabled(context) != enable;
	}

	@SuppressLint("PrivateApi")
	private static void setMobileDataByTelephony(Context context, boolean enable) {
		final TelephonyManager telephonyService = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE));
		try {

			// Class.forName on the runtime class name resolves that same concrete class, so
			// getDeclaredMethod finds only methods declared there, not inherited ones.
			final Class telephony = Class.forName(telephonyService.getClass().getName());
			final Method iTelephony = telephony.getDeclaredMethod("getITelephony");
			iTelephony.setAccessible(true);
			// The object returned by getITelephony is then searched for the enable or disable
			// method.
			final Object telephonyService1 = iTelephony.invoke(telephonyService);
			final Class telephonyServiceClass = Class
					.forName(telephonyService1.getClass().getName());
			final Method mobileDataSetter;
			if (enable) {
				mobileDataSetter = telephonyServiceClass
						.getDeclaredMethod("enableDataConnectivity");
			} else {
				mobileDataSetter = telephonyServiceClass
						.getDeclaredMethod("disableDataConnectivity");
			}
			mobileDataSetter.setAccessible(true);
			mobileDataSetter.invoke(telephonyService1);
		} catch (Throwable e) {
		}
	}

	@SuppressLint("PrivateApi")
	private static void setMobileDataByConnectivity(Context context, boolean enable) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			final Class connectivityClass = Class.forName(manager.getClass().getName());
			final Field iConnectivityManagerField = connectivityClass
					.getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			// mService holds the manager's backing service object; setMobileDataEnabled(boolean)
			// is looked up on its runtime class.
			final Object connectivityService = iConnectivityManagerField.get(manager);
			final Class connectivityServiceClass = Class.forName(connectivityService
					.getClass().getName());
			final Method mobileDataSetter = connectivityServiceClass
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			mobileDataSetter.setAccessible(true);
			mobileDataSetter.invoke(connectivityService, enable);
		} catch (Throwable e) {
		}
	}

	/**
	 * Reads the mobile data state through reflection.
	 *
	 * @return true if mobile data enabled
	 */
	@SuppressLint("PrivateApi")
	public static boolean isMobileDataEnabled(Context context) {
		boolean result = false;
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		try {
			final Class connectivityManagerClass = Class.forName(manager.getClass()
					.getName());
			final Method getMobileDataEnabled = connectivityManagerClass
					.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabled.setAccessible(true);
			// Any failure, including a missing method, leaves result false, so a failed read
			// reports data as off.
			result = (Boolean) getMobileDataEnabled.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	public static void toggleBluetooth(Context context) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no Bluetooth, so there is nothing to toggle.
		if (adapter == null)
			return;
		int bluetoothState = adapter.getState();

		switch (bluetoothState) {
		case BluetoothAdapter.STATE_OFF:
			adapter.enable();
			break;
		case BluetoothAdapter.STATE_ON:
			adapter.disable();
			break;
		default:
			break;
		}
	}

}
