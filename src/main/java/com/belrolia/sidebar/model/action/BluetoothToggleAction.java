/*
 * Sidebar toggle for the Bluetooth radio, with action id 3. The icon is tinted with cfOn only
 * while the default adapter reports STATE_ON, and the adapter state broadcast is registered so
 * that changes can be noticed. A tap switches the radio through NetworkSwitches, and a long press
 * opens the Bluetooth settings. The title and the label use separate strings.
 */
package com.belrolia.sidebar.model.action;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.NetworkSwitches;

public class BluetoothToggleAction extends SidebarAction {
    public BluetoothToggleAction() {
        super(3);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_bluetooth_white);

        if (isBluetoothOn(context)) {
            icon.setColorFilter(cfOn);
        } else {
            icon.setColorFilter(cfOff);
        }

        return icon;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bluetooth_toggler);
    }

    @Override
    public void registerFilter(IntentFilter filter) {
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bluetooth);
    }

    @Override
    public boolean onLongClick(Context context) {
        startAction(context, Settings.ACTION_BLUETOOTH_SETTINGS);
        return true;
    }

    @Override
    public void onClick(Context context) {
        NetworkSwitches.toggleBluetooth(context);
    }

    @Override
    public boolean isSupported() {
        // Depends on the Bluetooth feature flag held in SideBarApp.featureSupport.
        return SideBarApp.featureSupport.get(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isBluetoothOn(Context context) {
        boolean on = false;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth. The resulting
            // NullPointerException is caught below, and the result stays false.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

            switch (adapter.getState()) {
                // Transitional states such as STATE_TURNING_ON count as off until the adapter
                // finishes turning on.
                case BluetoothAdapter.STATE_ON:
                    on = true;
                    break;
                default:
                    break;
            }
        } catch (Throwable t) {
        }
        return on;
    }
}
