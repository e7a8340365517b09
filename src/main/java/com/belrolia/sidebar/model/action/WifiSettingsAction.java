/*
 * Sidebar shortcut with action id 11 that opens the system Wi-Fi settings through startSafely on
 * tap, always tinting its icon with cfOn.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;

public class WifiSettingsAction extends SidebarAction {
    public WifiSettingsAction() {
        super(11);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_setting_wifi);
        icon.setColorFilter(cfOn);
        return icon;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.wifi_setting);
    }

    @Override
    public void onClick(Context context) {
        // Builds the settings intent directly and passes it to startSafely rather than
        // startAction; no long-press handler is defined in this class.
        startSafely(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
