/*
 * Sidebar shortcut with action id 10 that opens the system Bluetooth settings on tap. Its icon is
 * always tinted with cfOn because it shows no on/off state. isSupported reports the Bluetooth
 * feature flag from SideBarApp.featureSupport.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.SidebarAction;

public class BluetoothSettingsAction extends SidebarAction {
    public BluetoothSettingsAction() {
        super(10);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_setting_bluetooth);
        icon.setColorFilter(cfOn);

        return icon;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bluetooth_setting);
    }

    @Override
    public void onClick(Context context) {
        startAction(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    @Override
    public boolean isSupported() {
        // Looked up by the PackageManager feature name, so the answer depends on how
        // featureSupport was filled.
        return SideBarApp.featureSupport.get(PackageManager.FEATURE_BLUETOOTH);
    }
}
