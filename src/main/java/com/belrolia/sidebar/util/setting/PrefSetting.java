/*
 * Reads and writes the default SharedPreferences of the context: a set of boolean flags, each with
 * its own default when unset, and a sequence of longs stored as a JSON array string under
 * NOTIFICATION_ORDER. saveOrder writes the format that getOrder parses, so a saved array reads
 * back in the same order.
 */
package com.belrolia.sidebar.util.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefSetting {

    /**
     * Is reverse order.
     * 
     * @param context
     * @return
     */
    public static boolean isReverseOrder(Context context) {
        // Unset means false, so the normal order is used by default.
        boolean isReverseOrder = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REVERSE_ORDER",
                false);
        return isReverseOrder;
    }

    /**
     * Is vibrate quickbar.
     * 
     * @param context
     * @return
     */
    public static boolean isVibrateQuickBar(Context context) {
        // Defaults to true, unlike VIBRATE_SHORTCUT, which defaults to false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VIBRATE_QUICKBAR", true);
    }

    /**
     * Is vibrate notification shortcut
     * 
     * @param context
     * @return
     */
    public static boolean isVibrateShortcut(Context context) {
        // Unset means false, so this vibration is off until the preference is saved as true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("VIBRATE_SHORTCUT", false);
    }

    /**
     * Is ongoing notification.
     * 
     * @param context
     * @return
     */
    public static boolean isOnGoingNotification(Context context) {
        // Defaults to false when the ONGOING key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("ONGOING", false);
    }

    /**
     * Is disable ads.
     * 
     * @param context
     * @return
     */
    public static boolean isDisableAds(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("DISABLE_ADS", false);
    }
    
    /**
     * Is hide notification text.
     * 
     * @param context
     * @return
     */
    public static boolean isHideNotificationText(Context context) {
        // Defaults to true, so the notification text is hidden until the preference is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "HIDE_NOTIF_TEXT", true);
    }
    
    /**
     * Is tether wifi restore.
     * 
     * @param context
     * @return
     */
    public static boolean isTetherWifiRestore(Context context) {
        // Defaults to true when the preference has never been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                "TETHER_WIFI_RESTORE", true);
    }    

    /**
     * Retrieve notification order
     * @param c
     * @return
     */
    public static long[] getOrder(Context c) {
        String json = null;
        long[] rv = null;

        // The "{}" default is JSON object text, not an array, so with no saved order the JSONArray
        // constructor throws and the catch below yields an empty array.
        json = PreferenceManager.getDefaultSharedPreferences(c).getString(
                "NOTIFICATION_ORDER", "{}");
        try {
            JSONArray array = new JSONArray(json);
            rv = new long[array.length()];

            for (int i = 0, l = rv.length; i < l; i++) {
                // A non-numeric element makes getLong throw, and the whole result then falls back
                // to an empty array.
                rv[i] = array.getLong(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any parse failure replaces partial results with a zero-length array, so callers
            // never receive null.
            rv = new long[]{};
        }

        return rv;
    }

    /**
     * Save notification order
     * @param c
     * @param order
     */
    public static void saveOrder(Context c, long[] order) {

        JSONArray array = new JSONArray();

        // A null order throws NullPointerException here; an empty one is saved as "[]" and reads
        // back with length 0.
        for (long l : order) {
            array.put(l);
        }

        SharedPreferences.Editor spe = PreferenceManager
                .getDefaultSharedPreferences(c).edit();
        // For example, {3, 1, 2} is stored as the string "[3,1,2]".
        spe.putString("NOTIFICATION_ORDER", array.toString());
        // commit writes the change to storage synchronously before returning.
        spe.commit();
    }

}
