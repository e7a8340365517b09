/*
 * Reads battery charge, battery temperature and memory figures. Battery values come from
 * ACTION_BATTERY_CHANGED intents, either one passed in by a receiver or the sticky broadcast
 * fetched on demand. Total memory comes from /proc/meminfo and available memory from
 * ActivityManager.
 */
package com.belrolia.sidebar.util.setting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class PhoneStateUtils {

    /**
     * Make battery remain percent structure
     * 
     * @param intent
     * @return
     */
    public static int getRemainBattery(Intent intent) {
        // The level is scaled to a whole percent with truncation, e.g. level 90 of scale 200 gives
        // 9000 / 200 = 45; a missing extra falls back to 100.
        int level = intent.getIntExtra("level", 100);
        int total = intent.getIntExtra("scale", 100);
        int percent = level * 100 / total;
        return percent;
    }

    /**
     * Make battery heat
     * 
     * @param intent
     * @return
     */
    public static int getBatteryHeat(Intent intent) {
        // The platform reports temperature in tenths of a degree Celsius, e.g. 312 means 31.2°C;
        // 100 is returned if the extra is missing.
        int temp = intent.getIntExtra("temperature", 100);
        return temp;
    }

    /**
     * Get remain battery.
     * 
     * @param context
     * @return
     */
    public static int getRemainBattery(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // battery intent.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = batteryStatus.getIntExtra("level", 100);
        int total = batteryStatus.getIntExtra("scale", 100);
        int percent = level * 100 / total;
        return percent;
    }

    /**
     * Get battery heat.
     * 
     * @param context
     * @return
     */
    public static int getBatteryHeat(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int temp = batteryStatus.getIntExtra("temperature", 100);
        return temp;
    }

    /**
     * Get phone's free memory.
     * 
     * @return
     */
    public static int getFreeMemory(Context context) {
        long[] size = getMemoryStat(context);
        // Index 0 holds total bytes and index 1 available bytes, e.g. 1 GB available of 3 GB total
        // gives 33.
        int percentFree = (int) (size[1] * 100 / size[0]);
        return percentFree;
    }

    /**
     * Get total, available and used memory.
     * 
     * @return
     */
    public static long[] getMemoryStat(Context context) {
        long[] ret = null;

        try {
            final int avail = 1;
            final int total = 0;

            ret = new long[3];
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")),
                    1000);
            String line = reader.readLine();
            reader.close();

            // The first line of /proc/meminfo is the MemTotal entry; field 1 is in kB, so
            // "MemTotal: 2048 kB" becomes 2097152 bytes.
            ret[total] = Long.parseLong(line.split("\\s+")[1]) * 1024;

            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(mi);
            ret[avail] = mi.availMem;
            // Index 2 holds used memory, computed as total minus available.
            ret[2] = ret[total] - ret[avail];
        } catch (IOException ioe) {
        }

        // The array is created before the file is read, so on an IOException the method returns
        // whatever was filled so far, with zeros in the rest.
        return ret;
    }
}
