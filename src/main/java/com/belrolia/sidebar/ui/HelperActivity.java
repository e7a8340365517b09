/*
 * Runs one sidebar action once the screen comes on or the user unlocks, then closes itself.
 * onCreate reads the action id and optional data from the launching intent's extras. It registers
 * a receiver for screen-on, user-present and the custom device-admin broadcast, then adds the
 * keyguard-dismiss window flag. The receiver performs the action and calls finish. onDestroy
 * unregisters the receiver.
 */
package com.belrolia.sidebar.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.ui.ActionHandler;

public class HelperActivity extends BaseActivity {
	Context context = this;
	
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
				// Id 18 goes to the DeviceAdmin handler instead of the factory. Ids of 0 or below
				// run nothing, and the activity still finishes.
				if(actionId == 18){
					ActionHandler.DeviceAdmin.getInstance((Context) HelperActivity.this).perform(HelperActivity.this);	
				} else if (actionId > 0) {
                                SidebarAction sidebarAction;
                                // Data from the extra_action_data extra selects the tagged factory
                                // method; a null or empty string uses the plain one.
                                if (TextUtils.isEmpty(actionData)) {
                                    sidebarAction = SidebarActionFactory.create(actionId);
                                } else {
                                    sidebarAction = SidebarActionFactory.createWithTag(actionId, actionData);
                                }

					try {
						sidebarAction.onClick(receiverContext);
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
                // Every screen-on or user-present broadcast ends the activity, whether or not an
                // action ran.
                finish();
			}else if(action.equals("com.rootuninstall.sidebar.action_device_amin")){
				ActionHandler.DeviceAdmin.getInstance((Context) HelperActivity.this).perform(HelperActivity.this);	
				finish();
			}
		}
	};
	int actionId = -1;//action id
	String actionData;//action custom data
    private void unlockScreen(Context context) {
        Log.e("dialog", "unlocking screen now");
		HelperActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

        try {
            // If the extras are null, the catch keeps -1. If the extras exist but lack the key,
            // getInt returns 0, so no action runs.
            actionId = getIntent().getExtras().getInt("id_action_recent");
        } catch (Throwable t) {
        }

        try {
            actionData = getIntent().getExtras().getString("extra_action_data");
        } catch (Throwable t) {
        }

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction("com.rootuninstall.sidebar.action_device_amin");
		// Registering before the sendBroadcast calls below lets this receiver get those
		// broadcasts.
		registerReceiver(screenReceiver, filter);

		Log.e("id action",actionId+" ");
		if(actionId == 18){
			boolean screenOn = true;

            try {
				// Missing extras keep true. Extras without this key make getBoolean return false,
				// which sends the broadcast.
				screenOn = getIntent().getExtras().getBoolean("extra_action_recent");
			} catch (Throwable t) {

			}
			
			if(!screenOn){
				// The receiver's device-admin branch then performs the action and finishes.
				context.sendBroadcast(new Intent("com.rootuninstall.sidebar.action_device_amin"));
			}
		}
		// LockScreenAction starts this screen with the device admin action, which goes out as the
		// same broadcast.
		if ("com.rootuninstall.sidebar.action_device_amin".equals(getIntent().getAction())) {
			context.sendBroadcast(new Intent("com.rootuninstall.sidebar.action_device_amin"));
		}
        unlockScreen(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
            // The catch absorbs the exception unregisterReceiver throws when the receiver is not
            // registered.
            unregisterReceiver(screenReceiver);
        } catch (Throwable t) {
        }
	}
}
