/*
 * Sidebar toggle for screen auto-rotation, with action id 6. The icon is tinted with cfOn or cfOff
 * from the ACCELEROMETER_ROTATION system setting. A tap hands the toggle to DisplaySettings, and a
 * long press opens the display settings screen and reports the press as handled.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.DisplaySettings;

public class AutoRotationAction extends SidebarAction {
    public AutoRotationAction() {
        super(6);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        // The same white icon serves both states; only the color filter tells them apart.
        Drawable icon = context.getResources().getDrawable(R.drawable.action_rotation_white);

        if (isAutoRotateOn(context)) {
            icon.setColorFilter(cfOn);
        } else {
            icon.setColorFilter(cfOff);
        }

        return icon;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.autoration);
    }

    @Override
    public boolean onLongClick(Context context) {
        // Opens the display settings screen and consumes the long press.
        startAction(context, Settings.ACTION_DISPLAY_SETTINGS);
        return true;
    }

    @Override
    public void onClick(final Context context) {
        DisplaySettings.toggleAutoRotate(context);
    }

    public boolean isAutoRotateOn(Context context) {
        try {
            // A value of 1 means rotation follows the sensor; a missing setting is treated as off.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }
}
