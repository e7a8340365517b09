/*
 * Holds one preference key and reaches the app's default SharedPreferences through the stored
 * context. Subclasses add typed getters and setters built on getPrefs and getEditor.
 */
package com.mivavan.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Base Pref class
 *
 * @param <T> ex: Boolean, String .. ~from SharedPreferences interface
 */
public abstract class SharedPref<T> {
    private String key;
    private Context context;

    public SharedPref(Context context, int keyId) {
        this.context = context;
        // The resource string is resolved once here, so the key stays fixed for the life of this
        // object.
        this.key = context.getString(keyId);
    }

    protected SharedPref(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    protected SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    protected SharedPreferences.Editor getEditor() {
        // Each call returns a fresh editor, so every setter, and remove2, is its own single-change
        // commit.
        return getPrefs().edit();
    }

    public String getKey() {
        return key;
    }

	public void remove2() {
		getEditor().remove(getKey()).commit();
	}
}
