/*
 * Integer-valued access to SharedPref's key. setInt commits synchronously and unboxes, so null
 * throws; getInt2 unboxes defValue the same way.
 */
package com.mivavan.pref;

import android.content.Context;

public class IntPref extends SharedPref<Integer> {

    public IntPref(Context context, int keyId) {
        super(context, keyId);
    }

    public IntPref(Context context, String key) {
        super(context, key);
    }

    public void setInt(Integer value) {
        getEditor().putInt(getKey(), value).commit();
    }

    public Integer getInt2(Integer defValue) {
        return getPrefs().getInt(getKey(), defValue);
    }
}
