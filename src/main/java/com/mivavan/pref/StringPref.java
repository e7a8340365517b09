/*
 * String-valued access to SharedPref's key. setString commits synchronously; passing null there
 * removes the key, as SharedPreferences defines.
 */
package com.mivavan.pref;

import android.content.Context;

public class StringPref extends SharedPref<String> {
    public StringPref(Context context, int keyId) {
        super(context, keyId);
    }

    public StringPref(Context context, String key) {
        super(context, key);
    }

    public void setString(String value) {
        getEditor().putString(getKey(), value).commit();
    }

    public String getString2(String defValue) {
        return getPrefs().getString(getKey(), defValue);
    }
}
