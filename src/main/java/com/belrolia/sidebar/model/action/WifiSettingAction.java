/*
 * Sidebar action that opens the system Wi-Fi settings screen, giving the base Action its icon,
 * localized label and the value 11 through its constructor.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;

public class WifiSettingAction extends Action {
    @Override
    public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
        Drawable res = context.getResources().getDrawable(R.drawable.action_setting_wifi);
        // Only the active filter is applied, so the icon gets the same tint whichever filter the
        // caller considers current.
        res.setColorFilter(color_active);
        return res;
    }

    public WifiSettingAction() {
        super(11);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.wifi_setting);
    }

    @Override
    public void execute(Context context) {
        // Launching is left to the inherited startSettingActivity helper, which gets the Wi-Fi
        // settings intent.
        startSettingActivity(context, new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
