package com.mivavan.app;

import android.app.Application;

/**
 * Simple proxy interface to analytics library.
 */
public interface AnalyticsProxy {
	/**
	 * setProxy calls this before the proxy is stored or receives any track call.
	 */
	void attach(Application application);
	void track(Object target);
}
