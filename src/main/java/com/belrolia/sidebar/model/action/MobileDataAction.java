/*
 * A sidebar toggle for mobile data. The icon and the fallback label reflect
 * NetworkSwitches.isMobileDataEnabled, and the action listens for the background data setting
 * broadcast. A click flips the state through NetworkSwitches. On API 21 and above, with telephony
 * present, it first requires the stored root-access preference. Long press, or a toggle that has
 * no effect, opens the phone app's settings screen.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivavan.util.PrefUtils;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.NetworkSwitches;

public class MobileDataAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		final Drawable drawable = context.getResources().getDrawable(R.drawable.action_mobiledata_white);
		if (isMobileDataEnabled(context)) {
			drawable.setColorFilter(colorFilter);
		} else {
			drawable.setColorFilter(colorFilter2);
		}
		return drawable;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.data_toggler);
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		// Refreshes whenever the background data setting changes.
		intentFilter.addAction("android.net.conn.BACKGROUND_DATA_SETTING_CHANGED");
	}

	@Override
	public String getLabel(Context context) {
		// Tries sources in order: the operator name, then the mobile network's subtype name, extra
		// info and type name. The first non-empty one wins. An empty result or the literal
		// "UNKNOWN" falls back to an on/off state string.
		String label;
		try {
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			label = telephonyManager.getNetworkOperatorName();

			if (TextUtils.isEmpty(label)) {
				label = activeNetworkInfo.getSubtypeName();
			}
			if (TextUtils.isEmpty(label)) {
				label = activeNetworkInfo.getExtraInfo();
			}
			if (TextUtils.isEmpty(label)) {
				label = activeNetworkInfo.getTypeName();
			}
			if (TextUtils.isEmpty(label) || label.equals("UNKNOWN")) {
				label = getStateLabel(context);
			}
		} catch (Throwable e) {
			label = getStateLabel(context);
		}
		return label;
	}

	private String getStateLabel(Context context) {
		return isMobileDataEnabled(context) ? context.getString(R.string.mobile_data) : context.getString(R.string.mobile_data_off);
	}

	@Override
	public boolean onLongClick(Context context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.android.phone", "com.android.phone.Settings");
		startSafely(context, intent);
		return true;
	}

	@Override
	public void onClick(final Context context) {
		boolean allowContinue;

		// Only when canToggle is true does the click need the root-access preference, which
		// defaults to false. On older APIs, or without telephony, the click always continues.
		if (canToggle(context)) {
			allowContinue = PrefUtils.getBoolean3(context, R.string.key_is_root_access_given, false);
		} else {
			allowContinue = true;
		}

		if (allowContinue) {
			try {
				// wasEnabled is captured before the switch so the delayed check can compare
				// against it.
				final boolean wasEnabled = NetworkSwitches.isMobileDataEnabled(context);
				NetworkSwitches.setMobileData(context, !wasEnabled);

				/* verify if toggling mobile data is supported */
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (wasEnabled == NetworkSwitches.isMobileDataEnabled(context)) {
							final Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.setClassName("com.android.phone", "com.android.phone.Settings");
							startSafely(context, intent);
						}
					}
				}, 150);

			} catch (Throwable t) {
				t.printStackTrace();
				Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
			}
		} else {
			// Shown when root access is required but the preference is not set.
			Toast.makeText(context, R.string.root_requires, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean isSupported() {
		return SideBarApp.featureSupport.get(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean isMobileDataEnabled(Context context) {
		return NetworkSwitches.isMobileDataEnabled(context);
	}

	public boolean canToggle(Context context) {
		// True only on API 21 and above with telephony support, which are the cases that need
		// root.
		return Build.VERSION.SDK_INT >= 21 && isSupported();
	}

	public MobileDataAction() {
		super(4);
	}
}
