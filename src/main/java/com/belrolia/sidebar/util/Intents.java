/*
 * Static helpers that launch common Android intents: opening links and store pages, composing an
 * email, starting activities, and showing an app's system settings page. They can also check
 * whether any activity can handle an action. Most launchers catch any Throwable, print it and
 * return normally, so callers get no signal of failure. Only the two startActivity overloads
 * report success as a boolean. Launches from a plain Context add FLAG_ACTIVITY_NEW_TASK, which the
 * platform requires when the context is not an activity.
 */
package com.belrolia.sidebar.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.belrolia.sidebar.R;

import java.util.List;

public class Intents {

	/*
	 * Open store
	 */
	public static void openMivaVanStore(final Context context) {
		// The integer resource picks the store link: 1 and 2 give fixed links, and any other
		// value, such as 0, gives the default link with this app's package name appended as the
		// query.
		final int store = context.getResources().getInteger(R.integer.mivavan_store);
		String url;
		switch (store) {
			case 1:
				url = "http://m.vendor.example/amazon";
				break;
			case 2:
				url = "http://m.vendor.example/samsung";
				break;
			default:
				url = "http://m.vendor.example/play?" + context.getPackageName();
				break;
		}
		openUrl(context, url);
	}

	/*
	 * Start Activity
	 */

	public static boolean startActivity(final Context context, final Class<?> activity) {
		// Any Throwable from the launch, such as an activity missing from the manifest, turns into
		// false.
		try {
			final Intent intent = new Intent(context, activity);
			context.startActivity(intent);
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean startActivity(final Activity context, final Class<?> activity, int requestCode) {
		try {
			final Intent intent = new Intent(context, activity);
			// The result returns to this activity's onActivityResult tagged with requestCode.
			context.startActivityForResult(intent, requestCode);
			return true;
		} catch (final Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/*
	 * Email Intent
	 */
	public static void startEmailIntent(final Context context, final String email, final String subject,
			final String content) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients, so the single address is wrapped in a
			// one-element array.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				email
			});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, content);
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/*
	 * Market APP Intent
	 */
	public static void startMarketAppActivity(final Context context, final String MarketId) {
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(
					R.string.common_market_app_pattern, MarketId)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*
	 * View Url
	 */
	public static void openUrl(final Context context, final String url) {
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void openUrl(final Context context, final int resID) {
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(resID)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/*
	 * Market Dev id;
	 */
	public static void startMarketDevActivity(final Context context, final String devId) {
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(
					R.string.common_market_dev_pattern, devId)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only builds the intent; the NEW_TASK flag lets the caller start it from any Context.
	 */
	public static Intent getLaunchIntent(final String packageName, final String className) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, className));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public static void startMarketAppActivityForResult(final Activity activity, final String marketId,
			final int requestCode) {
		try {
			final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(
					R.string.common_market_app_pattern, marketId)));
			// No NEW_TASK flag is set here, so the launch stays tied to this activity and a result
			// can come back.
			activity.startActivityForResult(i, requestCode);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void showPackageDetail(final Context activity, final String packagename) {
		boolean success = false;
		try {
			// Tries the public settings action with a package: URI first; if that throws, success
			// stays false and the explicit settings component with a pkg extra is tried.
			final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.parse("package:" + packagename));
			activity.startActivity(intent);
			success = true;
		} catch (Throwable e) {
			success = false;
			e.printStackTrace();
		}
		if (!success) {
			try {
				final Intent intent = new Intent();
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra("pkg", packagename);
				activity.startActivity(intent);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isIntentAvailable(final Context context, final String action, final String mimeType,
			final String scheme) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		// setData clears any type and setType clears any data, so both together must go through
		// setDataAndType.
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimeType)) {
			// The host and path are placeholders; the scheme and type are what get tested against
			// intent filters.
			final Uri fakeUrl = Uri.parse(scheme + "://hyper/faker");
			intent.setDataAndType(fakeUrl, mimeType);
		} else if (!TextUtils.isEmpty(scheme)) {
			final Uri fakeUrl = Uri.parse(scheme + "://hyper/faker");
			intent.setData(fakeUrl);
		} else if (!TextUtils.isEmpty(mimeType)) {
			intent.setType(mimeType);
		}
		// MATCH_DEFAULT_ONLY keeps only activities an implicit startActivity could reach; a single
		// match gives true.
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
}
