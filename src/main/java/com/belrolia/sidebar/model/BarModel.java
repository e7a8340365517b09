/*
 * Holds the settings and item list of one sidebar bar, and builds the right subclass from a type
 * number. forType and createBar send types 6, 11 and 12 to their own subclasses and every other
 * type to ListBar(type). createBar also runs init, which resets settings the type can't change
 * (based on the bit set from getFlags) and picks a theme and expand width. loadItems fills items
 * from a helper or the database and sorts them. After each add or set, the items are rescanned for
 * widget and extension actions. The theme and four color filters are cached together: rebuilding
 * the theme drops the filters so they are rebuilt from the new colors.
 */
package com.belrolia.sidebar.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.action.special.DashClockAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;
import java.util.Collections;

public abstract class BarModel {

    /**
     * The four ways to open a bar (key_way_to_open_bar): scroll, fling, long press, double tap.
     */
    public static int FLAG_SCROLL = 0x00000001;
    public static int FLAG_FLING = 0x00000002;
    public static int FLAG_LONG_PRESS = 0x00000004;
    public static int FLAG_DOUBLE_TAP = 0x00000008;

    public boolean enabled;
    public boolean selected;

    /**
     * Type number. It selects the subclass in forType and createBar, the flag set in getFlags, the
     * theme in init and the item source in loadItems.
     */
    public int barType;

    /**
     * Color settings as text, in the '@'-separated layout parseConfig reads. copyFrom copies it
     * and reparses it.
     */
    public String configString;

    public int index;
    public int position = 0;
    /**
     * Key for this bar's rows in SidebarDatabase (used by loadItems), and the only field equals
     * compares. It starts at -1.
     */
    public long groupId = -1;

    public String title = "";
    public int barState = 0;
    public final ArrayList<SidebarAction> items = new ArrayList<SidebarAction>();
    public int itemStyle = 0;
    public int iconSize = 1; // 0 - Small. 1 - Medium. 2 - Large
    public int themeId = 0;
    public int sortOrder = 1; // 0 - Sort by order, otherwise by label
    public int maxItems = 10000;
    public int orientation = 1;
    public int animation = 1;
    public boolean showLabels = true;
    public int animDuration = 300;
    public int alpha = 255;
    public int searchBoxState = 0;
    public boolean locked = false;
    /**
     * Panel width in pixels. 0 makes getExpandWidth and the panels fall back to a dimension
     * resource.
     */
    public int expandWidth = 0;
    public boolean useDefaultIconColor = true;
    public boolean useDefaultTextColor = true;
    /**
     * -1 means no custom color. getIconFilter then uses the theme's color; the same goes for
     * textColor in getTextFilter and labelColor in getLabelColor.
     */
    public int iconColor = -1;
    public int textColor = -1;
    public int labelColor = -1;

    /**
     * Stored as the value SidebarHelper.toBasisPoints gives for a pixel offset and screen height.
     * getPositionY converts it back with fromBasisPoints.
     */
    public int positionY = 0;

    public int offsetX = 0;

    /**
     * Same units as positionY. It is set either directly by setGestureHeightBasisPoints or from
     * pixels by setGestureHeight.
     */
    public int gestureHeight = 3000;

    boolean settingsApplied = false;

    /**
     * Component names of the DashClockAction items (action id 28). refreshFlags rebuilds it
     * together with the two flags below.
     */
    ArrayList<ComponentName> components = new ArrayList<ComponentName>();
    boolean hasExtensions = false;
    boolean hasWidgets = false;

    /**
     * Panel made lazily by the subclass's createController and reused afterward. refreshView does
     * nothing while it is null.
     */
    public SidebarPanel controller = null;
    /**
     * Cached ThemeConfig. The four filters below are built from its colors and cleared whenever
     * getTheme rebuilds it.
     */
    ThemeConfig theme = null;
    private ColorFilter defaultIconFilter;
    private ColorFilter customIconFilter;
    private ColorFilter defaultTextFilter;
    private ColorFilter customTextFilter;

    public BarModel(int barType) {
        this.barType = barType;
    }

