/*
 * Float-valued access to SharedPref's key. setFloat unboxes and commits synchronously, and
 * getFloat2 returns defValue when the key is absent.
 */
package com.mivavan.pref;

import android.content.Context;

public class FloatPref extends SharedPref<Float> {

    public FloatPref(Context context, int keyId) {
        super(context, keyId);
    }

    public FloatPref(Context context, String key) {
        super(context, key);
    }

    public void setFloat(Float value) {
        getEditor().putFloat(getKey(), value).commit();
    }

    public Float getFloat2(float defValue) {
        return getPrefs().getFloat(getKey(), defValue);
    }
}
