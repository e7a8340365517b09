package com.mivavan.pref;

import android.content.Context;

public class LongPref extends SharedPref<Long> {

    /**
     * There is only a string-key constructor here, with no resource id form.
     */
    public LongPref(Context context, String key) {
        super(context, key);
    }

    /**
     * The value is unboxed, so it may not be null.
     */
    public void setLong(Long value) {
        getEditor().putLong(getKey(), value).commit();
    }

    public Long getLong2(long defValue) {
        return getPrefs().getLong(getKey(), defValue);
    }

}
