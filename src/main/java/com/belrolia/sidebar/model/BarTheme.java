/*
 * Resolves a bar's visual theme from Android style resources into plain fields (drawable ids,
 * colors, bit flags) that the bar helpers read. The constructor maps the bar's mTheme number to a
 * style, makes that style the context's theme, and reads a fixed list of attributes, with
 * fallbacks. getThemeInfo lists the themes whose support bitmask includes the bit that
 * getTypeSupport gives for a bar type. It switches the context theme while reading and reapplies
 * SidebarApp afterwards. Default icons are loaded once and cached per instance.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;

import java.util.ArrayList;

public class BarTheme implements CONST {

    /**
     * Bit flags, one per content kind, so a theme's support value can combine several of them and
     * be tested with &.
     */
    public static final int TYPE_APP = 1 << 0;
    public static final int TYPE_CONTACT = 1 << 1;
    public static final int TYPE_SETTING = 1 << 2;
    public static final int TYPE_BOOKMARK = 1 << 3;
    public static final int TYPE_MIXED = 1 << 4;
    public static final int TYPE_WIDGET = 1 << 5;
    public static final int TYPE_SPECIAL = 1 << 6;

    /**
     * A separate set of bit flags for the options attribute that is read into the options field.
     */
    public static final int OPT_ROUNDED_ICON = 1 << 0;
    public static final int OPT_NO_PADDING = 1 << 1;
    public static final int OPT_CORNORED_ICON = 1 << 2;
    public static final int OPT_NOT_FILTER_CLOCK = 1 << 3;

    /**
     * Maps a bar type number to one TYPE_ bit; e.g. 2 and 9 give TYPE_CONTACT, and any unlisted
     * type, such as 11 or 12, gives TYPE_MIXED.
     */
    public static int getTypeSupport(int type_bar) {
        int typeSupport = 0;
        switch (type_bar) {
            case 0:
            case 4:
                typeSupport = TYPE_APP;
                break;
            case 1:
                typeSupport = TYPE_SETTING;
                break;
            case 2:
            case 9:
                typeSupport = TYPE_CONTACT;
                break;
            case 3:
            case 5:
                typeSupport = TYPE_BOOKMARK;
                break;
            case 6:
                typeSupport = TYPE_SPECIAL;
                break;
            default:
                typeSupport = TYPE_MIXED;
                break;
        }

        return typeSupport;
    }

    public int options;
    public int icDefaultAppId;
    public int icDefaultContactId;

    public int icColorFilter;
    public int icColorFilterDeactive;

    public int bgContentLeftId;
    public int bgContentRightId;
    public int bgTitleBarId;
    public int icTitleBarMenuId;
    public int bgSearchId;
    public int icClearSearchId;
    public int bgListId;
    public int bgListItemId;
    public int bgListDividerId;

    /**
     * Bitmask of TYPE_ flags read from the theme's support attribute; 0 if the attribute is
     * absent.
     */
    public int support;

    // theme config
    public int textColorText1;
    public int textColorText2;

    /**
     * Loaded on first request and then reused by this instance.
     */
    private Drawable mCachedAppIcon;
    private Drawable mCachedContactIcon;

    // clock config
    public int icClock;
    public int icClockHandHour;
    public int icClockHandMinute;
    public String themeName;

    /**
     * toString returns only the name, so any code that turns an entry into text shows just the
     * theme name.
     */
    public static class BarThemeInfo {
        public String name;
        public int support;
        public int value;

        @Override
        public String toString() {
            return name;
        }
    }

    public static ArrayList<BarThemeInfo> getThemeInfo(Context context,
                                                       int typeBar) {
        int type = getTypeSupport(typeBar);
        // themes supporting this bar type
        ArrayList<BarThemeInfo> result = new ArrayList<BarTheme.BarThemeInfo>();
        Resources.Theme theme = context.getTheme();

        Resources res = context.getResources();
        // Style ids and their numeric values are parallel arrays that must have equal length, or
        // this method throws.
        TypedArray listTheme = res.obtainTypedArray(R.array.sidebar_themes);
        int[] values = res.getIntArray(R.array.sidebar_theme_values);
        if (values.length != listTheme.length()) {
            throw new RuntimeException("Theme definition is incorrect");
        }

        int size = values.length;
        for (int i = 0; i < size; i++) {
            int id = listTheme.getResourceId(i, 0);

            // Forcing each style onto the context's theme makes the two attributes read below come
            // from that style.
            theme.applyStyle(id, true);
            TypedArray themeStyle = theme.obtainStyledAttributes(new int[]{
                    R.attr.themeName, R.attr.support,});

            String name_theme = themeStyle.getString(0);
            int support = themeStyle.getInt(1, 0);
            int value = values[i];
            BarThemeInfo barTheme = new BarThemeInfo();
            // Kept only if the theme's support bits include the bar's bit; e.g. type bit 1 with
            // support 17 gives 1 & 17 = 1, so the theme is listed, while support 0 never matches.
            if ((type & support) != 0) {
                barTheme.name = name_theme;
                barTheme.support = support;
                barTheme.value = value;

                result.add(barTheme);
            }

            themeStyle.recycle();
        }

        // default theme
        theme.applyStyle(R.style.SidebarApp, true);
        listTheme.recycle();
        return result;
    }

    /**
     * Changes the passed context's theme through both setTheme and applyStyle, so later style
     * lookups on that context see this bar's theme.
     */
    BarTheme(Context context, Bar bar) {
        Resources.Theme theme = context.getTheme();
        int themeId = getThemeResId(bar, bar.mTheme);
        Resources res = context.getResources();

        context.setTheme(themeId);

        theme.applyStyle(themeId, true);

        // The attribute order here must match the idx reads below; inserting or moving an entry
        // shifts every later field.
        TypedArray themeStyle = theme.obtainStyledAttributes(new int[]{
                R.attr.themeName,
                R.attr.bgContentLeft,
                R.attr.bgContentRight,
                R.attr.bgTitleBar,
                R.attr.icTitleBarMenu,
                R.attr.bgSearch,
                R.attr.icClearSearch,
                R.attr.bgList,
                R.attr.bgListItem,
                R.attr.bgListDivider,

                R.attr.icDefaultApp,
                R.attr.icDefaultContact,

                R.attr.support,
                R.attr.options,

                R.attr.textColorText1,
                R.attr.textColorText2,
                R.attr.icColorFilter,
                R.attr.icColorFilterDeactive,

                R.attr.clock_dial,
                R.attr.clock_hand_hour,
                R.attr.clock_hand_minute,
        });

        int idx = 0;
        // Null when the style defines no name; every other read has a fallback that is used when
        // the attribute is missing.
        themeName = themeStyle.getString(idx++);
        bgContentLeftId = themeStyle.getResourceId(idx++,
                R.drawable.bg_bar_dark);
        bgContentRightId = themeStyle.getResourceId(idx++,
                R.drawable.bg_bar_dark);
        bgTitleBarId = themeStyle.getResourceId(idx++, R.drawable.transparent);
        icTitleBarMenuId = themeStyle
                .getResourceId(idx++, R.drawable.transparent);
        bgSearchId = themeStyle.getResourceId(idx++, R.drawable.transparent);
        icClearSearchId = themeStyle.getResourceId(idx++,
                R.drawable.ic_remove_dark);
        bgListId = themeStyle.getResourceId(idx++, R.drawable.transparent);
        bgListItemId = themeStyle.getResourceId(idx++, R.drawable.transparent);
        bgListDividerId = themeStyle.getResourceId(idx++, R.drawable.transparent);

        icDefaultAppId = themeStyle.getResourceId(idx++,
                R.drawable.ic_app_default_dark);
        icDefaultContactId = themeStyle.getResourceId(idx++,
                R.drawable.ic_contact_default_dark);

        // support and options default to 0, meaning no type bits and no option bits.
        support = themeStyle.getInt(idx++, 0);
        options = themeStyle.getInt(idx++, 0);

        // Colors fall back to the platform's dark-theme text colors and the app's holo colors.
        textColorText1 = themeStyle.getColor(idx++,
                res.getColor(android.R.color.primary_text_dark));
        textColorText2 = themeStyle.getColor(idx++,
                res.getColor(android.R.color.secondary_text_dark));
        icColorFilter = themeStyle.getColor(idx++,
                res.getColor(R.color.holo_blue_dark));
        icColorFilterDeactive = themeStyle.getColor(idx++,
                res.getColor(R.color.holo_deactive_icon));

        // clock config
        icClock = themeStyle.getResourceId(idx++, R.drawable.clock_dial);
        icClockHandHour = themeStyle.getResourceId(idx++,
                R.drawable.clock_hand_hour);
        icClockHandMinute = themeStyle.getResourceId(idx++,
                R.drawable.clock_hand_minute);

        themeStyle.recycle();
    }

    /**
     * The same Drawable object goes to every caller, so a change one user makes to it is seen by
     * all.
     */
    public Drawable getCachedAppIcon(Context context) {
        if (mCachedAppIcon == null) {
            Resources res = context.getResources();
            mCachedAppIcon = res.getDrawable(icDefaultAppId);
        }

        return mCachedAppIcon;
    }

    public Drawable getCachedContactIcon(Context context) {
        if (mCachedContactIcon == null) {
            Resources res = context.getResources();
            mCachedContactIcon = res.getDrawable(icDefaultContactId);
        }

        return mCachedContactIcon;
    }

    /**
     * Values 2 and 3 share Light, and 4 and 5 share BaW. Any other value, including 0 and 1, falls
     * to AppDrawer for bar type 11 and to Dark otherwise.
     */
    private int getThemeResId(Bar bar, int themeId) {
        int theme;
        switch (themeId) {
            case 2:
            case 3:
                theme = R.style.Sidebar_Light;
                break;
            case 4:
            case 5:
                theme = R.style.Sidebar_BaW;
                break;
            case 6:
                theme = R.style.Sidebar_BaW_Special;
                break;
            case 7:
                theme = R.style.Sidebar_HoloDark;
                break;

            case 8:
                theme = R.style.Sidebar_Light_LightBlue;
                break;
            case 9:
                theme = R.style.Sidebar_Dark_sunset;
                break;
            case 10:
                theme = R.style.Sidebar_Dark_biogreen;
                break;
            default:
                theme = bar.mType == 11 ? R.style.Sidebar_AppDrawer
                        : R.style.Sidebar_Dark;
                break;
        }
        return theme;
    }
}
