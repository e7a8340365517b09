/*
 * Language picker that builds its list when constructed. Each code in display_language_values is
 * labelled with the language's own name plus its country, and the list is sorted by label. The
 * summary shows the label of the language that LocaleUtils reports. The dialog has a cancel button
 * and a translate button that opens a localization web page.
 */
package com.mivavan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrolia.sidebar.R;
import com.mivavan.util.LocaleUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class LanguagePreference extends ListPreference {


    private String currentLanguage;

    public LanguagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadLanguages(context);
    }

    public LanguagePreference(Context context) {
        super(context);
        loadLanguages(context);
    }

    private void loadLanguages(Context context) {
        currentLanguage = LocaleUtils.getLanguageCode(context);
        String currentLabel = "";
        // An empty code means no language was chosen and shows the default string; a non-empty
        // code missing from the list leaves the summary empty.
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLabel = context.getString(R.string.default_);
        }

        setTitle(R.string.language);
        setDialogTitle(R.string.language);

        String[] langs = context.getResources().getStringArray(R.array.display_language_values);
        ArrayList<LanguageItem> langItems = new ArrayList<>();

        if (langs != null) {
            for (String k : langs) {
                Locale loc = null;
                if (k.contains("_")) {
                    // Splits e.g. "pt_BR" into language "pt" and country "BR". "pt_" splits to
                    // ["pt"] because trailing empty strings are dropped, hence the one-part
                    // branch.
                    String[] separate = k.split("_");
                    if (separate.length == 1) {
                        loc = new Locale(separate[0]);
                    } else if (separate.length > 1) {
                        loc = new Locale(separate[0], separate[1]);
                    }
                } else {
                    loc = new Locale(k);
                }

                if (loc != null) {
                    String code = k;

                    // The language name is rendered in that language itself, while the country
                    // below uses the device's default locale. On an English device, "pt_BR"
                    // becomes "português (Brazil)".
                    String name = loc.getDisplayLanguage(loc);
                    // Falls back to the default string when the platform has no name for the code.
                    if (TextUtils.isEmpty(name)) {
                        name = context.getString(R.string.default_);
                    }
                    String nation = loc.getDisplayCountry();
                    String label = "";
                    if (!TextUtils.isEmpty(nation)) {
                        label += name + " (" + nation + ")";
                    } else {
                        label = name;
                    }
                    if (label.length() >= 1) {
                        // Capitalizes only the first character, turning "português (Brazil)" into
                        // "Português (Brazil)".
                        label = label.substring(0, 1).toUpperCase() + label.substring(1);
                    }

                    // The match is exact on the raw code, so a current code of "pt" does not
                    // select "pt_BR".
                    if (currentLanguage != null && currentLanguage.equals(k)) {
                        currentLabel = label;
                    }

                    langItems.add(new LanguageItem(code, label));
                }
            }
        }

        // re-sort
        try {
            Collections.sort(langItems, new Comparator() {
                public int compareItems(LanguageItem a, LanguageItem b) {
                    int rs = 0;
                    try {
                        // Case-insensitive comparison; any exception makes the pair count as
                        // equal.
                        rs = a.label.compareToIgnoreCase(b.label);
                    } catch (Throwable e) {
                    }
                    return rs;
                }

                @Override
                public int compare(Object a, Object b) {
                    return compareItems((LanguageItem) a, (LanguageItem) b);
                }
            });
        } catch (Throwable t) {
        }

        final int langs_size = langItems.size();
        String[] codes = new String[langs_size];
        String[] labels = new String[langs_size];

        // for showing summary
        setSummary(currentLabel);

        // Entries and entry values are parallel arrays, so index i of labels must describe index i
        // of codes.
        for (int i = 0; i < langs_size; i++) {
            LanguageItem item = langItems.get(i);
            labels[i] = item.label;
            codes[i] = item.code;
        }
        setEntries(labels);
        setEntryValues(codes);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // The empty handler still gives a cancel button, which closes the dialog without a choice
        // being made.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Opens the localization URL from resources in a viewer app instead of confirming a
        // selection.
        builder.setPositiveButton(R.string.translate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext().getString(R.string.get_localization_url)));
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Holds a code, used as the entry value, and a label, used as the entry text.
     */
    private static class LanguageItem implements Comparable {

        static Collator collator = Collator.getInstance();
        String code;
        String label;

        public LanguageItem(String code, String label) {
            this.code = code;
            this.label = label;
        }

        @Override
        public int compareTo(Object another) {
            return collator.compare(label, ((LanguageItem) another).label);
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
