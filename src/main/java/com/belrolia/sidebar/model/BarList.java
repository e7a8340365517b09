/*
 * Defines the list-style bar: a title bar with a menu button, an optional search field, and an
 * ExpandableListView in which folder actions form expandable groups. BarListHelper wires the views
 * and listeners in registerView. On each opening it rebuilds the ExpendableSidebarAdapter only
 * when the service's selected bar changes and restores each folder's saved expand state. It then
 * clears the search text, which resets the filter through the TextWatcher. applyTheme pulls colors
 * and drawables from the bar's BarTheme and also refreshes the title.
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
import com.belrolia.sidebar.adapter.ExpendableSidebarAdapter;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SidebarView;

public class BarList extends Bar {

    public BarList(int type) {
        super(type);
    }

    public BarList() {
        // Default type 12, which getLabel treats as the simple list.
        super(12);
    }

    @Override
    public ViewGroup getViewSideBar() {
        return mBarHelper.mViewBar;
    }

    @Override
    public AbsBarHelper getBarHelper(SidebarView mSidebarView,
                                     SidebarService mService) {
        if (mBarHelper == null)
            mBarHelper = new BarListHelper(mSidebarView, this, mService);
        return mBarHelper;
    }

    @Override
    public String getLabel(Context context) {
        // This local shadows the field, which is therefore read as this.mName.
        String mName;
        // Order of choice: the custom name, then the simple-list string for type 12, then
        // bar_entries[mType]. For example, type 3 reads the fourth entry, and a type outside the
        // array throws ArrayIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(this.mName)) {
            mName = this.mName;
        } else if (mType == 12) {
            mName = context.getString(R.string.bar_simple_list);
        } else {
            String[] name = context.getResources().getStringArray(
                    R.array.bar_entries);
            mName = name[mType];
        }

        return mName;
    }

    class BarListHelper extends AbsBarHelper {
        public TextView title;
        public EditText search;
        public ImageView actionClearSearch;
        public ExpandableListView expandableList;
        public View emptyProgress;
        public View titleBar;
        public View searchBar;
        public TextView emptyText;
        public ImageView actionMenu;
        private ExpendableSidebarAdapter mAdapter;
        private int mExpandWidthIconPadding;

        public BarListHelper(SidebarView view, Bar bar,
                             SidebarService mService) {
            super(view, bar, mService);
        }

        /**
         * Does nothing until the first opening has created the adapter; Filter.filter runs the
         * filtering asynchronously.
         */
        protected void onFilterAdapter(CharSequence s) {
            if (mAdapter != null)
                mAdapter.getFilter().filter(s);
        }

        void registerView() {
            mViewBar = (ViewGroup) mInflater.inflate(R.layout.layout_listbar,
                    null);

            titleBar = mViewBar.findViewById(R.id.view_title_bar);
            title = (TextView) mViewBar.findViewById(R.id.title);
            actionMenu = (ImageView) mViewBar.findViewById(R.id.action_menu);

            searchBar = mViewBar.findViewById(R.id.view_search_bar);
            search = (EditText) mViewBar.findViewById(R.id.search_item);
            actionClearSearch = (ImageView) mViewBar
                    .findViewById(R.id.action_clear_search);
            emptyText = (TextView) mViewBar.findViewById(R.id.empty_text);
            emptyProgress = mViewBar.findViewById(R.id.empty_progress);
            expandableList = (ExpandableListView) mViewBar
                    .findViewById(R.id.expandable_list);
            // The empty view is shown in place of the list whenever the adapter has no items.
            expandableList
                    .setEmptyView(mViewBar.findViewById(R.id.empty));
            expandableList.setTextFilterEnabled(true);

            actionClearSearch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing the text fires the TextWatcher, which resets the filter and hides
                    // this button.
                    search.setText("");
                }
            });
            // Hidden at the start because the search field starts empty.
            actionClearSearch.setVisibility(View.GONE);
            actionMenu.setOnClickListener(mSideBarView);

            emptyText.setOnClickListener(mSideBarView);

            search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Filters on every keystroke and shows the clear button only while there is
                    // text.
                    onFilterAdapter(s);
                    actionClearSearch
                            .setVisibility(TextUtils.isEmpty(s) ? View.GONE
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

            // Padding that getExplandWidth adds to the icon size when mItemStyle is non-zero.
            mExpandWidthIconPadding = mContext.getResources()
                    .getDimensionPixelSize(
                            R.dimen.sidebar_expand_width_icon_padding);
        }

        @Override
        public void toggleFolder(int groupPos) {
            if (expandableList.isGroupExpanded(groupPos))
                expandableList.collapseGroup(groupPos);
            else
                expandableList.expandGroup(groupPos);
        }

        @Override
        public void onMenuKeyPressed() {
            mSideBarView.onOpenMenu(actionMenu);
        }

        @Override
        public void onUpdateViewIfNeed(Bar bar) {
            // Besides refreshing, re-checks the search bar, because the row count may have crossed
            // the 20-row threshold.
            if (mAdapter != null && bar == mBar) {
                mAdapter.notifyDataSetChanged();
                mAdapter.loadIconAsync(expandableList);
                showBarViewOption(mService.mBarSelect);
            }
        }

        @Override
        public void onContentOpening() {
            super.onContentOpening();
            // The adapter is rebuilt only when another bar was selected; reopening the same bar
            // keeps it.
            if (mService.mBarSelect != mBar) {
                applyTheme();

                // onClosed is sent for the previously selected bar, if there is one.
                if (mService.mBarSelect != null)
                    mSideBarView.onClosed(mService.mBarSelect);

                // Claims the selection before building the adapter, so the check above skips the
                // rebuild on the next opening.
                mService.mBarSelect = mBar;

                mAdapter = new ExpendableSidebarAdapter(mSideBarView, mBar);
                mAdapter.setOnClickListener(mSideBarView);
                mAdapter.setOnLongClickListener(mSideBarView);

                expandableList.setAdapter(mAdapter);
                // Any error while restoring folders is printed and opening continues; folders
                // after the failing one keep the adapter's default state.
                try {
                    int size = mBar.mActions.size();
                    for (int i = 0; i < size; i++) {
                        Action action = mBar.mActions.get(i);
                        // folder actions restore their expanded state
                        if (action.getId() == 99999) {
                            // Uses the action's position i as its group index, so this relies on
                            // one group per action in mActions order; the cast relies on id 99999
                            // meaning a FolderAction.
                            if (((FolderAction) action).isExpand())
                                expandableList.expandGroup(i);
                            else
                                expandableList.collapseGroup(i);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                showBarViewOption(mService.mBarSelect);
            }

            // Runs on every opening, so each open starts unfiltered and, through the TextWatcher,
            // with the clear button hidden.
            search.setText("");

            onPostContentOpening();
        }

        protected void showBarViewOption(Bar bar) {
            if (bar != null) {
                // Shown only when search visibility is 0, item style is 0 and there are more than
                // 20 rows; e.g. 25 rows shows it and 20 hides it. getCount counts flat rows, so
                // children of expanded folders count too. A null bar leaves the visibility
                // unchanged.
                if (bar.mSearchVisibility == 0
                        && bar.mItemStyle == 0
                        && expandableList.getCount() > 20) {
                    searchBar.setVisibility(View.VISIBLE);
                } else {
                    searchBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onContentOpened() {
            // Both calls need the adapter made during opening; without it only the base post-open
            // step runs.
            if (mAdapter != null) {
                mAdapter.onPostViewRender();
                mAdapter.loadIconAsync(expandableList);
            }
            onPostContentOpened();
        }

        private void setTitle() {
            title.setVisibility(View.VISIBLE);

            String titleStr = mBar.getLabel(mContext);
            // Falls back to the app name when the bar's label is empty.
            if (TextUtils.isEmpty(titleStr)) {
                title.setText(R.string.app_name);
            } else {
                title.setText(titleStr);
            }

        }

        @Override
        protected void applyTheme() {
            super.applyTheme();
            BarTheme theme = mBar.getBarTheme(mContext, true);

            titleBar.setBackgroundResource(theme.bgTitleBarId);
            title.setTextColor(theme.textColorText1);
            actionMenu.setImageResource(theme.icTitleBarMenuId);

            // The field shows unless search visibility is 1 or item style is non-zero. This
            // differs from showBarViewOption, which needs visibility to be exactly 0 and more than
            // 20 rows.
            search.setVisibility(mBar.mSearchVisibility != 1
                    && mBar.mItemStyle == 0 ? View.VISIBLE
                    : View.GONE);
            search.setBackgroundResource(theme.bgSearchId);
            search.setTextColor(theme.textColorText1);
            search.setHintTextColor(theme.textColorText2);
            actionClearSearch.setImageResource(theme.icClearSearchId);

            emptyText.setTextColor(theme.textColorText1);

            expandableList.setBackgroundResource(theme.bgListId);
            expandableList
                    .setDivider(mContext.getResources().getDrawable(
                            theme.bgListDividerId));
            expandableList.setChildDivider(mContext.getResources().getDrawable(
                    theme.bgListDividerId));

            // The empty-list message switches string resource depending on mPurchaseRequest.
            emptyText
                    .setText(mBar.mPurchaseRequest ? R.string.bar_purchase_request
                            : R.string.empty_action);

            // Setting the title here means every retheme also refreshes it from the current label.
            setTitle();
        }

        @Override
        public int getExplandWidth() {
            // Recomputed on each call, not cached. With a non-zero item style on a bar whose type
            // is not 1, the width is icon size plus padding, e.g. 48 + 16 = 64 px. Otherwise it is
            // the stored width if above 0, else the standard dimension.
            if (mBar.mItemStyle != 0
                    && mBar.mType != 1) {
                mExpandWidth = mBar.getIconSize(mContext)
                        + mExpandWidthIconPadding;
            } else {
                mExpandWidth = mBar.mWidth <= 0 ? mContext.getResources()
                        .getDimensionPixelSize(R.dimen.sidebar_expand_width)
                        : mBar.mWidth;
            }
            return mExpandWidth;
        }

        @Override
        public int getAlign() {
            // Position 0 gives 1; anything else gives -1.
            return BarList.this.mBarPosition == 0 ? 1 : -1;
        }
    }
}
