/*
 * Flips device connectivity switches (airplane mode, master auto-sync, Wi-Fi, Bluetooth and mobile
 * data), mostly by reading the current state and then requesting the opposite one. Airplane mode
 * is written through Settings.System on API 16 and below and through a root shell command above
 * that, and an ACTION_AIRPLANE_MODE_CHANGED broadcast follows in both cases. Mobile data has no
 * public setter here, so it is read and written through hidden framework methods reached by
 * reflection: the connectivity service on API 9 and up, the telephony service below. The class
 * keeps no fields, so every call queries the system again.
 */
package com.belrolia.sidebar.util.setting;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.stericson.RootTools.RootTools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NetworkUtil {

    /**
     * Disables/enables the airplane mode depending the current status.
     * Above API 16 this needs root access.
     * 
     * @param context
     */
    public static void toggleAirplaneMode(Context context) {
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The -1 default for a missing setting matches neither case below, so nothing is toggled.
        int mode = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
        // Above API 16 the value lives in the global settings table, which is written through a
        // root shell here instead of Settings.System.
        if (Build.VERSION.SDK_INT > 16) {
            switch (mode) {
            case 0:
                // The opposite of the current value is passed: 0 becomes 1 and 1 becomes 0.
                toggleAirplaneWithRoot(context, 1);
                break;
            case 1:
                toggleAirplaneWithRoot(context, 0);
                break;
            default:
                break;
            }

        } else {
            switch (mode) {
            case 0:
                // The broadcast only goes out when the write succeeds; break falls through to
                // sendBroadcast below, while return skips it.
                if (Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1)) {
                    // The "state" extra carries the new mode so listeners such as the status bar
                    // can update.
                    intent.putExtra("state", true);
                    break;
                }
                return;
            case 1:
                if (Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0)) {
                    intent.putExtra("state", false);
                    break;
                }
                return;
            default:
                return;
            }
            context.sendBroadcast(intent);
        }
    }

    /**
     * Implementation of toggling Airplane mode in rooted Jelly Bean
     * 
     * @param context
     * @param mode
     * @return boolean (true if the toggle was succesful, false if it was not (or not running on an appropriate device)
     */
    private static boolean toggleAirplaneWithRoot(Context context, final int mode) {
        // Without a root grant the method returns false and runs no command.
        boolean result = RootTools.isAccessGiven();
        if (result) {
            try {
                // Writes the same airplane_mode_on setting, but in the global table.
                RootTools.sendShell("settings put global airplane_mode_on " + mode, 5000);

                // Broadcast to update the aiplane mode change in the status bar
                Intent localIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // Any nonzero mode counts as on, so 1 sends true and 0 sends false.
                localIntent.putExtra("state", mode != 0);
                context.sendBroadcast(localIntent);

            } catch (Throwable e) {
                // A failure in either the shell command or the broadcast makes the method return
                // false.
                result = false;
            }
        }
        return result;
    }

    /**
     * Toggle auto sync
     * 
     * @param context
     */
    public static void toggleAutoSync(Context context) {
        // Reads the account-wide auto-sync flag and writes its negation, so on becomes off and off
        // becomes on.
        ContentResolver.setMasterSyncAutomatically(!ContentResolver.getMasterSyncAutomatically());
    }

    /**
     * This will turn the Wifi on or off.
     * 
     * @param context
     */
    public static void toggleWifi(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the two stable states cause a change; while Wi-Fi is turning on or off, or its
        // state is unknown, a call does nothing.
        switch (wifiManager.getWifiState()) {
        case WifiManager.WIFI_STATE_ENABLED:
            wifiManager.setWifiEnabled(false);
            break;
        case WifiManager.WIFI_STATE_DISABLED:
            wifiManager.setWifiEnabled(true);
            break;
        case WifiManager.WIFI_STATE_DISABLING:
        case WifiManager.WIFI_STATE_ENABLING:
            break;
        case WifiManager.WIFI_STATE_UNKNOWN:
            break;
        }
    }

    public static void toggleWifiAdvancedSetting(Context context) {
    }

    public static void toggleBluetooth(Context context) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on devices without Bluetooth, so the method has nothing to toggle.
        if (bluetoothAdapter == null) {
            return;
        }
        // As with Wi-Fi, only ON and OFF are flipped, and a call made during a transition is
        // ignored.
        switch (bluetoothAdapter.getState()) {
        case BluetoothAdapter.STATE_ON:
            bluetoothAdapter.disable();
            break;
        case BluetoothAdapter.STATE_TURNING_ON:
        case BluetoothAdapter.STATE_TURNING_OFF:
            break;
        case BluetoothAdapter.STATE_OFF:
            bluetoothAdapter.enable();
            break;
        }
    }

    public static boolean setMobileDataEnable(Context context, boolean enable) {
        // API level picks the reflection path: the ConnectivityManager service from 9 up,
        // TelephonyManager internals below.
        if (Build.VERSION.SDK_INT >= 9) {
            setMobileDataEnableV9(context, enable);
        } else {
            setMobileDataEnableVOld(context, enable);
        }

        // The state is read back after the request through isMobileDataEnabled, which itself
        // reports false if its own reflection fails.
        boolean isEnabled = isMobileDataEnabled(context);
        return isEnabled != enable;
    }

    /**
     * Enable/disable mobile data V9+
     * 
     * @param context
     * @param enable
     */
    private static void setMobileDataEnableV9(Context context, boolean enable) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // Uses the runtime class of the manager so the private field is looked up on the
            // actual implementation.
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            // mService is the manager's private reference to the system connectivity service,
            // whose setMobileDataEnabled(boolean) is called below.
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                    Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            // Any reflection or invocation failure is caught below and dropped, leaving mobile
            // data unchanged with nothing logged.
            setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
        } catch (Throwable e) {

        }
    }

    /**
     * Enable/disable mobile data older versions of android
     * 
     * @param context
     * @param enable
     */
    private static void setMobileDataEnableVOld(Context context, boolean enable) {

        final TelephonyManager telephonyService = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {

            final Class<?> telephonyManagerClass = Class.forName(telephonyService.getClass().getName());
            // The hidden getITelephony method returns the telephony interface object that holds
            // the data switch methods.
            final Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            final Object ITelephonyStub = getITelephonyMethod.invoke(telephonyService);

            final Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
            Method dataConnSwitchmethod;

            // Picks enableDataConnectivity for true and disableDataConnectivity for false; both
            // take no arguments.
            if (enable) {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
            } else {
                dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
            }
            dataConnSwitchmethod.setAccessible(true);

            dataConnSwitchmethod.invoke(ITelephonyStub);

        } catch (Throwable e) {

        }
    }

    /**
     * Toggle mobile data through reflection, based on the current mobile network state.
     * 
     * @param context
     */
    public static void toggleMobileDataV9(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when the device reports no mobile network type, in which case there is nothing to
        // toggle.
        NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (nInfo == null) {
            return;
        }
        boolean mobileDataEnabled;
        // The current state is taken from the live mobile connection, not from the data setting; a
        // connection in a transitional or unknown state ends the call without a change.
        switch (nInfo.getState()) {
        case CONNECTED:
            mobileDataEnabled = true;
            break;
        case DISCONNECTED:
            mobileDataEnabled = false;
            break;
        case CONNECTING:
        case DISCONNECTING:
        case SUSPENDED:
        case UNKNOWN:
        default:
            return;
        }

        // Toggle the mobile data
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(cm);
            Class iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
                    Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);

            // Requests the opposite of the connection state: CONNECTED leads to false,
            // DISCONNECTED to true.
            setMobileDataEnabledMethod.invoke(iConnectivityManager, !mobileDataEnabled);
        } catch (Throwable e) {
            // Failures are only printed; the caller gets no signal that the toggle did not happen.
            e.printStackTrace();
        }
    }

    /**
     * Toggle mobile data on older versions of Android
     * 
     * @param context
     * @throws Throwable
     */
    public static void toggleMobileDataVOld(Context context) throws Throwable {
        final TelephonyManager telephonyService = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The direction comes from the data setting through isMobileDataEnabled, not from the
        // connection state used by toggleMobileDataV9.
        final boolean mobileDataEnabled = isMobileDataEnabled(context);

        // There is no catch here, so any reflection failure reaches the caller through the throws
        // clause.
        final Class<?> telephonyManagerClass = Class.forName(telephonyService.getClass().getName());
        final Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
        getITelephonyMethod.setAccessible(true);
        final Object ITelephonyStub = getITelephonyMethod.invoke(telephonyService);

        final Class<?> ITelephonyClass = Class.forName(ITelephonyStub.getClass().getName());
        Method dataConnSwitchmethod;

        if (mobileDataEnabled) {
            dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("disableDataConnectivity");
        } else {
            dataConnSwitchmethod = ITelephonyClass.getDeclaredMethod("enableDataConnectivity");
        }
        dataConnSwitchmethod.setAccessible(true);

        dataConnSwitchmethod.invoke(ITelephonyStub);
    }

    /**
     * Check if mobile data is enabled
     * 
     * @param context
     * @return boolean
     */
    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // Use Reflection
            Class cmClass = Class.forName(cm.getClass().getName());
            // getMobileDataEnabled is a hidden getter on the ConnectivityManager, so it is looked
            // up by name and made accessible.
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            // The Boolean result is unboxed into the primitive that is returned.
            mobileDataEnabled = (Boolean) method.invoke(cm);
        } catch (Exception e) {
            // On failure the value stays false, so a failed lookup cannot be told apart from data
            // being off; Errors, which are not Exceptions, are not caught.
            e.printStackTrace();
        }

        return mobileDataEnabled;
    }

}
