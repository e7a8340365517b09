/*
 * Sidebar shortcut to one installed app, under action id 88888, identified by a package name and
 * an optional activity name. The pair is stored as a key of the form package@activity and read
 * back through onTagChanged, so getKey and onTagChanged must keep the same format. A tap launches
 * the app, or hands the key to HelperActivity when an unlock is needed. A long press opens the
 * app's system details screen, and the icon and label come from SidebarHelper.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.util.SidebarHelper;

public class AppDetailsAction extends SidebarAction {
    private String packageName;
    /**
     * may be null
     */
    private String activityName;

    /**
     * Filled on the first getLabel call and never cleared, so a later onTagChanged keeps the
     * earlier label.
     */
    private String cachedLabel = null;

    public AppDetailsAction() {
        super(88888);
    }

    public AppDetailsAction(String pkg, String act) {
        super(88888);
        packageName = pkg;
        activityName = act;
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        return SidebarHelper.getAppIcon(context, packageName, activityName);
    }

    @Override
    public String getLabel(Context context) {
        if (cachedLabel == null) {
            cachedLabel = SidebarHelper.getAppLabel(context, packageName, activityName);
        }
        return cachedLabel;
    }

    @Override
    public void onTagChanged(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String[] values = tag.split("@");
            if (values.length >= 2) {
                packageName = values[0];
                activityName = values[1];
            } else if (values.length == 1) {
                packageName = values[0];
                activityName = null;
            }
        }
    }

    @Override
    public boolean onLongClick(Context context) {
        boolean ok = false;

        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets the standard per-app details screen through a package: URI.
            Uri uri = Uri.parse("package:" + packageName);
            intent.setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            ok = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Fall back to the legacy installed app details screen
        if (!ok) {
            try {
                Intent intent = new Intent();
                final String packageName = "com.android.settings";
                final String className = "com.android.settings.InstalledAppDetails";

                intent.setClassName(packageName, className);
                // The legacy screen takes the package through the "pkg" extra instead of a data
                // URI. The local packageName above shadows the field, hence this.packageName here.
                intent.putExtra("pkg", this.packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(intent);
                ok = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // False only when both launches threw, so the long press is then reported as unhandled.
        return ok;
    }

    @Override
    public void onClick(Context context) {
        // Without the unlock step, the app is launched directly instead of going through HelperActivity.
        if (!needsUnlock(context)) {
            Intent intent = SidebarHelper.createLaunchIntent(context, packageName, activityName);
            context.startActivity(intent);
            return;
        }

        Intent i = new Intent(context, HelperActivity.class);
        i.putExtra("id_action_recent", 88888);
        i.putExtra("extra_action_data", getKey());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public boolean equals(Object o) {
        boolean ok = true;

        if (o == null) {
            ok = false;
        } else if (o instanceof AppDetailsAction) {
            final AppDetailsAction action = (AppDetailsAction) o;

            // With an activity set, both activity and package must match. Otherwise only the
            // package is compared, so an action with no activity equals any action with the same
            // package.
            if (!TextUtils.isEmpty(activityName)) {
                if (activityName == null || !activityName.equals(action.getActivityName())) {
                    ok = false;
                } else {
                    if (packageName == null || !packageName.equals(action.getPackageName())) {
                        ok = false;
                    }
                }
            } else {
                if (packageName == null || !packageName.equals(action.getPackageName())) {
                    ok = false;
                }
            }
        } else {
            // Objects of any other type fall back to SidebarAction's comparison.
            ok = super.equals(o);
        }
        return ok;
    }

    @Override
    public String getKey() {
        // Example: package com.example with no activity gives "com.example@", keeping the trailing
        // separator.
        return TextUtils.isEmpty(activityName) ? packageName + "@" : packageName + "@" + activityName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }
}
