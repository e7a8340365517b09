/*
 * Queries and toggles USB, Bluetooth and Wi-Fi hotspot tethering through reflection on hidden
 * ConnectivityManager and WifiManager methods. Each USB or Bluetooth state check lists the
 * tethered interfaces and matches them against the regexes the platform reports for that kind;
 * their toggles call a direct setter where one is found and otherwise tether or untether the first
 * matching interface by name. Failed reflective calls log and return empty arrays, false or 2, and
 * only 0 from tether or untether counts as success.
 */
package com.belrolia.sidebar.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.belrolia.sidebar.util.SidebarHelper;

import java.lang.reflect.Method;

@SuppressWarnings("ConstantConditions")
public class TetherManager {
	/**
	 * Created on the first getInstance call and returned thereafter regardless of the context
	 * passed later; it keeps the application context rather than the caller's.
	 */
	private static TetherManager instance = null;
	private final ConnectivityManager connectivityManager;
	private final WifiManager wifiManager;
	private final Context appContext;
	/**
	 * Both regex fields are refetched on each state check (and, for Bluetooth, each apply), so
	 * they hold the latest list rather than a cache.
	 */
	private String[] usbTetherRegexes;
	private String[] bluetoothTetherRegexes;

	private TetherManager(Context ctx) {
		appContext = ctx.getApplicationContext();
		connectivityManager = (ConnectivityManager) appContext.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	}

