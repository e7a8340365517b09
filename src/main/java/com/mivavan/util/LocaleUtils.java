package com.mivavan.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The display language chosen in LanguagePreference, stored in the default preferences under
 * KEY_LANGUAGE as a code such as "de" or "pt_BR"; empty means the device's language.
 */
public class LocaleUtils {
	public static final String KEY_LANGUAGE = "key_language";

	public static String getLanguageCode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE, "");
	}

	public static void applyLanguage(Activity activity) {
		String code = getLanguageCode(activity);
		if (TextUtils.isEmpty(code)) {
			return;
		}
		String[] parts = code.split("_");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		Locale.setDefault(locale);
		Resources res = activity.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.locale = locale;
		res.updateConfiguration(config, res.getDisplayMetrics());
	}
}
