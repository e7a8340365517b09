/*
 * Builds and fires Android intents for store pages, developer pages, web links, email, sharing,
 * explicit activity starts and app-detail settings, and checks whether any activity can handle an
 * action. Every method is static and independent of the others. Most wrap the launch in a catch of
 * Throwable that prints the stack trace, so a missing handler never reaches the caller. Only the
 * two startActivity overloads report success through their return value.
 */
package com.mivavan.about;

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

	public static void openMivaVanStore(Context context) {
		String url;
		// The store integer resource picks one of three paths on the same host, with this
		// package's name after '?'. For example, a value of 2 selects the second path, and any
		// value other than 1 or 2, including 0, falls to the default path.
		int integer = context.getResources().getInteger(R.integer.mivavan_store);
		switch (integer) {
		case 1:
			url = "http://m.publisher.example/amazon?" + context.getPackageName();
			break;

		case 2:
			url = "http://m.publisher.example/samsung?" + context.getPackageName();
			break;

		case 0:
		default:
			url = "http://m.publisher.example/play?" + context.getPackageName();
			break;
		}
		openUrl(context, url);
	}
	
	// ==== Start Activity ====
	public static boolean startActivity(Context context, Class<?> clazz) {
		// result becomes true only after startActivity returns without throwing. false therefore
		// means the intent could not be launched, for example because no matching activity is
		// declared.
		boolean result = false;
		try {
			Intent intent = new Intent(context, clazz);

			context.startActivity(intent);
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;

	}

	public static boolean startActivity(Activity context, Class<?> clazz, int requestCode) {
		// Same contract as the Context overload, but the launch goes through
		// startActivityForResult, so the outcome comes back to this activity under requestCode.
		boolean result = false;
		try {
			Intent intent = new Intent(context, clazz);
			context.startActivityForResult(intent, requestCode);
			result = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return result;

	}

	// ===== Email Intent ======

	public static void startEmailIntent(Context context, String emailTo, String subject, String message) {
		try {
			// EXTRA_EMAIL must be a String array even for one recipient, hence the one-element
			// array. NEW_TASK lets a non-activity context start it.
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(emailIntent);
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/**
	 * Start an activity that can allow user share this application to his
	 * friends
	 * 
	 * @param context
	 */
	public static void startShareAppActivity(Context context) {
		try {
			// The text joins a sentence holding the app name with a store link from
			// common_market_app_pattern. The chooser makes the system show the picker each time
			// instead of a remembered default.
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.about_us));
			String text = String.format("Using %s to remove bloatware - ", context.getString(R.string.app_name))
					+ context.getString(R.string.common_market_app_pattern, context.getPackageName());
			i.putExtra(Intent.EXTRA_TEXT, text);
			context.startActivity(Intent.createChooser(i, context.getString(R.string.share_application)));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Start an activity that can allow user navigates to the given app on
	 * Google's Android Market.
	 * 
	 * @param context
	 * @param pkg
	 */
	public static void startMarketAppActivity(Context context, String pkg) {

		try {
			String market = context.getString(R.string.common_market_app_pattern, pkg);
			// A fixed referrer query is appended to the pattern's URL. CLEAR_TASK only works
			// together with NEW_TASK, and the pair opens the store in a freshly cleared task.
			market += "&referrer=utm_source%3DKidsCorner%26utm_campaign%3DPublisher";
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Start an activity that can visit a given url
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, String url) {
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Start an activity that can visit a given url
	 * 
	 * @param context
	 * @param url
	 */
	public static void openUrl(Context context, int url) {
		try {
			// The int is a string resource id resolved here, so an unknown id throws inside the
			// try and is only printed.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(url)));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Open google dev
	 * 
	 * @param context
	 * @param dev
	 */
	public static void startMarketDevActivity(Context context, String dev) {
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.common_market_dev_pattern,
					dev)));

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// For launch command
	public static Intent getLaunchIntent(String pkg, String acl) {
		// Builds but does not start an explicit launcher intent for the package and activity class
		// name. NEW_TASK lets any context start it.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(pkg, acl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Open Google play for specified package.
	 * 
	 * @param activity
	 *            Context which want to start activity for market app page.
	 * @param packageName
	 *            Package which want to open.
	 * @param requestCode
	 *            Request code which will passed for startActivityForResult
	 */
	public static void startMarketAppActivityForResult(Activity activity, String packageName, int requestCode) {
		try {
			// No NEW_TASK is added because the launch is for a result from this activity.
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.common_market_app_pattern,
					packageName)));
			activity.startActivityForResult(intent, requestCode);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void showPackageDetail(Context activity, String packageName) {
		// ok records whether the standard app-details action with a package: URI launched. Only a
		// throw there triggers the explicit-component attempt below, which passes the package
		// under the pkg extra.
		boolean ok = false;
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + packageName));
			activity.startActivity(intent);

			ok = true;
		} catch (Throwable e1) {
			ok = false;
			e1.printStackTrace();
		}

		// fall back to the legacy settings screen
		if (!ok) {
			try {
				Intent intent = new Intent();
				ComponentName comp = null;
				comp = new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails");

				intent.setComponent(comp);
				intent.putExtra("pkg", packageName);
				activity.startActivity(intent);
			} catch (Throwable e2) {
				e2.printStackTrace();
			}
		}

	}

	public static boolean isIntentAvailable(Context context, String action, String mimetype, String scheme) {
		boolean ok = false;

		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(mimetype)) {
			final Uri fakeUri = Uri.parse(scheme + "://hyper/faker");
			intent.setDataAndType(fakeUri, mimetype);
		} else if (!TextUtils.isEmpty(scheme)) {
			final Uri fakeUri = Uri.parse(scheme + "://hyper/faker");
			intent.setData(fakeUri);
		} else if (!TextUtils.isEmpty(mimetype)) {
			intent.setType(mimetype);
		}

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		ok = list.size() > 0;
		return ok;
	}

}
