/*
 * Hands an activity to the application's trackEvent, skipping applications that aren't a
 * BaseApplication.
 */
package com.mivavan.app;

import android.app.Activity;
import android.app.Application;

public class ActivityTracker {
	public static void trackActivity(Activity activity) {
		Application application = activity.getApplication();
        if (application instanceof BaseApplication) {
            ((BaseApplication) application).trackEvent(activity);
		}
	}
}
