/*
 * Sidebar toggle for Bluetooth tethering, with action id 35, offered from Honeycomb upward per
 * getRange. Both reading and changing the state go through the TetherManager instance for the
 * context. createDrawable tints the icon from isBluetoothTethered, and onClick calls
 * toggleBluetoothTethering. A long press opens the tethering settings screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.TetherManager;

public class BluetoothTetheringAction extends SidebarAction {

    public BluetoothTetheringAction() {
        super(35);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_bluetooth_tethering_white);

        if (isTetheringOn(context)) {
            icon.setColorFilter(cfOn);
        } else {
            icon.setColorFilter(cfOff);
        }
        return icon;
    }

    @Override
    public void registerFilter(IntentFilter filter) {
        // Hotspot and tether state broadcasts are added by their raw action strings. Either change
        // can affect the tethered state read in createDrawable.
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        filter.addAction("android.net.conn.TETHER_STATE_CHANGED");
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bluetooth_tethering);
    }

    @Override
    public boolean onLongClick(Context context) {
        // Two explicit Settings components are handed to startWithFallback: the plain
        // TetherSettings class first, and the nested Settings$TetherSettingsActivity second.
        final Intent nexus = new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings",
                "com.android.settings.TetherSettings");
        final Intent galaxy = new Intent(Intent.ACTION_MAIN).setClassName("com.android.settings",
                "com.android.settings.Settings$TetherSettingsActivity");

        startWithFallback(context, nexus, galaxy);

        return true;
    }

    @Override
    public void onClick(Context context) {
        TetherManager.getInstance(context).toggleBluetoothTethering();
    }

    @Override
    public int[] getRange() {
        // The lower bound is the Honeycomb API level; Integer.MAX_VALUE leaves the upper end open.
        return new int[]{
                Build.VERSION_CODES.HONEYCOMB,
                Integer.MAX_VALUE
        };
    }

    protected boolean isTetheringOn(Context context) {
        return TetherManager.getInstance(context).isBluetoothTethered();
    }
}