	public static TetherManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new TetherManager(ctx);
		}
		return instance;
	}

	private String findMatch(String[] available, String[] regexes) {
		// Iterates available names first, so the earliest name in array order that matches any
		// regex wins; null when none do, including for empty arrays.
		for (String s : available) {
			for (String regex : regexes) {
				if (s.matches(regex)) {
					return s;
				}
			}
		}
		return null;
	}

	public void toggleBluetoothTethering() {
		// The target state comes from the current interfaces; if the setter can't be found or
		// invoked, the interface-level fallback is used, and its error flag is dropped.
		boolean newState = !isBluetoothTethered();
		try {
			Method tetherMethod = connectivityManager.getClass().getMethod("setBluetoothTethering", boolean.class);
			tetherMethod.invoke(connectivityManager, newState);
		} catch (Throwable e) {
			applyBluetoothTethering(newState);
		}
	}

	public boolean isBluetoothTethered() {
		boolean isTethered = false;
		String[] ifaces = getTetheredIfaces();
		bluetoothTetherRegexes = getBluetoothTetherRegexes();
		// No early exit: the result is true if any tethered interface matches any Bluetooth regex.
		for (String iface : ifaces) {
			for (String tethered : bluetoothTetherRegexes) {
				if (iface.matches(tethered)) {
					isTethered = true;
				}
			}
		}
		return isTethered;
	}

	public void toggleUsbTethering() {
		startUsbTethering(!isUsbTethered());
	}

	public boolean isUsbTethered() {
		boolean wasTethered = false;
		String[] ifaces = getTetheredIfaces();
		usbTetherRegexes = getUsbTetherRegexes();
		for (String iface : ifaces) {
			for (String tethered : usbTetherRegexes) {
				if (iface.matches(tethered)) {
					wasTethered = true;
				}
			}
		}
		return wasTethered;
	}

	public String[] getBluetoothTetherRegexes() {
		String[] regexes;
		try {
			Method regexGetter = connectivityManager.getClass().getMethod(
					"getTetherableBluetoothRegexs");
			regexes = (String[]) regexGetter.invoke(connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
			regexes = new String[0];
		}
		return regexes;
	}

	public String[] getUsbTetherRegexes() {
		String[] regexes;
		try {
			Method regexGetter = connectivityManager.getClass().getMethod(
					"getTetherableUsbRegexs");
			regexes = (String[]) regexGetter.invoke(connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
			regexes = new String[0];
		}
		return regexes;
	}

	public int startUsbTethering(boolean enable) {
		int result;
		try {
			Method tetherMethod = connectivityManager.getClass().getMethod(
					"setUsbTethering", boolean.class);
			result = (Integer) tetherMethod.invoke(connectivityManager, enable);
		} catch (Throwable e) {
			// If the setter fails, the interface fallback runs but 2 is returned regardless of its
			// outcome.
			applyUsbTethering(enable);
			result = 2;
		}
		return result;
	}

	public String[] getTetheredIfaces() {
		String[] ifaces;
		try {
			Method ifacesGetter = connectivityManager.getClass().getMethod("getTetheredIfaces");
			ifaces = (String[]) ifacesGetter.invoke(connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
			ifaces = new String[0];
		}
		return ifaces;
	}

	public int tetherInterface(String iface) {
		int result;
		try {
			Method tetherMethod = connectivityManager.getClass().getMethod("tether", String.class);
			result = (Integer) tetherMethod.invoke(connectivityManager, iface);
		} catch (Throwable e) {
			e.printStackTrace();
			// 2 is returned on reflection failure; callers treat only 0 as success.
			result = 2;
		}
		return result;
	}

	public int untetherInterface(String iface) {
		int result;
		try {
			Method tetherMethod = connectivityManager.getClass().getMethod("untether", String.class);
			result = (Integer) tetherMethod.invoke(connectivityManager, iface);
		} catch (Throwable e) {
			e.printStackTrace();
			result = 2;
		}
		return result;
	}


	public String[] getTetherableIfaces() {
		String[] ifaces;
		try {
			Method tetherableIfacesGetter = connectivityManager.getClass().getMethod("getTetherableIfaces");
			ifaces = (String[]) tetherableIfacesGetter.invoke(connectivityManager);
		} catch (Throwable e) {
			e.printStackTrace();
			ifaces = new String[0];
		}
		return ifaces;
	}

	/**
	 * Returns true on failure: enabling tethers the first tetherable interface matching a USB
	 * regex, disabling untethers the first tethered match, and no match or a nonzero result leaves
	 * true.
	 */
	public boolean applyUsbTethering(boolean enable) {
		boolean error = true;
		String[] usbRegexes = getUsbTetherRegexes();
		if (enable) {
			String[] available = getTetherableIfaces();
			String match = findMatch(available, usbRegexes);

			if (match != null) {
				int result = tetherInterface(match);
				if (result == 0) {
					error = false;
				}
			}
		} else {
			String[] tethered = getTetheredIfaces();
			String match = findMatch(tethered, usbRegexes);
			if (match != null) {
				int result = untetherInterface(match);
				if (result == 0) {
					error = false;
				}
			}
		}
		return error;
	}

	public boolean applyBluetoothTethering(boolean enable) {
		boolean error = true;
		bluetoothTetherRegexes = getBluetoothTetherRegexes();
		SidebarHelper.logMessage(this, "setBluetoothTetheringEnabled %s", "" + bluetoothTetherRegexes.toString());
		if (enable) {
			String[] available = getTetherableIfaces();
			String match = findMatch(available, bluetoothTetherRegexes);

			if (match != null) {
				int result = tetherInterface(match);
				if (result == 0) {
					error = false;
				}
			}
		} else {
			String[] tethered = getTetheredIfaces();
			String match = findMatch(tethered, bluetoothTetherRegexes);
			if (match != null) {
				int result = untetherInterface(match);
				if (result == 0) {
					error = false;
				}
			}
		}
		return error;
	}

	public boolean isWifiTetherEnabled() {
		boolean ret;
		try {
			final Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
			// A missing method or failed call reports the hotspot as off, so a toggle would then
			// try to turn it on.
			ret = (Boolean) method.invoke(wifiManager);
		} catch (Throwable e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	public boolean toggleWifiTethering(WifiConfiguration config) {
		boolean newState = !isWifiTetherEnabled();

		int wifiState = wifiManager.getWifiState();
		// Turning the hotspot on first switches off Wi-Fi if it is enabled or enabling.
		if (newState && (wifiState == WifiManager.WIFI_STATE_ENABLING ||
				wifiState == WifiManager.WIFI_STATE_ENABLED)) {
			wifiManager.setWifiEnabled(false);
		}

		boolean success = setWifiTetherEnabled(config, newState);
		if (!newState) {
			// On turning the hotspot off, Wi-Fi is re-enabled only if the restore preference is
			// set (default true) and the saved state is 1; a missing setting counts as 1. The
			// restore does not affect the returned value, which is the setter's success.
			if (TetherPreferences.shouldRestoreWifiTether(appContext)) {
				// saved state 1 means wifi was on before tethering
				int wifiWasEnabled = 1;
				try {
					wifiWasEnabled = Settings.Secure.getInt(appContext.getContentResolver(),
							"wifi_saved_state");
				} catch (Settings.SettingNotFoundException ignored) {
				}
				if (wifiWasEnabled == 1) {
					wifiManager.setWifiEnabled(true);
				}
			}
		}
		return success;
	}

	public boolean setWifiTetherEnabled(WifiConfiguration config, boolean enable) {
		boolean success;
		try {
			Class[] classes = new Class[]{WifiConfiguration.class, boolean.class};
			// setWifiApEnabled is looked up with getMethod, which also finds public inherited
			// methods; any failure returns false.
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", classes);
			success = (Boolean) method.invoke(wifiManager, config, enable);
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}
		return success;
	}

}
