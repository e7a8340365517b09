/*
 * Represents the Bluetooth radio as a sidebar action: the default adapter's state picks the icon
 * tint, a tap hands toggling to NetworkUtil, and a long press opens the Bluetooth settings screen.
 * It reports support through the app's feature map, uses a separate label for the settings list,
 * and adds the adapter state-change broadcast to any filter passed in.
 */
package com.belrolia.sidebar.model.action;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.setting.NetworkUtil;

public class BluetoothAction extends Action {

    public BluetoothAction() {
        super(3);
    }

    @SuppressLint("NewApi")
    public boolean isActive(Context context) {
        // Only STATE_ON counts as active; turning on, turning off and off all read as false, and
        // any failure, including a device with no adapter, is swallowed so the result stays false.
        boolean result = false;
        try {
            BluetoothAdapter bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
            switch (bluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_ON:
                    result=true;
                    break;
                default:
                    result = false;
                    break;
            }
        } catch (Throwable e) {
        }
        return result;
    }

    @Override
    public String getSettingLabel(Context context) {
        return context.getString(R.string.bluetooth_toggler);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bluetooth);
    }

    @Override
    public Drawable getIcon(Context context,ColorFilter color_active,ColorFilter color_deactive) {
    	Drawable res=context.getResources().getDrawable(R.drawable.action_bluetooth_white);
    	if(isActive(context))
    		res.setColorFilter(color_active);
    	else 
    		res.setColorFilter(color_deactive);
    	return res;
    }

    @Override
    public boolean isSupportFeature() {
        // Support is looked up in SideBarApp.FEATUREMAP instead of asking PackageManager directly.
        return SideBarApp.FEATUREMAP.get(PackageManager.FEATURE_BLUETOOTH);
    }


    @Override
    public void execute(Context context) {
        NetworkUtil.toggleBluetooth(context);
    }

    @Override
    public boolean executeLongClick(Context context) {
        startSettingActivity(context, Settings.ACTION_BLUETOOTH_SETTINGS);
        return true;
    }
    
    @Override
    public void addReceiverFilters(IntentFilter filter) {
    	filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	}

}
