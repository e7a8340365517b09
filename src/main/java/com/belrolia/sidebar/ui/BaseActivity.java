package com.belrolia.sidebar.ui;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.belrolia.sidebar.LicenseHelper;
import com.belrolia.sidebar.util.ThemeHelper;

/**
 * Base of the app's screens: the app theme, the action bar's home button and event tracking.
 */
public class BaseActivity extends AppCompatActivity {

	private final ActionBarHelper actionBarHelper = new ActionBarHelper();

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	// No screen has a navigation drawer unless it says so.
	protected boolean isDrawerEnabled() {
		return false;
	}

	// Called before super.onCreate; every mode uses the app theme.
	protected void setThemeMode(int mode) {
		ThemeHelper.applyTheme(this);
	}

	public void trackEvent(Context context, String category, String event) {
		LicenseHelper.trackEvent(context, category, event);
	}

	public void logEvent(Context context, String category, String event) {
		LicenseHelper.trackEvent(context, category, event);
	}

	public void logEvent(Context context, String category, String event, String label) {
		LicenseHelper.trackEventWithExtra(context, category, event, label);
	}

	/**
	 * Shows the home button as "up" on the support action bar, if the screen has one. Screens
	 * handle android.R.id.home themselves.
	 */
	public class ActionBarHelper {

		public void setHomeButtonEnabled(boolean enabled) {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setHomeButtonEnabled(enabled);
				actionBar.setDisplayHomeAsUpEnabled(enabled);
			}
		}

		public void apply() {
			setHomeButtonEnabled(true);
		}

		public void setUp() {
			setHomeButtonEnabled(true);
		}
	}
}
