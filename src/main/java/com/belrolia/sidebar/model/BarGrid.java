/*
 * Defines a bar whose content is an app drawer view instead of a list. GridBarHelper creates its
 * DrawerBarView on the first opening and forwards both opening events to it. Opening passes this
 * bar, while opened passes whichever bar the service has selected. Expand width and alignment
 * follow the same rules as the complex list bar.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.DrawerBarView;
import com.belrolia.sidebar.view.SidebarView;

public class BarGrid extends Bar {

    public BarGrid() {
        // Default type 11, which BarTheme.getThemeResId gives the app-drawer style when no
        // explicit theme is chosen.
        super(11);
    }

    public BarGrid(int type) {
        super(type);
    }

    @Override
    public ViewGroup getViewSideBar() {
        // Reads the helper's view, so getBarHelper and the helper's registerView must have run
        // first.
        return mBarHelper.mViewBar;
    }

    @Override
    public AbsBarHelper getBarHelper(SidebarView mSidebarView,
                                     SidebarService mService) {
        if (mBarHelper == null)
            mBarHelper = new GridBarHelper(mSidebarView, this, mService);
        return mBarHelper;
    }

    @Override
    public String getLabel(Context context) {
        return !TextUtils.isEmpty(mName) ? mName : context
                .getString(R.string.bar_grid);
    }

    class GridBarHelper extends AbsBarHelper {
        private FrameLayout gridBar;
        /**
         * Created lazily in onAppDrawerOpening and kept for the helper's lifetime.
         */
        public DrawerBarView mDrawer;
        private int mMaxX;

        public GridBarHelper(SidebarView sidebarView, Bar bar,
                             SidebarService mService) {
            super(sidebarView, bar, mService);
        }

        @Override
        public void onContentOpening() {
            super.onContentOpening();
            // Rethemes on every opening, unlike the list bars, which retheme only when the
            // selection changes.
            applyTheme();
            onAppDrawerOpening(mBar);
            onPostContentOpening();
        }

        @Override
        public void onContentOpened() {
            // Uses the service's selected bar rather than mBar, and needs onContentOpening to have
            // created mDrawer first.
            onAppDrawerOpened(mService.mBarSelect);
            onPostContentOpened();
        }

        @Override
        public int getExplandWidth() {
            if (mExpandWidth == 0) {
                // Same caching and sizing as the complex list bar: a positive stored width wins;
                // otherwise min(dimension, 90% of screen width).
                mExpandWidth = BarGrid.this.mWidth <= 0 ? Math.min(mContext
                        .getResources().getDimensionPixelSize(
                                R.dimen.sidebar_big_expand_width), mMaxX * 9 / 10)
                        : BarGrid.this.mWidth;
            }
            return mExpandWidth;
        }

        @Override
        public int getAlign() {
            // Position 0 gives 1; anything else gives -1.
            return BarGrid.this.mBarPosition == 0 ? 1 : -1;
        }

        @Override
        void registerView() {
            mViewBar = (ViewGroup) mInflater.inflate(R.layout.layout_gridbar,
                    null);
            gridBar = (FrameLayout) mViewBar.findViewById(R.id.grid_bar);

            Display display = ((WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();

            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            mMaxX = metrics.widthPixels;
        }

        private void onAppDrawerOpening(Bar bar) {
            if (mDrawer == null) {
                mDrawer = new DrawerBarView(mContext, mSideBarView);
            }
            mDrawer.onAppDrawerOpening(bar);
        }

        private void onAppDrawerOpened(Bar bar) {
            mDrawer.onAppDrawerOpened(bar);
        }

        public DrawerBarView getAppDrawer() {
            return mDrawer;
        }

        @Override
        public DrawerBarView getDrawerBarView() {
            return getAppDrawer();
        }
    }
}
