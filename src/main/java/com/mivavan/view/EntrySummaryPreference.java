/*
 * List preference whose summary is the label of the selected entry. getEntry() gives null, so no
 * summary shows, when the stored value matches no entry value.
 */
package com.mivavan.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class EntrySummaryPreference extends ListPreference {
    protected EntrySummaryPreference(Context context) {
        super(context);
    }

    public EntrySummaryPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        return getEntry();
    }
}
