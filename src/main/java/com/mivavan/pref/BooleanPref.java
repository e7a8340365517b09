/*
 * Reads and writes one boolean under SharedPref's key. setBoolean commits synchronously and
 * unboxes its argument, so a null value throws NullPointerException. A null default does the same
 * in getBoolean2.
 */
package com.mivavan.pref;

import android.content.Context;

public class BooleanPref extends SharedPref<Boolean> {

    public BooleanPref(Context context, int keyId) {
        super(context, keyId);
    }

    public BooleanPref(Context context, String key) {
        super(context, key);
    }

    public void setBoolean(Boolean value) {
        getEditor().putBoolean(getKey(), value).commit();
    }

    public Boolean getBoolean2(Boolean defValue) {
        return getPrefs().getBoolean(getKey(), defValue);
    }
}
