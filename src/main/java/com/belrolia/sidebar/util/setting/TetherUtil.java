/*
 * Reaches hidden ConnectivityManager and WifiManager methods by reflection so the sidebar can read
 * and switch USB tethering, Bluetooth tethering and the Wi-Fi hotspot. Most wrappers look the
 * method up by name on every call. On any Throwable they print the stack trace and return a
 * fallback: an empty array, TETHER_ERROR_SERVICE_UNAVAIL or false. The toggles first read the
 * current state by matching tethered interface names against the platform's interface regexes,
 * then ask for the opposite state. Where a direct setter cannot be called, they fall back to
 * finding a matching interface and calling tether or untether on it.
 */
package com.belrolia.sidebar.util.setting;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.belrolia.sidebar.util.Util;

import java.lang.reflect.Method;

public class TetherUtil {

	/**
	 * Literal broadcast action and extra keys for tethering state changes, kept for receivers
	 * elsewhere; nothing in this class reads them.
	 */
	public static final String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";
	public static final String EXTRA_AVAILABLE_TETHER = "availableArray";
	public static final String EXTRA_ACTIVE_TETHER = "activeArray";
	public static final String EXTRA_ERRORED_TETHER = "erroredArray";

	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";

	/**
	 * Result codes for tether, untether and getLastTetherError. This class itself tests only
	 * TETHER_ERROR_NO_ERROR, and uses TETHER_ERROR_SERVICE_UNAVAIL as the fallback when a
	 * reflective call fails.
	 */
	public static final int TETHER_ERROR_NO_ERROR = 0;
	public static final int TETHER_ERROR_UNKNOWN_IFACE = 1;
	public static final int TETHER_ERROR_SERVICE_UNAVAIL = 2;
	public static final int TETHER_ERROR_UNSUPPORTED = 3;
	public static final int TETHER_ERROR_UNAVAIL_IFACE = 4;
	public static final int TETHER_ERROR_MASTER_ERROR = 5;
	public static final int TETHER_ERROR_TETHER_IFACE_ERROR = 6;
	public static final int TETHER_ERROR_UNTETHER_IFACE_ERROR = 7;
	public static final int TETHER_ERROR_ENABLE_NAT_ERROR = 8;
	public static final int TETHER_ERROR_DISABLE_NAT_ERROR = 9;
	public static final int TETHER_ERROR_IFACE_CFG_ERROR = 10;

	/**
	 * Hotspot state values, paired by name with EXTRA_WIFI_AP_STATE; nothing in this class
	 * compares against them.
	 */
	public static final int WIFI_AP_STATE_DISABLING = 0;
	public static final int WIFI_AP_STATE_DISABLED = 1;
	public static final int WIFI_AP_STATE_ENABLING = 2;
	public static final int WIFI_AP_STATE_ENABLED = 3;
	public static final int WIFI_AP_STATE_FAILED = 4;

	/**
	 * Lazily created shared instance; once it exists, later getInstance calls ignore their Context
	 * argument.
	 */
	private static TetherUtil instance = null;

	private final WifiManager mWm;
	private final ConnectivityManager mCm;
	private final Context mContext;

	/**
	 * Written by the Bluetooth and USB state checks and by setBluetoothTetheringEnabled, each of
	 * which refetches the patterns right before reading them.
	 */
	private String[] mUsbRegexs, mBluetoothRegexs;

