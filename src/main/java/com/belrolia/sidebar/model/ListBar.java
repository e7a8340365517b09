/*
 * Defines a bar shown as an expandable, filterable list, together with a panel that inflates the
 * list layout, styles it from the bar's theme and keeps the service's active bar in step with what
 * is shown. createController builds the panel once and reuses it. When a different bar is shown,
 * the panel swaps in a new SidebarListAdapter, restores folder expansion and decides whether the
 * search bar appears. Typing in the search box filters the adapter, and onComplete refreshes items
 * and icons before the panel slides out.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.SidebarListAdapter;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SidebarView;

public class ListBar extends BarModel {

    /**
     * With no type given the bar is type 12, the one type whose fallback title comes from
     * bar_simple_list.
     */
    public ListBar() {
        super(12);
    }

    public ListBar(int barType) {
        super(barType);
    }

    @Override
    public ViewGroup getBarView() {
        // Works only once the controller exists and has set its content view; before
        // createController, controller is null and this throws.
        return controller.contentView;
    }

    @Override
    public SidebarPanel createController(SidebarView parent,
            SidebarService service) {
        // One panel per bar: later calls return the first panel even when a different parent or
        // service is passed.
        if (controller == null) {
            controller = new ListBarView(parent, this, service);
        }
        return controller;
    }

    @Override
    public String getTitle(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        // A custom title wins. Otherwise, for types other than 12, barType indexes bar_entries, so
        // it must be a valid index into that array.
        return barType == 12 ? context
                .getString(R.string.bar_simple_list) : context.getResources()
                .getStringArray(R.array.bar_entries)[barType];
    }

    class ListBarView extends SidebarPanel {

        /**
         * Null until the first onShow that switches the active bar; each method that touches it
         * checks for null first.
         */
        private SidebarListAdapter adapter;
        public ExpandableListView expandableList;
        public View emptyProgress;
        public View searchBar;
        public EditText searchInput;
        public View titleBar;
        public TextView titleView;
        public TextView emptyText;
        public ImageView actionMenu;
        public ImageView clearSearchButton;

        /**
         * Read in initViews and added to the icon size in getPanelWidth, so it counts as zero
         * until the views are built.
         */
        private int iconPadding;

        public ListBarView(SidebarView sidebarView, BarModel bar,
                SidebarService service) {
            super(sidebarView, bar, service);
        }

        /**
         * Shows the bar title, or the app name when the bar has none.
         */
        private void showTitle() {
            titleView.setVisibility(View.VISIBLE);
            String title = bar.getTitle(context);
            if (TextUtils.isEmpty(title)) {
                titleView.setText(R.string.app_name);
            } else {
                titleView.setText(title);
            }
        }

        @Override
        public int getPanelWidth() {
            // When labels are off, and the type is not 1, the panel is only as wide as one icon
            // plus padding. Otherwise a positive expandWidth wins over the default dimension. The
            // result is also stored in the panelWidth field.
            if (bar.itemStyle != 0
                    && bar.barType != 1) {
                panelWidth = bar.getIconSize(context) + iconPadding;
            } else {
                panelWidth = bar.expandWidth > 0 ? bar.expandWidth : context
                        .getResources().getDimensionPixelSize(
                        R.dimen.sidebar_expand_width);
            }
            return panelWidth;
        }

        @Override
        public int getDirection() {
            // Orientation 0 gives direction 1; any other orientation gives -1.
            return ListBar.this.orientation == 0 ? 1
                    : -1;
        }

        @Override
        public void onComplete() {
            // Items are refreshed before icons are reloaded so that icons load for the current
            // rows; the panel then slides away.
            if (adapter != null) {
                adapter.refreshItems();
                adapter.loadIcons(expandableList);
            }
            slideOut();
        }

        @Override
        public void onPositionChanged(int pos) {
            // Toggles the group at pos: tapping an expanded group collapses it, and tapping a
            // collapsed one expands it.
            if (expandableList.isGroupExpanded(pos)) {
                expandableList.collapseGroup(pos);
            } else {
                expandableList.expandGroup(pos);
            }
        }

        @Override
        public void setState(BarModel bar) {
            // Ignores updates for any other bar and updates made before an adapter exists. The
            // search bar is checked again because the row count may have changed.
            if (adapter != null && bar == this.bar) {
                adapter.notifyDataSetChanged();
                adapter.loadIcons(expandableList);
                updateSearchBarVisibility(service.activeBar);
            }
        }

        @Override
        void initViews() {
            // setup content view and attach child views
            contentView = (ViewGroup) inflater.inflate(
                    R.layout.layout_listbar, null);

            titleBar = contentView.findViewById(R.id.view_title_bar);
            titleView = (TextView) contentView.findViewById(R.id.title);
            actionMenu = (ImageView) contentView.findViewById(R.id.action_menu);
            searchBar = contentView.findViewById(R.id.view_search_bar);
            searchInput = (EditText) contentView
                    .findViewById(R.id.search_item);
            clearSearchButton = (ImageView) contentView
                    .findViewById(R.id.action_clear_search);
            emptyText = (TextView) contentView.findViewById(R.id.empty_text);
            emptyProgress = contentView.findViewById(R.id.empty_progress);
            expandableList = (ExpandableListView) contentView
                    .findViewById(R.id.expandable_list);
            // The empty view appears when the adapter has no rows; applyBackground sets its text.
            expandableList.setEmptyView(contentView.findViewById(R.id.empty));
            expandableList.setTextFilterEnabled(true);
            // Clearing the text fires the TextWatcher below, which resets the filter and hides
            // this button again.
            clearSearchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    searchInput.setText("");
                }
            });
            // Starts hidden because the input starts empty.
            clearSearchButton.setVisibility(View.GONE);
            actionMenu.setOnClickListener(sidebarView);
            emptyText.setOnClickListener(sidebarView);

            searchInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                        int before, int count) {
                    // Filters on every change, including the change to empty text, which shows all
                    // rows again.
                    filterList(s);
                    clearSearchButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                            : View.VISIBLE);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            iconPadding = context
                    .getResources()
                    .getDimensionPixelSize(
                            R.dimen.sidebar_expand_width_icon_padding);
        }

        @Override
        public void dismiss() {
            // Opens the sidebar menu anchored at the title bar's menu icon.
            sidebarView.showMenu(actionMenu);
        }

        @Override
        protected void applyBackground() {
            super.applyBackground();

            // Every color and drawable below comes from this theme; the views it styles must
            // already be found by initViews.
            ThemeConfig theme = bar.getTheme(context, true);

            // apply theme's view
            titleBar.setBackgroundResource(theme.bgTitleBar);
            titleView.setTextColor(theme.textColor1);
            actionMenu.setImageResource(theme.icTitleBarMenu);
            // This toggles only the input field. The surrounding searchBar is handled separately
            // in updateSearchBarVisibility.
            searchInput
                    .setVisibility(bar.searchBoxState != 1
                            && bar.itemStyle == 0 ? View.VISIBLE : View.GONE);
            searchInput.setBackgroundResource(theme.bgSearch);
            searchInput.setTextColor(theme.textColor1);
            searchInput.setHintTextColor(theme.textColor2);
            clearSearchButton.setImageResource(theme.icClearSearch);
            emptyText.setTextColor(theme.textColor1);
            expandableList.setBackgroundResource(theme.bgList);
            expandableList.setDivider(context.getResources().getDrawable(
                    theme.bgListDivider));
            expandableList.setChildDivider(context.getResources().getDrawable(
                    theme.bgListDivider));
            // A selected bar shows the purchase request in the empty view; any other bar shows the
            // empty-action text.
            emptyText
                    .setText(bar.selected ? R.string.bar_purchase_request
                            : R.string.empty_action);

            showTitle();
        }

        @Override
        public void onShow() {
            super.onShow();
            // The rebuild is skipped when this bar is already active, so reopening the same bar
            // keeps its adapter and expansion state.
            if (service.activeBar != this.bar) {
                applyBackground();

                // unregister current active extension
                if (adapter != null) {
                    // An existing adapter means an earlier bar was shown here; the extension
                    // receiver of the bar still recorded as active is released before activeBar is
                    // replaced.
                    sidebarView.unregisterExtensionReceiver(service.activeBar);
                }

                // switch to new bar
                service.activeBar = this.bar;
                adapter = new SidebarListAdapter(sidebarView, bar);
                adapter.setClickListener(sidebarView);
                adapter.setLongClickListener(sidebarView);
                // The adapter is set before the loop because groups can only be expanded once they
                // exist. Group i is taken to be entry i of bar.items.
                expandableList.setAdapter(adapter);
                try {
                    for (int i = 0, N = bar.items.size(); i < N; i++) {
                        SidebarAction action = bar.items.get(i);
                        // folders keep their own expanded state
                        if (action.getActionId() == 99999) {
                            FolderAction fa = (FolderAction) action;
                            if (fa.isShowLabel()) {
                                expandableList.expandGroup(i);
                            } else {
                                expandableList.collapseGroup(i);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                updateSearchBarVisibility(service.activeBar);
            }

            // Cleared on every show. The watcher then resets the filter, so a search never carries
            // over to the next opening.
            searchInput.setText("");
            slideIn();
        }

        protected void filterList(CharSequence s) {
            if (adapter != null) {
                adapter.getFilter().filter(s);
            }
        }

        /**
         * Shows the search bar only for plain lists with more than 20 entries.
         *
         * @param bar
         */
        protected void updateSearchBarVisibility(BarModel bar) {
            if (bar == null) {
                return;
            }
            // Any non-zero search box state or item style hides the whole search bar, whatever the
            // row count.
            if (bar.searchBoxState != 0 || bar.itemStyle != 0) {
                searchBar.setVisibility(View.GONE);
                return;
            }
            // getCount counts the rows the list holds now, so expanded folders add their children.
            // For example, 21 rows show the search bar and 20 hide it.
            if (expandableList.getCount() > 20) {
                searchBar.setVisibility(View.VISIBLE);
            } else {
                searchBar.setVisibility(View.GONE);
            }
        }
    }
}