    /**
     * Same type mapping as createBar but without init. themeId, sortOrder, iconSize, itemStyle and
     * expandWidth keep their field defaults, so expandWidth stays 0 and getExpandWidth falls back
     * to resources.
     */
    public static BarModel forType(int type) {
        BarModel result;

        switch (type) {
            case 6:
                result = new ComplexListModel();
                break;
            case 11:
                result = new GridModel();
                break;
            case 12:
                result = new ListBar();
                break;
            default:
                result = new ListBar(type);
                break;
        }

        return result;
    }

    /**
     * Same mapping as forType, followed by init, which needs the Context to read dimension
     * resources.
     */
    public static BarModel createBar(Context context, int barType) {
        BarModel result;

        switch (barType) {
            case 6:
                result = new ComplexListModel();
                break;
            case 11:
                result = new GridModel();
                break;
            case 12:
                result = new ListBar();
                break;
            default:
                result = new ListBar(barType);
                break;
        }

        result.init(context);

        return result;
    }

    public abstract ViewGroup getBarView();

    public abstract SidebarPanel createController(SidebarView sidebarView, SidebarService sidebarService);

    /**
     * Rebuilding also drops the cached filters, so getIconFilter and getTextFilter then build new
     * ones from the new theme. Any caller passing true forces this on every call.
     */
    public ThemeConfig getTheme(Context context, boolean refresh) {
        if (theme == null || refresh) {
            theme = new ThemeConfig(context, this);
            defaultIconFilter = null;
            customIconFilter = null;
            defaultTextFilter = null;
            customTextFilter = null;
        }

        return theme;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }

    /**
     * The supports* resets must run before the switch. For type 4 (flags 103, no sorting bit)
     * sortOrder is first forced to 0 and then set back to 1 below. For type 6 (flags 112) iconSize
     * becomes 1, itemStyle 0 and sortOrder 0.
     */
    private void init(Context context) {
        if (!supportsIconSize())
            iconSize = 1;

        if (!supportsText())
            itemStyle = 0;

        if (!supportsSorting())
            sortOrder = 0;

        switch (barType) {
            // Falls through to case 0, so type 4 also gets themeId 0.
            case 4:
                sortOrder = 1;
            case 0:
                themeId = 0;
                break;
            case 1:
                themeId = 0;
                break;
            case 2:
            case 7:
            case 8:
            case 9:
                themeId = 1;
                break;
            case 3:
            case 5:
                themeId = 0;
                break;
            case 6:
                themeId = 2;
                break;
            case 10:
                themeId = 0;
                break;
            case 12:
                themeId = 0;
                sortOrder = 0;
                break;
            default:
                break;
        }

        // Types 6 and 11 get the wider dimension, matching getExpandWidth and the two wide panels.
        if (barType == 6 || barType == 11) {
            expandWidth = context.getResources().getDimensionPixelSize(R.dimen.sidebar_big_expand_width);
        } else {
            expandWidth = context.getResources().getDimensionPixelSize(R.dimen.sidebar_expand_width);
        }
    }

    /**
     * Reads up to five '@'-separated fields in the order serializeConfig writes them: icon-default
     * flag, icon color, text color, text-default flag, label color. Missing trailing fields and
     * integers that fail to parse leave the old values. Boolean.parseBoolean never throws and
     * reads anything but "true" (ignoring case) as false. Example: "false@-65536" sets
     * useDefaultIconColor false and iconColor -65536 and leaves the other three. A null or empty
     * string changes nothing.
     */
    public void parseConfig(String configString) {
        if (!TextUtils.isEmpty(configString)) {
            String[] values = configString.split("@");
            if (values != null) {
                if (values.length > 0) {
                    try {
                        useDefaultIconColor = Boolean.parseBoolean(values[0]);
                    } catch (NumberFormatException e) {
                    }
                }
                if (values.length > 1) {
                    try {
                        iconColor = Integer.parseInt(values[1]);
                    } catch (NumberFormatException e) {
                    }
                }
                if (values.length > 2) {
                    try {
                        textColor = Integer.parseInt(values[2]);
                    } catch (NumberFormatException e) {
                    }
                }
                if (values.length > 3) {
                    try {
                        useDefaultTextColor = Boolean.parseBoolean(values[3]);
                    } catch (NumberFormatException e) {
                    }
                }
                if (values.length > 4) {
                    try {
                        labelColor = Integer.parseInt(values[4]);
                    } catch (NumberFormatException e) {
                    }
                }
            }
        }
    }

