/*
 * Reads and changes the system rotation lock and brightness settings through Settings.System. The
 * write calls need permission to change system settings, and the getters turn read failures into
 * fixed fallback values instead of throwing.
 */
package com.belrolia.sidebar.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class DisplaySettings {
    public static boolean toggleAutoRotate(Context context) {
        boolean isSuccess = false;
        // The value is read with -1 as default, and only 0 and 1 are flipped. Any other value,
        // including a missing one, leaves the setting alone and returns false; otherwise the
        // result is putInt's success flag.
        switch (android.provider.Settings.System.getInt(context.getContentResolver(),
                android.provider.Settings.System.ACCELEROMETER_ROTATION, -1)) {
            case 0:
                isSuccess = android.provider.Settings.System.putInt(context.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
                break;
            case 1:
                isSuccess = android.provider.Settings.System.putInt(context.getContentResolver(),
                        android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                break;
        }
        return isSuccess;
    }

    // auto brightness
    public static boolean isAutoBrightnessAvailable(Context context) {
        try {
            // Looks up the framework's internal resource classes by reflection, picks the nested
            // one whose name ends in bool, and reads from it the resource id of
            // config_automatic_brightness_available. If no such class is found, the field lookup
            // runs on the outer class. Any failure along the way gives false.
            Class<?> ctl = Class.forName("com.android.internal.R");
            Class<?>[] subClasses = ctl.getDeclaredClasses();
            Class<?> sur = ctl;
            for (int i = 0; i < subClasses.length; i++) {
                if (subClasses[i].getName().endsWith("bool")) {
                    sur = subClasses[i];
                    break;
                }
            }

            Field field = sur.getField("config_automatic_brightness_available");
            field.setAccessible(true);
            return context.getResources().getBoolean(field.getInt(null));
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isAutoBrightness(Context context) {
        try {
            // getInt without a default throws when the setting is missing, which is caught and
            // reported as not automatic.
            return (android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception exc) {
            return false;
        }
    }

    public static void toggleAutoBrightness(Context context) {
        // When the mode cannot be read, isAutoBrightness reports false, so this switches to
        // automatic.
        if (DisplaySettings.isAutoBrightness(context)) {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } else {
            android.provider.Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        }
    }

    public static int getScreenBrightness(Context context) {
        try {
            return android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Throwable e) {
            // Returns 0 on failure, while the percent variant below returns -1.
            return 0;
        }
    }

    public static int getScreenBrightnessPercent(Context context) {
        try {
            int brightness = android.provider.Settings.System.getInt(context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
            // Scales the 0 to 255 range to percent and truncates, e.g. 128 / 255 * 100 = 50.2,
            // giving 50.
            return (int) (brightness / 255f * 100);
        } catch (Exception ex) {
            return -1;
        }
    }
}
