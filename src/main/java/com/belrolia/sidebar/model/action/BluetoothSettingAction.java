/*
 * Offers a sidebar shortcut that only opens the Bluetooth settings screen on a tap; it has no
 * on/off state, so its icon always takes the active tint, and its support is read from the app's
 * feature map entry for Bluetooth.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;

public class BluetoothSettingAction extends Action {

    public BluetoothSettingAction() {
        super(10);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bluetooth_setting);
    }

    @Override
    public Drawable getIcon(Context context,ColorFilter color_active,ColorFilter color_deactive) {
    	Drawable res= context.getResources().getDrawable(R.drawable.action_setting_bluetooth);
    	// The active tint is applied unconditionally because there is no state to reflect.
    	res.setColorFilter(color_active);
        return res;
    }

    @Override
    public void execute(Context context) {
        startSettingActivity(context, Settings.ACTION_BLUETOOTH_SETTINGS);
    }

    @Override
    public boolean isSupportFeature() {
        return SideBarApp.FEATUREMAP.get(PackageManager.FEATURE_BLUETOOTH);
    }

}