    /**
     * Example: the field defaults give "true@-1@-1@true@-1", which parseConfig reads back to the
     * same values.
     */
    public String serializeConfig() {
        StringBuilder builder = new StringBuilder();
        builder.append(Boolean.toString(useDefaultIconColor)).append("@")
                .append(iconColor).append("@")
                .append(textColor).append("@")
                .append(Boolean.toString(useDefaultTextColor)).append("@")
                .append(labelColor);
        return builder.toString();
    }

    // Bit set of the settings this bar type supports, tested by the supports* methods.
    private int getFlags() {
        // Bits: 1 text, 2 icon size, 4 search box, 8 sorting, 0x10 scrollable, 0x20 theme, 0x40
        // width, 0x80 custom color. Example: 226 = 0x80 + 0x40 + 0x20 + 2, so type 1 supports
        // custom color, width, theme and icon size only. Type 11 and unlisted types get 0 and
        // support nothing.
        int result;
        switch (barType) {
            case 0:
                result = 127;
                break;
            case 1:
                result = 226;
                break;
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
                result = 111;
                break;
            case 4:
                result = 103;
                break;
            case 6:
                result = 112;
                break;
            case 10:
            case 12:
                result = 239;
                break;
            default:
                result = 0;
                break;
        }

        return result;
    }

    public boolean supportsText() {
        return (getFlags() & 1) != 0;
    }

    public boolean supportsIconSize() {
        return (getFlags() & 2) != 0;
    }

    public boolean supportsSearchBox() {
        return (getFlags() & 4) != 0;
    }

    public boolean supportsSorting() {
        return (getFlags() & 8) != 0;
    }

    public boolean supportsTheme() {
        return (getFlags() & 0x20) != 0;
    }

    public boolean supportsScrollable() {
        return (getFlags() & 0x10) != 0;
    }

    public void setGestureHeightBasisPoints(int basisPoints) {
        this.gestureHeight = basisPoints;
    }

    public boolean supportsWidth() {
        return (getFlags() & 0x40) != 0;
    }

    public boolean supportsCustomColor() {
        return (getFlags() & 0x80) != 0;
    }

