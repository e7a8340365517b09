/*
 * Gates analytics tracking behind the app's enable-analytics setting. Each send, start and stop
 * call first asks shouldTrack, which reads Config for the given context, and only then reaches
 * EasyTracker. start and stop hand an Activity to EasyTracker's activity tracking.
 */
package com.belrolia.sidebar;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.belrolia.sidebar.util.Config;

public class Analytics {
	public static final String ADD_BAR = "ADD_BAR";
	public static final String OPEN_BAR = "OPEN_BAR";
	public static final String ADD_ACTION = "ADD_ACTION";
	public static final String SHOW_PREMIUM = "PREMIUM";
	public static final String SELECT_THEME = "SELECT_THEME";
	public static final String EDIT_BAR = "ADD_BAR";
	public static final String DELETE_BAR = "ADD_BAR";
		
	public static void sendEvent(Context context, String category, String event) {
		// Delegates with an empty label.
		sendEvent(context, category, event, "");
	}

	public static void sendEvent(Context context, String category, String event, String label) {
		if (shouldTrack(context)) {
			try {
				// The event value is fixed at 0. Any Throwable from the tracker is swallowed, so a
				// tracking failure does not reach the caller.
				EasyTracker.getTracker().sendEvent(category, event, label, 0L);
			} catch (Throwable t) {
			}

		}
	}

	public static boolean shouldTrack(Context context) {
		// Checked on every call rather than cached here.
		return Config.get(context).isEnableAnalytics();
	}

	public static void start(Activity context) {
		if (shouldTrack(context)) {
			EasyTracker.getInstance().activityStart(context);
		}
	}

	public static void stop(Activity context) {

		if (shouldTrack(context)) {
			EasyTracker.getInstance().activityStop(context);
		}

	}
}
