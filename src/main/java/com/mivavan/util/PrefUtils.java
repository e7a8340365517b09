/*
 * Static helpers over the default SharedPreferences, with writes committed synchronously. When
 * context is null, the string-key reads return the default and the string-key writes do nothing.
 * The int-key variants turn a string resource into the key name and then delegate to the
 * string-key methods.
 */
package com.mivavan.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {
	public static int getInt(Context context, String key, int defaultValue){
		int value = defaultValue;
		if (context != null) {
			// Also returns defaultValue when the key is absent; a value stored under this key with
			// another type throws ClassCastException.
			value = getPrefs(context).getInt(key, defaultValue);
		}
		return value;
	}
	
	public static long getLong3(Context context, String key, long defaultValue){
		long value = defaultValue;
		if (context != null) {
			value = getPrefs(context).getLong(key, defaultValue);
		}
		return value;
	}
	
	private static SharedPreferences getPrefs(Context context){
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * This and the int-key methods below call into context before any check, so they need a
	 * non-null context.
	 */
	public static void remove(Context context, String key){
		getPrefs(context).edit().remove(key).commit();
	}
	
	public static boolean getBoolean3(Context context, int key, boolean defaultValue){
		// The resource's text itself becomes the preference name.
		String resName = context.getResources().getString(key);
		return getBoolean(context, resName, defaultValue);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue){
		boolean value = defaultValue;
		if (context != null) {
			value = getPrefs(context).getBoolean(key, defaultValue);
		}
		return value;
	}
	
	public static void putBoolean2(Context context, int key, boolean value){
		String keyName = context.getString(key);
		putBoolean(context, keyName, value);
	}
	
	public static void putInt(Context context, String key, int value){
		if (context != null) {
			getPrefs(context).edit().putInt(key, value).commit();
		}
	}
	
	public static void putLong2(Context context, String key, long value){
		if (context != null) {
			getPrefs(context).edit().putLong(key, value).commit();
		}
	}
	
	public static void putBoolean(Context context, String key, boolean value){
		if (context != null) {
			getPrefs(context).edit().putBoolean(key, value).commit();
		}
	}
	
}
