/*
 * Feeds a ViewPager with pages of sidebar actions laid out as fixed-width slots, in one row or two
 * depending on the folder settings. computePages works out how many slots fit across the container
 * and how many pages the item list needs. instantiateItem builds a fresh Page whose type comes
 * from the first item, and every page binds its slots to the shared items list starting at
 * position * itemsPerPage. Click and long-click listeners are copied onto slot views when those
 * views are created, so they must be set before pages are instantiated. replaceItems swaps the
 * list contents in place, and refreshPage rebinds a page that is already shown.
 */
package com.belrolia.sidebar.model.action.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.model.action.CalendarEventAction;
import com.belrolia.sidebar.model.action.MmsConversationAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.util.ColorUtils;
import com.belrolia.sidebar.util.SidebarHelper;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Pager controller for SpecialAction pages
 */
public class ActionPagerAdapter extends PagerAdapter {

    protected final Context context;
    /**
     * This is the caller's own list, not a copy, because the reference is stored directly;
     * replaceItems clears and refills this same object, so the caller sees those changes as well.
     */
    protected final ArrayList<SidebarAction> items;
    /**
     * Pixel width available to one page; dividing it by itemWidth gives the number of columns.
     */
    protected final int containerWidth;
    protected final BarModel bar;
    /**
     * True only when settings were passed and report isShowIcons; it doubles the slots per page
     * and selects the two-row layouts.
     */
    private final boolean multiRow;
    private final LayoutInflater inflater;
    /**
     * Pixel sizes read once from dimension resources: itemWidth is the width of every slot, and
     * iconSize is the square bounds given to text-page icons.
     */
    private final int itemWidth, iconSize;

    /**
     * Both listeners are copied onto each slot view when that view is created, not when a setter
     * is called, so views built before a setter call keep the earlier listener or none.
     */
    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;
    /**
     * Slots on one page: columns, or twice that in multi-row mode; it is also the stride between
     * pages in the items list.
     */
    protected int itemsPerPage;

    /**
     * Returned by getCount; computePages keeps it in step with the size of items.
     */
    protected int pageCount = 0;

    /**
     * Slots per row; the two-row layouts use it to fill each row separately.
     */
    private int columns;

    /**
     * Stays null when no settings were passed; TextPage then falls back to the theme text colour.
     */
    private FolderAction settings;

    public ActionPagerAdapter(Context context, ArrayList<SidebarAction> items,
            BarModel bar, int containerWidth, FolderAction settings) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.bar = bar;
        this.containerWidth = containerWidth;
        // Both dimensions are resolved before computePages runs, since it divides by itemWidth.
        itemWidth = context.getResources().getDimensionPixelSize(
                R.dimen.width_special_action);
        iconSize = context.getResources().getDimensionPixelSize(
                R.dimen.icon_small);

        // Configs
        if (settings != null) {
            this.settings = settings;
            multiRow = settings.isShowIcons();
        } else
            multiRow = false;

