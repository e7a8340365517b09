/*
 * Resolves a bar's theme into resource ids and colors read from style attributes, and lists the
 * themes that can style a given bar type. The constructor picks a style from the bar's theme id,
 * applies it to the context's theme and copies each attribute into a public field, using built-in
 * defaults for any attribute that is missing. loadThemes walks the parallel sidebar_themes and
 * sidebar_theme_values arrays, applies each style in turn, keeps those whose support flags include
 * the bar type's flag and then applies SidebarApp again. Default icons are loaded lazily and
 * cached per instance.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;

import java.util.ArrayList;

public class ThemeConfig {

    public String themeName; // theme's name
    public int bgContentLeft; // left background
    public int bgContentRight; // right background
    public int bgTitleBar; // background title bar
    public int icTitleBarMenu; // icon title bar menu
    public int bgSearch; // background search box
    public int icClearSearch; // icon clear search
    public int bgList; // background list
    public int bgListItem; // background list item
    public int bgListDivider; // background list divider
    public int icDefaultApp; // icon default app
    public int icDefaultContact; // icon default contact
    /**
     * Bit set that loadThemes tests against the flag returned by toSupportFlag.
     */
    public int support; // supported bar types
    public int options; // themes option
    public int textColor1; // theme text color primary
    public int textColor2; // theme text color secondary
    public int icColorFilter; // special color filter for icons
    /**
     * Color for icons in their inactive state; defaults to holo_deactive_icon.
     */
    public int icColorFilterDeactive;

    // clock theme
    public int clockDial;
    public int clockHandHour;
    public int clockHandMinute;

    // cache
    private Drawable defaultAppIconCache;
    private Drawable defaultContactIconCache;

    /**
     * Maps a bar type to the support flag a theme must declare.
     *
     * @param options
     * @return
     */
    public static int toSupportFlag(int options) {
        // Each result is a single bit so that loadThemes can test it with a mask. Several bar
        // types share a bit, e.g. 3 and 5 both give 8, and any type not listed gives 16.
        switch (options) {
            case 0:
            case 4:
                return 1;
            case 1:
                return 4;
            case 2:
            case 9:
                return 2;
            case 3:
            case 5:
                return 8;
            case 6:
                return 64;
            default:
                return 16;
        }
    }

    /**
     * Theme ids 2 to 10 map to fixed styles, with 2 and 3 sharing one style and 4 and 5 sharing
     * another. Any other id falls back on the bar type: type 11 gets the drawer style and every
     * other type gets the dark style.
     */
    private int themeResource(BarModel barState, int themeId) {
        int themId;
        switch (themeId) {
            case 4:
            case 5:
                themId = R.style.Sidebar_BaW;
                break;

            case 6:
                themId = R.style.Sidebar_BaW_Special;
                break;

            case 8:
                themId = R.style.Sidebar_Light_LightBlue;
                break;

            case 9:
                themId = R.style.Sidebar_Dark_sunset;
                break;

            case 10:
                themId = R.style.Sidebar_Dark_biogreen;
                break;

            case 7:
                themId = R.style.Sidebar_HoloDark;
                break;

            case 2:
            case 3:
                themId = R.style.Sidebar_Light;
                break;

            default:
                // special style for drawer layout
                themId = barState.barType == 11 ? R.style.Sidebar_AppDrawer
                        : R.style.Sidebar_Dark;
                break;
        }
        return themId;
    }

    ThemeConfig(Context ctx, BarModel state) {
        // Captured before setTheme. The style is then applied to this Theme with force set, so its
        // attributes override any already present.
        final Resources.Theme theme = ctx.getTheme();
        final int themeResId = themeResource(state, state.themeId);

        // fallback colors if an attribute is not defined
        Resources res = ctx.getResources();

        // Both calls change the theme of the passed Context, so the caller's context keeps this
        // style afterwards.
        ctx.setTheme(themeResId);
        theme.applyStyle(themeResId, true);

        // The index passed to each getter below is the attribute's position in this array, so the
        // array and the reads must change together.
        TypedArray a1 = theme.obtainStyledAttributes(new int[]{
                R.attr.themeName, R.attr.bgContentLeft, R.attr.bgContentRight,
                R.attr.bgTitleBar, R.attr.icTitleBarMenu, R.attr.bgSearch,
                R.attr.icClearSearch, R.attr.bgList, R.attr.bgListItem,
                R.attr.bgListDivider, R.attr.icDefaultApp,
                R.attr.icDefaultContact, R.attr.support, R.attr.options,
                R.attr.textColorText1, R.attr.textColorText2,
                R.attr.icColorFilter, R.attr.icColorFilterDeactive,

                R.attr.clock_dial, R.attr.clock_hand_hour,
                R.attr.clock_hand_minute});
        themeName = a1.getString(0);
        bgContentLeft = a1.getResourceId(1, R.drawable.bg_bar_dark);
        bgContentRight = a1.getResourceId(2, R.drawable.bg_bar_dark);
        bgTitleBar = a1.getResourceId(3, R.drawable.transparent);
        icTitleBarMenu = a1.getResourceId(4, R.drawable.transparent);
        bgSearch = a1.getResourceId(5, R.drawable.transparent);
        icClearSearch = a1.getResourceId(6, R.drawable.ic_remove_dark);
        bgList = a1.getResourceId(7, R.drawable.transparent);
        bgListItem = a1.getResourceId(8, R.drawable.transparent);
        bgListDivider = a1.getResourceId(9, R.drawable.transparent);
        icDefaultApp = a1.getResourceId(10, R.drawable.ic_app_default_dark);
        icDefaultContact = a1.getResourceId(11,
                R.drawable.ic_contact_default_dark);
        support = a1.getInt(12, 0);
        options = a1.getInt(13, 0);
        // Color defaults are resolved through res, because a color default must be an actual color
        // value and not a resource id.
        textColor1 = a1.getColor(14,
                res.getColor(android.R.color.primary_text_dark));
        textColor2 = a1.getColor(15,
                res.getColor(android.R.color.secondary_text_dark));
        icColorFilter = a1.getColor(16,
                res.getColor(R.color.holo_blue_dark));
        icColorFilterDeactive = a1.getColor(17,
                res.getColor(R.color.holo_deactive_icon));

        clockDial = a1.getResourceId(18, R.drawable.clock_dial);
        clockHandHour = a1.getResourceId(19, R.drawable.clock_hand_hour);
        clockHandMinute = a1.getResourceId(20, R.drawable.clock_hand_minute);
        // Recycled only after every value has been copied, because a recycled TypedArray can no
        // longer be read.
        a1.recycle();
    }

    /**
     * Entry in the list that loadThemes returns. toString gives only the name, so a list of items
     * prints as theme names.
     */
    public static class ThemeItem {

        public String themeName;
        public int support;
        public int themeValue;

        public ThemeItem() {
        }

        @Override
        public String toString() {
            return themeName;
        }
    }

    /**
     * Lists the themes that support the given bar type.
     *
     * @param ctx
     * @param options
     * @return
     */
    public static ArrayList<ThemeItem> loadThemes(Context ctx, int options) {
        final int type = toSupportFlag(options);
        final ArrayList<ThemeItem> result = new ArrayList<ThemeItem>();
        final Resources.Theme ctxTheme = ctx.getTheme();
        final Resources res = ctx.getResources();

        final TypedArray themeIds = res
                .obtainTypedArray(R.array.sidebar_themes);
        final int values[] = res.getIntArray(R.array.sidebar_theme_values);
        // The two arrays are read as pairs by index, so a length mismatch is rejected before the
        // loop.
        if (values.length != themeIds.length()) {
            throw new RuntimeException("Theme definition is incorrect");
        }

        for (int i = 0, N = values.length; i < N; i++) {

            final int themeResId = themeIds.getResourceId(i, 0);

            // Each style is applied with force on top of the earlier ones, and only themeName and
            // support are read from the result.
            ctxTheme.applyStyle(themeResId, true);

            TypedArray a1 = ctxTheme.obtainStyledAttributes(new int[]{
                    R.attr.themeName, R.attr.support});
            final String themeName = a1.getString(0);
            final int support = a1.getInt(1, 0);
            final int value = values[i];
            ThemeItem ti = new ThemeItem();
            // A theme is kept when its support shares a bit with the bar type's flag: type 6 gives
            // 64, so a theme with support 65 is listed and one with support 17 is not.
            if ((type & support) != 0) {
                ti.themeName = themeName;
                ti.support = support;
                ti.themeValue = value;
                result.add(ti);
            }
            a1.recycle();
        }
        // restore theme
        ctxTheme.applyStyle(R.style.SidebarApp, true);
        themeIds.recycle();
        return result;
    }

    public Drawable getDefaultAppIcon(Context context) {
        // Resolved on first use. Later calls return the same Drawable even when a different
        // Context is passed.
        if (defaultAppIconCache == null) {
            defaultAppIconCache = context.getResources().getDrawable(
                    icDefaultApp);
        }
        return defaultAppIconCache;
    }

    public Drawable getDefaultContactIcon(Context context) {
        if (defaultContactIconCache == null) {
            defaultContactIconCache = context.getResources().getDrawable(
                    icDefaultContact);
        }
        return defaultContactIconCache;
    }

}
