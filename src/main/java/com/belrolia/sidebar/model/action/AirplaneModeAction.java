/*
 * Sidebar toggle for airplane mode, with action id 1. createDrawable tints a single icon with cfOn
 * or cfOff, depending on the AIRPLANE_MODE_ON system setting. registerFilter subscribes to the
 * airplane mode broadcast so the state can be read again. A long press opens the system airplane
 * settings, and a tap toggles through AirplaneMode only when the root check in onClick passes.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.mivavan.util.PrefUtils;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.AirplaneMode;

public class AirplaneModeAction extends SidebarAction {

    public AirplaneModeAction() {
        super(1);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_airplane_white);

        if (isAirplaneModeOn(context)) {
            icon.setColorFilter(cfOn);
        } else {
            icon.setColorFilter(cfOff);
        }
        return icon;
    }

    @Override
    public void registerFilter(IntentFilter filter) {
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);//"android.intent.action.AIRPLANE_MODE"
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.aiplane_mode);
    }

    @Override
    public boolean onLongClick(Context context) {
        // Opens the airplane mode settings screen and consumes the long press.
        startAction(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        return true;
    }

    @Override
    public void onClick(Context context) {
        // Defaults to true, so on devices below API 17 the stored flag is never read and the tap
        // toggles directly.
        boolean isRooted = true;

        // From Jelly Bean MR1 on, toggling airplane mode needs root access
        if (isSupportedOnDevice(context)) {
            Log.e("IsAccess", "" + PrefUtils.getBoolean3(context, R.string.key_is_root_access_given, false));
            // From API 17 the stored root flag decides. If it was never saved, the default false
            // makes the tap show the root-required toast instead of toggling.
            isRooted = PrefUtils.getBoolean3(context, R.string.key_is_root_access_given, false);
        }

        if (isRooted) {
            AirplaneMode.toggleAirplaneMode(context);
        } else {
            Toast.makeText(context, R.string.root_requires, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isAirplaneModeOn(Context context) {
        try {
            // A value of 1 means on. A missing setting throws SettingNotFoundException, which is
            // reported as off.
            return Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON) == 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * True from API 17 on. Only then does onClick read the stored root flag.
     */
    public boolean isSupportedOnDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        } else {
            return false;
        }
    }
}