        // computePages is overridable and is called during construction, so an override may read
        // only fields assigned above; the fields of a subclass are not initialised yet at this
        // point.
        computePages();
    }

    /**
     * The first item alone decides the page type for every page, so a list that mixes kinds is
     * drawn entirely in the first item's layout. An empty or null list gives a TextPage.
     */
    Page createPage(int position) {
        Page result = null;

        if (items == null || items.size() == 0) {
            result = new TextPage(position);
        } else {
            SidebarAction item = items.get(0);

            // Recent apps are shown as icons only
            if (item.getActionId() == 88888) {
                result = new AppIconPage(position);
            } else {
                // Conversations and calendar events share one layout with a heading, a body and a
                // relative time.
                if (item instanceof MmsConversationAction
                        || item instanceof CalendarEventAction)
                    result = new MessagePage(position);
                else
                    result = new TextPage(position);
            }
        }

        return result;
    }

    /**
     * Must run after items, itemWidth and multiRow are set, and again whenever the item count
     * changes, because getCount returns the cached pageCount.
     */
    protected void computePages() {
        /**
         * Calculate in pages
         */
        columns = containerWidth / itemWidth;

        if (multiRow) {
            itemsPerPage = columns * 2;
        } else {
            itemsPerPage = columns;
        }

        // Rounds up. Example: containerWidth 720 and itemWidth 160 give 4 columns, because integer
        // division drops leftover pixels; multi-row makes that 8 slots, and 19 items need 19 / 8 =
        // 2 full pages plus 1 for the remaining 3, so pageCount is 3.
        pageCount = (items.size() / itemsPerPage)
                + ((items.size() % itemsPerPage) == 0 ? 0 : 1);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Finds the page root by the string position tag that BasePage sets, then reaches its Page
     * through the R.id.tag keyed tag and renders it again. Nothing happens when that position is
     * not currently attached to the pager.
     */
    public void refreshPage(ViewPager pager, int currentPosition) {
        View page = pager.findViewWithTag(Integer.toString(currentPosition));

        if (page != null) {
            ((Page) page.getTag(R.id.tag)).render();
        }
    }

    /**
     * The contents are swapped in place under a lock on the list, and pageCount is recomputed
     * before the pager is notified so getCount already reflects the new size. newItems must be a
     * different list from items, because clearing first would leave nothing to copy back.
     */
    public void replaceItems(ArrayList<SidebarAction> newItems) {
        synchronized (items) {
            items.clear();
            items.addAll(newItems);
            computePages();
        }

        // Under PagerAdapter's default getItemPosition, pages already instantiated are kept rather
        // than rebuilt, so their content changes only through refreshPage or when the pager
        // recreates them.
        notifyDataSetChanged();
    }

    // The main view layout
    abstract class BasePage implements Page {
        /**
         * Inflated anew by each render call; getView hands it to the pager.
         */
        LinearLayout root;
        /**
         * Page index; the first item shown on this page is items[position * itemsPerPage].
         */
        int position;

        /**
         * render runs from this constructor, before any subclass field initialisers. Subclass
         * caches such as icons and holders must therefore have no initialisers, because those
         * would run afterwards and reset the caches to null.
         */
        public BasePage(int position) {
            this.position = position;
            // Do the rendering
            render();

            // The plain string tag lets refreshPage find this root with findViewWithTag, and the
            // keyed tag leads back from the view to this Page object.
            if (root != null) {
                root.setTag(Integer.toString(position));
                root.setTag(R.id.tag, this);
            }
        }

        @Override
        public LinearLayout getView() {
            return root;
        }
    }

    // Page showing app icons only, in one or two rows
    class AppIconPage extends BasePage {

        /**
         * Created on the first render and reused afterwards; index i matches slot i of the page,
         * with the top row first and then the bottom row.
         */
        ArrayList<ImageView> icons;

        public AppIconPage(int position) {
            super(position);
        }

        @Override
        public void render() {
            // Create the page container
            if (multiRow) {
                // Multirow layout
                root = (LinearLayout) inflater.inflate(
                        R.layout.action_special_page_multirow, null);

                // Create two rows for placing icons
                for (int i = 0; i <= 1; i++) {
                    // Create the row
                    LinearLayout row = (LinearLayout) inflater.inflate(
                            R.layout.action_special_page_row, null);
                    // Add the row to the root layout
                    root.addView(row);
                }

                // Create the icons
                if (icons == null) {
                    // Top-row icons take indexes 0 to columns-1 and bottom-row icons take columns
                    // to 2*columns-1, which covers the 2*columns slots of a multi-row page.
                    icons = new ArrayList<ImageView>();
                    // Crate icons for top row
                    for (int i = 0; i < columns; i++) {
                        ImageView icon = (ImageView) LayoutInflater
                                .from(context).inflate(
                                        R.layout.item_recent_app_only, null);
                        // Every slot is itemWidth wide, so exactly columns of them fit across
                        // containerWidth.
                        LinearLayout.LayoutParams itemParams = createItemParams();
                        itemParams.gravity = Gravity.CENTER;
                        icon.setLayoutParams(itemParams);
                        // Add click listeners to them
                        icon.setOnClickListener(clickListener);
                        icon.setOnLongClickListener(longClickListener);

                        // Add the icon to the top row
                        ((LinearLayout) root.getChildAt(0)).addView(icon);

                        // Add it to the list
                        icons.add(icon);
                    }
                    // Crate icons for bottom row
                    for (int i = 0; i < columns; i++) {
                        ImageView icon = (ImageView) LayoutInflater
                                .from(context).inflate(
                                        R.layout.item_recent_app_only, null);
                        LinearLayout.LayoutParams itemParams = createItemParams();
                        itemParams.gravity = Gravity.CENTER;
                        icon.setLayoutParams(itemParams);
                        // Add click listeners to them
                        icon.setOnClickListener(clickListener);
                        icon.setOnLongClickListener(longClickListener);

                        // Add the icon to the bottom row
                        ((LinearLayout) root.getChildAt(1)).addView(icon);

                        // Add it to the list
                        icons.add(icon);
                    }
                }
            } else {
                // Single row layout
                root = (LinearLayout) inflater.inflate(
                        R.layout.action_special_page, null);
                // Create the icons
                if (icons == null) {
                    icons = new ArrayList<ImageView>();
                    // In single-row mode itemsPerPage equals columns, so this loop creates one
                    // icon per column.
                    for (int i = 0; i < itemsPerPage; i++) {
                        ImageView icon = (ImageView) LayoutInflater
                                .from(context).inflate(
                                        R.layout.item_recent_app_only, null);
                        LinearLayout.LayoutParams itemParams = createItemParams();
                        itemParams.gravity = Gravity.CENTER;
                        icon.setLayoutParams(itemParams);
                        // Add click listeners to them
                        icon.setOnClickListener(clickListener);
                        icon.setOnLongClickListener(longClickListener);

                        // Add the icon to the container
                        root.addView(icon);

                        // Add it to the list
                        icons.add(icon);
                    }
                }
            }

            // Put icons inside containers
            int itemsSize = items.size();

            // Determine the icon filters
            ColorFilter iconFilter = null;
            // Without a bar both filters stay null, and null is what createDrawable then receives.
            ColorFilter textFilter = null;
            if (bar != null) {
                iconFilter = bar.getIconFilter(context);
                textFilter = bar.getTextFilter(context);
            }

            for (int i = 0; i < itemsPerPage; i++) {
                ImageView icon = icons.get(i);
                // Example: on page 2 with 8 slots, slot 3 shows items[2 * 8 + 3], which is
                // items[19].
                int actualIndex = position * itemsPerPage + i;

                // Only the last page can have slots past the end of the list.
                if (actualIndex < itemsSize) {
                    // Add the icons from our items
                    SidebarAction item = items.get(actualIndex);
                    Drawable icIcon = item.createDrawable(context, iconFilter,
                            textFilter);
                    // When the action supplies no drawable, the theme's default app icon is used,
                    // and reading that theme goes through the bar.
                    if (icIcon == null)
                        icon.setImageResource(bar.getTheme(context, false).icDefaultApp);
                    else
                        icon.setImageDrawable(icIcon);
                    // The shared listeners receive this view, and its tag carries the action it
                    // shows.
                    icon.setTag(item);
                    icon.setVisibility(View.VISIBLE);
                } else {
                    // Clear unused columns
                    icon.setImageResource(0);
                    // INVISIBLE rather than GONE keeps the empty slot's width, so the filled slots
                    // stay in their columns.
                    icon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // Page showing message and calendar event items
    class MessagePage extends BasePage {

        public MessagePage(int position) {
            super(position);
        }

        /**
         * Made once with one holder per slot, and always placed in a single row even when multiRow
         * is set.
         */
        private ArrayList<MessageHolder> holders;

        @SuppressLint("InflateParams")
        @Override
        public void render() {
            // Create the page container
            // Single row layout
            root = (LinearLayout) inflater.inflate(
                    R.layout.action_special_page, null);
            if (holders == null) {
                holders = new ArrayList<MessageHolder>();
                // Each holder inflates its own item view, so creating it also fixes that view's
                // listeners and theme colours.
                for (int i = 0; i < itemsPerPage; i++) {
                    MessageHolder h = new MessageHolder();
                    root.addView(h.root);

                    // Add to the list
                    holders.add(h);
                }
            }

            // Put items inside containers
            int itemsSize = items.size();

            /*
             * Loop for all the columns of the pager
             */
            for (int i = 0; i < itemsPerPage; i++) {
                MessageHolder holder = holders.get(i);
                int actualIndex = position * itemsPerPage + i;

                if (actualIndex < itemsSize) {
                    // Bind the item
                    SidebarAction item = items.get(actualIndex);
                    if (item instanceof MmsConversationAction) {
                        MmsConversationAction mmsC = (MmsConversationAction) item;

                        holder.addressView.setText(mmsC.getLabel(context));
                        holder.bodyView.setText(mmsC.getAddress());
                        // A minimum resolution of 60000 ms makes the smallest unit one minute, so
                        // a time 30 seconds ago reads as zero minutes rather than seconds, and one
                        // 90 seconds ago reads as one minute.
                        holder.timeView.setText(DateUtils
                                .getRelativeTimeSpanString(mmsC.getLastContacted(),
                                        Calendar.getInstance()
                                                .getTimeInMillis(), 60000));
                    } else if (item instanceof CalendarEventAction) {
                        // An event start can lie in the future, which DateUtils renders as a time
                        // still to come rather than one already past.
                        CalendarEventAction mmsC = (CalendarEventAction) item;

                        holder.addressView.setText(mmsC.getTitle());
                        holder.bodyView.setText(mmsC.getDescription());
                        holder.timeView.setText(DateUtils
                                .getRelativeTimeSpanString(
                                        mmsC.getStartMillis(), Calendar
                                                .getInstance()
                                                .getTimeInMillis(), 60000));
                    }

                    // Set the action item
                    holder.root.setTag(item);
                    holder.root.setVisibility(View.VISIBLE);
                } else {
                    // Clear unused columns
                    holder.addressView.setText("");
                    holder.bodyView.setText("");
                    holder.timeView.setText("");
                    holder.root.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Holds the views of one message item
        class MessageHolder {
            public LinearLayout root;
            public TextView addressView;
            public TextView bodyView;
            public TextView timeView;

            /**
             * Each holder gets its own item_message view, sized by createItemParams and given the
             * listeners current at creation. Colours come from the bar, so a non-null bar is
             * required.
             */
            @SuppressLint("InflateParams")
            public MessageHolder() {
                root = (LinearLayout) inflater.inflate(R.layout.item_message,
                        null);
                addressView = (TextView) root.findViewById(R.id.address);
                bodyView = (TextView) root.findViewById(R.id.body);
                timeView = (TextView) root.findViewById(R.id.time);

                LinearLayout.LayoutParams itemParams = createItemParams();
                itemParams.gravity = Gravity.CENTER;
                root.setLayoutParams(itemParams);
                // Add click listeners to them
                root.setOnClickListener(clickListener);
                root.setOnLongClickListener(longClickListener);

                // Set the text color according to bar
                ThemeConfig config = bar.getTheme(context, false);
                addressView.setTextColor(config.textColor1);
                bodyView.setTextColor(config.textColor2);
                timeView.setTextColor(config.textColor2);
            }
        }
    }

    // Page showing actions as labelled icons, in one or two rows
    class TextPage extends BasePage {
        public TextPage(int position) {
            super(position);
        }

        /**
         * Follows the same ordering as AppIconPage.icons: top row first in multi-row mode, then
         * the bottom row.
         */
        private ArrayList<TextHolder> holders;

        @SuppressLint("InflateParams")
        @Override
        public void render() {
            // Create the page container
            if (multiRow) {
                // Multirow layout
                root = (LinearLayout) inflater.inflate(
                        R.layout.action_special_page_multirow, null);

                // Create two rows for placing icons
                for (int i = 0; i <= 1; i++) {
                    // Create the row
                    LinearLayout row = (LinearLayout) inflater.inflate(
                            R.layout.action_special_page_row, null);
                    // Add the row to the root layout
                    root.addView(row);
                }

                // Create the icons
                if (holders == null) {
                    holders = new ArrayList<TextPage.TextHolder>();
                    // Crate icons for top row
                    for (int i = 0; i < columns; i++) {
                        TextHolder holder = new TextHolder();

                        // Add the icon to the top row
                        ((LinearLayout) root.getChildAt(0))
                                .addView(holder.textView);
                        // Add it to the list
                        holders.add(holder);
                    }
                    // Crate icons for bottom row
                    for (int i = 0; i < columns; i++) {
                        TextHolder holder = new TextHolder();

                        // Add the icon to the bottom row
                        ((LinearLayout) root.getChildAt(1))
                                .addView(holder.textView);

                        // Add it to the list
                        holders.add(holder);
                    }
                }
            } else {
                // Single row layout
                root = (LinearLayout) inflater.inflate(
                        R.layout.action_special_page, null);
                if (holders == null) {
                    holders = new ArrayList<TextHolder>();
                    for (int i = 0; i < itemsPerPage; i++) {
                        TextHolder h = new TextHolder();
                        root.addView(h.textView);

                        // Add to the list
                        holders.add(h);
                    }
                }
            }

            // Create the items
            // Put icons inside containers
            int itemsSize = items.size();
            // Text pages require a bar. Its config supplies the colours, the icon options and
            // the default icon.
            ThemeConfig tConfig = bar.getTheme(context, false);

            // Logs once per render with the bar's title, then once for each bound item with its
            // label.
            SidebarHelper.logMessage(this, "render: %s ",
                    bar.getTitle(context));

            /*
             * Loop for all the columns of the pager
             */
            for (int i = 0; i < itemsPerPage; i++) {
                TextHolder holder = holders.get(i);
                // Example: on page 1 with 4 slots, items 4 to 7 are bound; if only 6 items exist,
                // slots 2 and 3 are cleared.
                int actualIndex = position * itemsPerPage + i;

                // A non-zero settings.getMaxCount() is applied directly as the text colour;
                // without settings, or when it is zero, the theme's textColor2 is used.
                if (actualIndex < itemsSize) {
                    // Bind the item
                    SidebarAction item = items.get(actualIndex);

                    // Text color
                    if (settings != null && settings.getMaxCount() != 0)
                        holder.textView.setTextColor(settings.getMaxCount());
                    else
                        holder.textView.setTextColor(tConfig.textColor2);

                    // Text
                    holder.textView.setText(item.getLabel(context));
                    SidebarHelper.logMessage(this, "  icon: %s ",
                            item.getLabel(context));

                    Drawable icon = item.createDrawable(context,
                            bar.getIconFilter(context),
                            bar.getTextFilter(context));
                    // Without a drawable, the theme's default contact icon is shown at its
                    // intrinsic size instead.
                    if (icon != null) {
                        // Hidden actions get a style chosen by the bar options
                        if (item.isHidden()) {
                            // Bit 1 of options gives a line icon, otherwise bit 4 gives a gray
                            // icon, and with neither bit set the drawable is kept; options 5 takes
                            // the line branch because bit 1 is tested first.
                            if ((tConfig.options & 1) != 0)
                                icon = ColorUtils.toLineIcon(icon, bar.getIconSize(context));
                            else if ((tConfig.options & 4) != 0)
                                icon = ColorUtils.toGrayIcon(icon, bar.getIconSize(context));
                        }

                        // setCompoundDrawables draws a drawable at its own bounds, so the bounds
                        // are set first to an iconSize square; the icon sits above the text.
                        icon.setBounds(0, 0, iconSize, iconSize);
                        holder.textView.setCompoundDrawables(null, icon, null,
                                null);
                    } else
                        holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                bar.getTheme(context, false).icDefaultContact,
                                0, 0);

                    // Set the action item
                    holder.textView.setTag(item);
                    holder.textView.setVisibility(View.VISIBLE);
                } else {
                    // Clear unused columns
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(0,
                            0, 0, 0);
                    // All four compound drawables and the text are cleared, so a slot reused by a
                    // later render shows nothing of its last item.
                    holder.textView.setText("");
                    holder.textView.setVisibility(View.INVISIBLE);
                }
            }
        }

        // Holds the text view of one action item
        class TextHolder {
            /**
             * One view per slot that carries both the label and, as its top compound drawable, the
             * icon.
             */
            public TextView textView;

            @SuppressLint("InflateParams")
            public TextHolder() {
                textView = (TextView) inflater.inflate(
                        R.layout.action_special_item_text, null);

                LinearLayout.LayoutParams itemParams = createItemParams();
                itemParams.gravity = Gravity.CENTER;
                textView.setLayoutParams(itemParams);
                // Add click listeners to them
                textView.setOnClickListener(clickListener);
                textView.setOnLongClickListener(longClickListener);
            }
        }
    }

    /**
     * Width is itemWidth and height is the height_special_action dimension truncated to an int.
     * The slot views of all three page types take their params from here, so an override changes
     * every slot.
     */
    @SuppressWarnings("deprecation")
    protected LinearLayout.LayoutParams createItemParams() {
        return new LinearLayout.LayoutParams(itemWidth, (int) context
                .getResources().getDimension(R.dimen.height_special_action));
    }

    /**
     * Removes the page root that instantiateItem returned as the key object.
     */
    @Override
    public void destroyItem(View container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * A new Page, with new views, is built every time the pager asks for a position, and the
     * adapter itself caches no page objects. The root is inserted at index 0 of the pager and
     * returned as the key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Page page = createPage(position);
        LinearLayout vw = page.getView();
        if (vw != null) {
            vw.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewPager) container).addView(vw, 0);
        }
        return vw;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Keys are the root views themselves, so identity comparison is enough.
        return view == obj;
    }

}
