/*
 * Flips airplane mode. From API 17 on, it runs two root shell commands when the root preference is
 * set, and otherwise opens the system airplane mode settings screen for the user. Below API 17 it
 * writes the system setting directly and broadcasts the change.
 */
package com.belrolia.sidebar.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.mivavan.util.PrefUtils;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.action.AirplaneModeAction;

@SuppressWarnings("deprecation")
public class AirplaneMode {

    public static void toggleAirplaneMode(Context context) {
        AirplaneModeAction action = new AirplaneModeAction();
        if (SideBarApp.hasApi17) {
            if (PrefUtils.getBoolean3(context, R.string.key_is_root_available, false)) {
                // The target is the opposite of the current state, e.g. currently on gives 0.
                int toOn = action.isAirplaneModeOn(context) ? 0 : 1;
                String setCmd = "settings put global airplane_mode_on " + toOn;
                String cmd = "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + (toOn == 1);
                // The setting write comes before the broadcast, and RootCommandTask joins both
                // into one root shell run.
                new RootCommandTask(context).execute(new String[]{setCmd, cmd});
            } else {
                try {
                    Intent intent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // A missing setting reads as 0, so it is treated as off and the toggle turns it on.
            boolean on = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
            if (!on) {
                setAirplaneMode(true, context);
            } else if (on) {
                setAirplaneMode(false, context);
            }
        }
    }

    private static void setAirplaneMode(boolean toMode, Context context) {
        // Change the system setting
        Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, toMode ? 1 : 0);
        // toMode == if that want to set to on
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", toMode);
        context.sendBroadcast(intent);
    }
}