	private TetherUtil(Context context) {
		// Keeping the application context stops the singleton from holding on to an Activity.
		mContext = context.getApplicationContext();
		mCm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static TetherUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TetherUtil(context);
		}
		return instance;
	}

	/**
	 * The three interface-list getters return an empty array instead of throwing when the hidden
	 * method is missing or fails.
	 */
	public String[] getTetherableIfaces() {
		String[] iface;
		try {
			Method method = mCm.getClass().getMethod("getTetherableIfaces");
			iface = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			iface = new String[] {};
		}
		return iface;
	}

	public String[] getTetheredIfaces() {
		String[] iface;
		try {
			Method method = mCm.getClass().getMethod("getTetheredIfaces");
			iface = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			iface = new String[] {};
		}
		return iface;
	}

	public String[] getTetheringErroredIfaces() {
		String[] iface;
		try {
			Method method = mCm.getClass().getMethod("getTetheringErroredIfaces");
			iface = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			iface = new String[] {};
		}
		return iface;
	}

	/**
	 * Returns the platform result code. A reflection failure also reports
	 * TETHER_ERROR_SERVICE_UNAVAIL, so callers cannot tell a missing method from a service error.
	 */
	public int tether(String iface) {
		int res;
		try {
			Method method = mCm.getClass().getMethod("tether", String.class);
			res = (Integer) method.invoke(mCm, iface);
		} catch (Throwable e) {
			e.printStackTrace();
			res = TETHER_ERROR_SERVICE_UNAVAIL;
		}
		return res;
	}

	public int untether(String iface) {
		int res;
		try {
			Method method = mCm.getClass().getMethod("untether", String.class);
			res = (Integer) method.invoke(mCm, iface);
		} catch (Throwable e) {
			e.printStackTrace();
			res = TETHER_ERROR_SERVICE_UNAVAIL;
		}
		return res;
	}

	/**
	 * A missing method or a failed call counts as unsupported.
	 */
	public boolean isTetheringSupported() {
		boolean res;
		try {
			Method method = mCm.getClass().getMethod("isTetheringSupported");
			res = (Boolean) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * These patterns feed findIface and the state checks. An empty result means no interface can
	 * ever match.
	 */
	public String[] getTetherableUsbRegexs() {
		String[] regs;
		try {
			Method method = mCm.getClass().getMethod("getTetherableUsbRegexs");
			regs = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			regs = new String[] {};
		}
		return regs;
	}

	public String[] getTetherableBluetoothRegexs() {
		String[] regs;
		try {
			Method method = mCm.getClass().getMethod("getTetherableBluetoothRegexs");
			regs = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			regs = new String[] {};
		}
		return regs;
	}

	public String[] getTetherableWifiRegexs() {
		String[] regs;
		try {
			Method method = mCm.getClass().getMethod("getTetherableWifiRegexs");
			regs = (String[]) method.invoke(mCm);
		} catch (Throwable e) {
			e.printStackTrace();
			regs = new String[] {};
		}
		return regs;
	}

	public int getLastTetherError(String iface) {
		int res;
		try {
			Method method = mCm.getClass().getMethod("getLastTetherError", String.class);
			res = (Integer) method.invoke(mCm, iface);
		} catch (Throwable e) {
			e.printStackTrace();
			res = TETHER_ERROR_SERVICE_UNAVAIL;
		}
		return res;
	}

	/**
	 * Returns the first interface, in ifaces order, whose whole name matches any pattern;
	 * String.matches anchors the pattern at both ends. Example: ifaces {"wlan0","rndis0"} with
	 * regexes {"rndis.*"}: wlan0 fails, rndis0 matches and is returned. Returns null when either
	 * array is empty or nothing matches.
	 */
	private String findIface(String[] ifaces, String[] regexes) {
		for (String iface : ifaces) {
			for (String regex : regexes) {
				if (iface.matches(regex)) {
					return iface;
				}
			}
		}
		return null;
	}

	/**
	 * Returns true when the change did not happen, and false on success. Failure means no matching
	 * interface in the searched list, or tether/untether returned anything other than
	 * TETHER_ERROR_NO_ERROR. Enabling searches the tetherable list; disabling searches the
	 * tethered list.
	 */
	public boolean setUsbTetheringEnabled(boolean enabled) {
		final String[] usbRegexs = getTetherableUsbRegexs();
		String[] ifaces = null;
		boolean usbError = true;
		if (enabled) {
			ifaces = getTetherableIfaces();
			String usbIface = findIface(ifaces, usbRegexs);
			if (usbIface == null || tether(usbIface) != TETHER_ERROR_NO_ERROR) {
				return usbError;
			}
		} else {
			ifaces = getTetheredIfaces();
			String usbIface = findIface(ifaces, usbRegexs);
			if (usbIface == null || untether(usbIface) != TETHER_ERROR_NO_ERROR) {
				return usbError;
			}
		}
		return false;
	}

	/**
	 * Same flow and inverted return value as setUsbTetheringEnabled, but uses the Bluetooth
	 * patterns and stores them in mBluetoothRegexs.
	 */
	public boolean setBluetoothTetheringEnabled(boolean enabled) {
		String[] ifaces = null;
		mBluetoothRegexs = getTetherableBluetoothRegexs();
		Util.log(this, "setBluetoothTetheringEnabled %s", "" + mBluetoothRegexs.toString());
		boolean b = true;
		if (enabled) {
			ifaces = getTetherableIfaces();
			String iface = findIface(ifaces, mBluetoothRegexs);
			if (iface == null || tether(iface) != TETHER_ERROR_NO_ERROR) {
				return b;
			}
		} else {
			ifaces = getTetheredIfaces();
			String iface = findIface(ifaces, mBluetoothRegexs);
			if (iface == null || untether(iface) != TETHER_ERROR_NO_ERROR) {
				return b;
			}
		}
		return false;
	}

	/**
	 * Sets the hotspot to the opposite of what isWifiApEnabled reports and returns
	 * setWifiApEnabled's result.
	 */
	public boolean toggleAP(WifiConfiguration wifiConfig) {
		boolean enable = !isWifiApEnabled();
		int wifiState = mWm.getWifiState();
		// Turning the hotspot on while station Wi-Fi is enabling or enabled switches station Wi-Fi
		// off first.
		if (enable && ((wifiState == WifiManager.WIFI_STATE_ENABLING) || (wifiState == WifiManager.WIFI_STATE_ENABLED))) {
			mWm.setWifiEnabled(false);
		}

		boolean res = setWifiApEnabled(wifiConfig, enable);
		// After the hotspot is turned off, and only when the preference is set, station Wi-Fi is
		// switched back on if the secure setting wifi_saved_state is 1. If the setting is missing,
		// the default of 1 stands, so Wi-Fi is re-enabled. This runs whatever setWifiApEnabled
		// returned.
		if (!enable) {
			if (PrefSetting.isTetherWifiRestore(mContext)) {
				int wifiSavedState = 1;
				try {
					wifiSavedState = Settings.Secure.getInt(mContext.getContentResolver(), "wifi_saved_state");
				} catch (Settings.SettingNotFoundException e) {
				}
				if (wifiSavedState == 1) {
					mWm.setWifiEnabled(true);
				}
			}
		}
		return res;
	}

	/**
	 * True if any tethered interface fully matches any USB pattern. The loops keep scanning after
	 * a match, which does not change the result.
	 */
	public boolean isUsbTetherEnabled() {
		boolean usb = false;
		final String[] tethered = getTetheredIfaces();
		mUsbRegexs = getTetherableUsbRegexs();
		for (String s : tethered) {
			for (String regex : mUsbRegexs) {
				if (s.matches(regex))
					usb = true;
			}
		}
		return usb;
	}

	/**
	 * Bluetooth counterpart of isUsbTetherEnabled.
	 */
	public boolean isBluetoothTetherEnabled() {
		boolean bluetooth = false;
		final String[] tethered = getTetheredIfaces();
		mBluetoothRegexs = getTetherableBluetoothRegexs();

		for (String s : tethered) {
			for (String regex : mBluetoothRegexs) {
				if (s.matches(regex))
					bluetooth = true;
			}
		}
		return bluetooth;
	}

	/**
	 * Requests the opposite of the current Bluetooth tethering state. The results of both the
	 * hidden setter and the fallback are discarded.
	 */
	public void toggleBluetoothTether() {
		boolean enable = !isBluetoothTetherEnabled();

		try {
			// On any failure the regex-based path runs instead.
			Method method = mCm.getClass().getMethod("setBluetoothTethering", boolean.class);
			method.invoke(mCm, enable);
		} catch (Throwable e) {
			setBluetoothTetheringEnabled(enable);
		}
	}

	/**
	 * Inverts the state seen by isUsbTetherEnabled; the code returned by setUsbTethering is
	 * dropped.
	 */
	public void toggleUsbTether() {

		boolean enable = !isUsbTetherEnabled();

		setUsbTethering(enable);
	}

	/**
	 * Returns the hidden setUsbTethering result code. If that call cannot be made, it runs the
	 * regex-based setUsbTetheringEnabled but still returns TETHER_ERROR_SERVICE_UNAVAIL whatever
	 * the fallback achieved, and prints nothing.
	 */
	public int setUsbTethering(boolean enable) {
		int res;
		try {
			Method method = mCm.getClass().getMethod("setUsbTethering", boolean.class);
			res = (Integer) method.invoke(mCm, enable);
		} catch (Throwable e) {
			setUsbTetheringEnabled(enable);
			res = TETHER_ERROR_SERVICE_UNAVAIL;
		}
		return res;
	}

	/**
	 * A false result covers both a refused request and a failed reflective call.
	 */
	public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
		boolean res;
		try {
			Method method = mWm.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			res = (Boolean) method.invoke(mWm, wifiConfig, enabled);
		} catch (Throwable e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	/**
	 * Any failure reads as disabled, so toggleAP would then try to turn the hotspot on.
	 */
	public boolean isWifiApEnabled() {
		boolean res;
		try {
			Method method = mWm.getClass().getMethod("isWifiApEnabled");
			res = (Boolean) method.invoke(mWm);
		} catch (Throwable e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}
}
