/*
 * Static helpers whose start, resume and event-tracking entry points each branch on isLicensed;
 * trackEvent forwards to trackEventWithExtra with an empty label, and isLicensed reads a single
 * flag from the shared AppPreferences instance.
 */
package com.belrolia.sidebar;

import android.app.Activity;
import android.content.Context;

import com.belrolia.sidebar.util.AppPreferences;

public class LicenseHelper {

	public static void checkLicenseOnStart(Activity act) {
		if (isLicensed(act)) {
		}
	}
	
	public static void checkLicenseOnResume(Activity act) {
		if (isLicensed(act)) {
		}
	}
	
	public static void trackEvent(Context context, String category, String event) {
		// An empty label keeps both tracking entry points on the same isLicensed check.
		trackEventWithExtra(context, category, event, "");
	}
	
	public static void trackEventWithExtra(Context context, String category, String event, String label) {
		
		if (isLicensed(context)) {
		}
	}
	
	/**
	 * The result is the analytics-enabled setting of AppPreferences, so it flips whenever that
	 * preference changes.
	 */
	public static boolean isLicensed(Context ctx) {
		return AppPreferences.getInstance(ctx).isEnableAnalytics();
	}
}
