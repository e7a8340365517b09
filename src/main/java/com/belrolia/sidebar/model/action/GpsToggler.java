/*
 * A sidebar toggle for GPS. The icon is tinted with the first filter when the provider list
 * contains "gps" and with the second otherwise. The static gpsWidgetEnabled flag, set by
 * detectGpsWidget, picks the click path. When the flag is set, a click writes the opposite
 * provider state and pokes the system settings widget. Otherwise the click falls through to the
 * long-press path, which opens the location source settings. detectGpsWidget must run before
 * clicks for the direct toggle to be used.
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
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.SidebarAction;

public class GpsToggler extends SidebarAction {
	/**
	 * Shared by all instances and false by default, so until detectGpsWidget sets it, a click only
	 * opens location settings.
	 */
	public static boolean gpsWidgetEnabled = false;

	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		final Drawable drawable = context.getResources().getDrawable(R.drawable.action_gps_white);
		if (isGpsEnabled(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.gps);
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.gps_toggler);
	}

	@Override
	public boolean onLongClick(Context context) {
		// Opens location source settings and consumes the long press.
		startAction(context, Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		return true;
	}

	@Override
	public void onClick(Context context) {
		if (gpsWidgetEnabled) {
			Intent intent;
			final String allowedProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			// Inverts the current state: with a provider list such as "network,gps", toEnable
			// becomes false. With "network", it becomes true.
			boolean toEnable = !allowedProviders.contains("gps");

			// Any failure while writing the provider or sending the update broadcast is printed
			// and swallowed, so the settings widget broadcast below is still sent.
			try {
				Settings.Secure.setLocationProviderEnabled(context.getContentResolver(), LocationManager.GPS_PROVIDER, toEnable);

				intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
				final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
				pendingIntent.send();
			} catch (Throwable t) {
				t.printStackTrace();
			}

			// This broadcast targets the Settings app widget provider by explicit class name and
			// is sent whether or not the direct write above succeeded.
			intent = new Intent();
			intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
			intent.addCategory("android.intent.category.ALTERNATIVE");
			intent.setData(Uri.parse("3"));
			context.sendBroadcast(intent);
		} else {
			onLongClick(context);
		}
	}

	@Override
	public boolean isSupported() {
		return SideBarApp.featureSupport.get(PackageManager.FEATURE_LOCATION_GPS);
	}

	public boolean isGpsEnabled(Context context) {
		final String allowedProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return allowedProviders.contains("gps");
	}

	public static void detectGpsWidget(Context context) {
		// Below API level 8, the widget path is never used.
		if (Build.VERSION.SDK_INT < 8) {
			gpsWidgetEnabled = false;
		} else {
			final PackageManager packageManager = context.getPackageManager();
			try {
				final PackageInfo packageInfo = packageManager.getPackageInfo("com.android.settings", PackageManager.GET_RECEIVERS);
				if (packageInfo != null) {
					final ActivityInfo[] receivers = packageInfo.receivers;
					// The flag is set true only when a receiver has the widget provider's name and
					// is exported. Nothing here sets it back to false on API 8 and above, so an
					// earlier true result stays after a later call.
					for (ActivityInfo receiver : receivers) {
						if (receiver.name.equals("com.android.settings.widget.SettingsAppWidgetProvider")) {
							if (receiver.exported) {
								gpsWidgetEnabled = true;
							}
						}
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	public GpsToggler() {
		super(5);
	}
}
