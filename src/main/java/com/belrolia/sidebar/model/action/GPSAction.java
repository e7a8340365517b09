/*
 * Sidebar GPS button. The static checkGPSTogglity probe records in GPSTOGGLABLE whether the
 * settings package exports its widget provider receiver. Execute relies on that flag having been
 * set beforehand: when it is true, execute flips the gps provider directly; otherwise it opens
 * location settings. The icon tint follows whether "gps" appears in the allowed-providers secure
 * setting.
 */
package com.belrolia.sidebar.model.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;

public class GPSAction extends Action {
	
	/**
	 * Shared by all instances and written only by checkGPSTogglity. It stays false until that
	 * probe runs and finds the exported receiver.
	 */
	public static boolean GPSTOGGLABLE = false;

	public GPSAction() {
		super(5);
	}

	/**
	 * Reads the comma-separated allowed-providers setting and does a substring match, so
	 * "network,gps" gives true and "network" gives false.
	 */
	public boolean isActive(Context context)
	{
		String provider = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
        return provider.contains("gps");
	}
	
	public static void checkGPSTogglity(Context context)
	{
		// Below API 8 the flag is forced false without querying any package.
		if (Build.VERSION.SDK_INT < 8)
		{
			GPSTOGGLABLE = false;
			return;
		}
		PackageManager pacman = context.getPackageManager();
        try {
				PackageInfo pacInfo = pacman.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
				if (pacInfo != null) {
					// The loop only ever sets the flag to true. On API 8 and above, once a call
					// has found the receiver, later calls leave it true.
					for (ActivityInfo actInfo : pacInfo.receivers) {
						//test if recevier is exported. if so, we can toggle GPS.
						if (actInfo.name.equals("com.android.settings.widget.SettingsAppWidgetProvider")
						&& actInfo.exported) {
							GPSTOGGLABLE = true;
						}
					}
				}

		} catch(PackageManager.NameNotFoundException e) {
			//no such package on the phone, so no GPS toggle 
		}		
	}
	
	@Override
	public String getSettingLabel(Context context) {
		return context.getString(R.string.gps_toggler) ;
	}
	
	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.gps);	
	}

	@Override
	public boolean isSupportFeature() {
		return SideBarApp.FEATUREMAP.get(PackageManager.FEATURE_LOCATION_GPS);
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		Drawable res;
		res = context.getResources().getDrawable(R.drawable.action_gps_white);
		if (isActive(context))
            res.setColorFilter(color_active);
        else
            res.setColorFilter(color_deactive);
		
		return res;
	}

	@Override
	public void execute(Context context) {
		
		if (GPSTOGGLABLE) {
			String provider = Settings.Secure.getString(context.getContentResolver(), "location_providers_allowed");
			// status is the inverse of the current state, so the call below turns GPS off when it
			// was on and on when it was off.
			boolean status = !provider.contains("gps");
			try
			{
				Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), "gps", status);
				Intent poke = new Intent();
				poke.setAction("android.appwidget.action.APPWIDGET_UPDATE");    
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, poke, 0);
				pendingIntent.send();
			} catch(Throwable t) {
				t.printStackTrace();
			}
	
			// This broadcast is sent after the try block, so it goes out even when the direct
			// provider change above threw.
			Intent intent = new Intent();
			intent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory(Intent.CATEGORY_ALTERNATIVE);
			intent.setData(Uri.parse("3"));
			context.sendBroadcast(intent);
		} else {
			// Without a toggle path, a normal tap behaves exactly like a long press.
			executeLongClick(context);
		}	
	}
	
	@Override
	public boolean executeLongClick(Context context) {
		// Returns true to report the long click as handled.
		startSettingActivity(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		return true;	
	}
}