    /**
     * Picks the source by type: launcher apps for 4; helper-built lists for 5, 7, 8 and 9; and the
     * database rows for this groupId for 0-3, 6, 10 and 12. The result is sorted with sortOrder,
     * then swapped in through addItems, which refreshes the widget and extension flags.
     */
    public void loadItems(Context context) {
        SidebarDatabase db = SidebarDatabase.getInstance(context);

        ArrayList<SidebarAction> items = null;
        switch (barType) {
            case 4:
                try {
                    items = SidebarHelper.getLauncherApps(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                    items = new ArrayList<SidebarAction>();
                }
                // Sorted by label here and again below with sortOrder. init sets sortOrder 1 for
                // type 4, so both sorts use labels unless sortOrder was changed later.
                sortItems(context, items, 1);
                break;
            case 5:
                items = SidebarHelper.getEmptyList(context);
                break;

            case 7:
                items = SidebarHelper.getStarredContacts(context);
                break;

            case 8:
                items = SidebarHelper.getFrequentContacts(context);
                break;

            case 9:
                items = SidebarHelper.getRecentCommunications(context);
                break;

            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 10:
            case 12:
                items = db.getActionsByBar(groupId);
                break;

            default:
                break;
        }

        // Type 11 and unlisted types leave items null here, so the current items are kept.
        if (items != null) {
            sortItems(context, items, sortOrder);
            // Locks the model while replacing the list. sortItems and applySort lock the list
            // object instead.
            synchronized (this) {
                this.items.clear();
                addItems(items);
            }
        }
    }

    /**
     * Resorts the live list in place, for example after sortOrder changes. The flags need no
     * refresh because the set of items is the same.
     */
    public void applySort(Context context) {
        sortItems(context, items, sortOrder);
    }

    /**
     * Rebuilds components and both flags from scratch on every call, so removed items don't leave
     * stale entries. An item with action id 28 is cast to DashClockAction.
     */
    private void refreshFlags() {
        components.clear();
        hasExtensions = false;
        hasWidgets = false;
        for (SidebarAction item : items) {
            if (item.getActionId() == 22) {
                hasWidgets = true;
            }
            if (item.getActionId() == 28) {
                components.add(((DashClockAction) item).getComponentName());
                hasExtensions = true;
            }
        }
    }

    /**
     * Appends without removing duplicates. A DashClock action added twice puts its component into
     * components twice.
     */
    public void addItems(ArrayList<SidebarAction> items) {
        this.items.addAll(items);
        refreshFlags();
    }

    public void addItem(SidebarAction item) {
        items.add(item);
        refreshFlags();
    }

    public void setItems(ArrayList<SidebarAction> items) {
        this.items.clear();
        this.items.addAll(items);
        refreshFlags();
    }

    /**
     * Only groupId counts, so bars of different types with the same groupId are equal, and two
     * bars both at -1 are equal too.
     */
    @Override
    public boolean equals(Object model) {
        return (model instanceof BarModel)
                && ((BarModel) model).groupId == this.groupId;
    }

    /**
     * Copies layout, animation and config fields. It does not copy barType, groupId, items,
     * position, offsetX, locked, the default-color flags or the color fields; the colors come only
     * from reparsing the copied configString.
     */
    public void copyFrom(BarModel model) {
        this.animation = model.animation;
        this.animDuration = model.animDuration;
        this.maxItems = model.maxItems;
        this.sortOrder = model.sortOrder;
        this.title = model.title;
        this.index = model.index;
        this.orientation = model.orientation;
        this.searchBoxState = model.searchBoxState;
        this.iconSize = model.iconSize;
        this.barState = model.barState;
        this.itemStyle = model.itemStyle;
        this.themeId = model.themeId;
        this.alpha = model.alpha;
        this.showLabels = model.showLabels;
        this.expandWidth = model.expandWidth;
        this.configString = model.configString;
        this.gestureHeight = model.gestureHeight;
        this.positionY = model.positionY;
        this.orientation = model.orientation;

        // With a null or empty configString the color fields keep their old values. Clearing theme
        // makes the next getTheme rebuild it, which also clears the cached filters.
        parseConfig(configString);
        theme = null;
    }

    public ArrayList<ComponentName> getComponents() {
        return components;
    }

    public boolean hasWidgets() {
        return hasWidgets;
    }

    public boolean hasExtensions() {
        return hasExtensions;
    }

    /**
     * Same types that init gives themeId 1.
     */
    public boolean isContactBar() {
        return barType == 2
                || barType == 7
                || barType == 8
                || barType == 9;
    }

    public int getAnimation() {
        return animation;
    }

    public int getAnimDuration() {
        return animDuration;
    }

    /**
     * Sorts in place while holding the list's own lock: sortOrder 0 uses OrderComparator, any
     * other value LabelComparator. Any exception thrown during the sort is swallowed, and a null
     * list is ignored.
     */
    public static void sortItems(Context context, ArrayList<SidebarAction> items,
                                 int sortOrder) {
        if (items != null) {
            synchronized (items) {
                try {
                    if (sortOrder == 0) {
                        Collections.sort(items, new SidebarAction.OrderComparator());
                    } else {
                        Collections.sort(items, new SidebarAction.LabelComparator(context));
                    }
                } catch (Throwable t) {
                }
            }
        }
    }

    public String getConfigString() {
        return configString;
    }

    public abstract String getTitle(Context context);

    /**
     * Only re-runs the panel's slide animation setup; it does nothing before createController.
     */
    public void refreshView() {
        if (controller != null) {
            controller.initSlideAnimation();
        }
    }

    public void setAnimDuration(int duration) {
        this.animDuration = duration;
    }

    public void setPositionY(int px, int screenHeight) {
        this.positionY = SidebarHelper
                .toBasisPoints(px, screenHeight);
    }

    public void setGestureHeight(int px, int screenHeight) {
        this.gestureHeight = SidebarHelper.toBasisPoints(px,
                screenHeight);
    }

    /**
     * A nonzero stored width wins. With 0, types 6 and 11 use the big dimension capped at 9/10 of
     * the system display width, and other types use the normal dimension. Example: a 1080 px wide
     * display caps it at 1080 * 9 / 10 = 972 px.
     */
    public int getExpandWidth(Context context) {
        if (expandWidth == 0) {
            if (barType == 6
                    || barType == 11) {

                return Math.min(
                        context.getResources().getDimensionPixelSize(R.dimen.sidebar_big_expand_width),
                        Resources.getSystem().getDisplayMetrics().widthPixels * 9 / 10);
            } else {
                return context.getResources().getDimensionPixelSize(R.dimen.sidebar_expand_width);
            }
        } else {
            return expandWidth;
        }
    }

    public int getGestureHeight(int screenHeight) {
        return SidebarHelper.fromBasisPoints((float) gestureHeight, screenHeight);
    }

    public int getIconSize(Context context) {
        int size;

        // With itemStyle 0 the icon size setting is ignored and one fixed size is used.
        if (itemStyle == 0) {
            size = context.getResources().getDimensionPixelSize(R.dimen.bar_icon_size_with_text_inside);
        } else {
            // Values outside 0-2 fall back to the medium size.
            switch (iconSize) {
                case 0:
                    size = context.getResources().getDimensionPixelSize(R.dimen.icon_small);
                    break;
                case 1:
                    size = context.getResources().getDimensionPixelSize(R.dimen.icon_medium);
                    break;
                case 2:
                    size = context.getResources().getDimensionPixelSize(R.dimen.icon_large);
                    break;

                default:
                    size = context.getResources().getDimensionPixelSize(R.dimen.icon_medium);
                    break;
            }
        }

        return size;
    }

    public void setSettingsApplied(boolean applied) {
        this.settingsApplied = applied;
    }

    public int getPositionY(int screenHeight) {
        return SidebarHelper.fromBasisPoints((float) positionY, screenHeight);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getLabelColor(Context context) {
        ThemeConfig theme = getTheme(context, false);
        int labelColor;

        // The theme's textColor2 is used when useDefaultTextColor is set or labelColor is -1;
        // otherwise the stored labelColor is used.
        if (useDefaultTextColor) {
            labelColor = theme.textColor2;
        } else {
            if (this.labelColor == -1) {
                labelColor = theme.textColor2;
            } else {
                labelColor = this.labelColor;
            }
        }

        return labelColor;
    }

    /**
     * Each filter is built on first use and then kept until the theme is rebuilt. MULTIPLY tints
     * the icon by the chosen color.
     */
    public ColorFilter getIconFilter(Context context) {
        ThemeConfig theme = getTheme(context, false);
        ColorFilter filter;
        // iconColor -1 falls back to the theme color even when the default is off. A cached custom
        // filter keeps its color until the theme is rebuilt, so changing iconColor alone does not
        // change the filter returned.
        if (useDefaultIconColor || iconColor == -1) {
            if (defaultIconFilter == null) {
                defaultIconFilter = new PorterDuffColorFilter(theme.icColorFilter,
                        PorterDuff.Mode.MULTIPLY);
            }
            filter = defaultIconFilter;
        } else {
            if (customIconFilter == null) {
                customIconFilter = new PorterDuffColorFilter(iconColor,
                        PorterDuff.Mode.MULTIPLY);
            }
            filter = customIconFilter;
        }

        return filter;
    }

    /**
     * Same caching as getIconFilter. The branch depends on useDefaultIconColor and textColor. The
     * default filter uses the theme's icColorFilterDeactive, and the custom filter uses textColor.
     */
    public ColorFilter getTextFilter(Context context) {
        ThemeConfig theme = getTheme(context, false);
        ColorFilter filter;
        if (useDefaultIconColor || textColor == -1) {
            if (defaultTextFilter == null) {
                defaultTextFilter = new PorterDuffColorFilter(theme.icColorFilterDeactive,
                        PorterDuff.Mode.MULTIPLY);
            }
            filter = defaultTextFilter;
        } else {
            if (customTextFilter == null) {
                customTextFilter = new PorterDuffColorFilter(textColor,
                        PorterDuff.Mode.MULTIPLY);
            }
            filter = customTextFilter;
        }

        return filter;
    }
}
