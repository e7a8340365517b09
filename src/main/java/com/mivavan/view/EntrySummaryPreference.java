package com.mivavan.view;

import android.preference.ListPreference;

public class EntrySummaryPreference extends ListPreference {
    protected EntrySummaryPreference() {
        super(null);
    }

    /**
     * Shows the selected entry's label. It is null when the value matches no entry.
     */
    @Override
    public CharSequence getSummary() {
        return getEntry();
    }
}
