/*
 * Defines a bar whose content is one ListView of the bar's items, driven by the inner
 * ComplexBarHelper. getBarHelper creates that helper once per bar and then reuses it. The helper
 * inflates its layout and records the screen width in registerView. On opening it builds a fresh
 * SidebarAdapter only when the service's selected bar is a different bar, and refresh calls do
 * nothing until that adapter exists.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.SidebarAdapter;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SidebarView;

public class BarComplexList extends Bar {

    /**
     * Default type 6, which BarTheme.getTypeSupport maps to TYPE_SPECIAL.
     */
    public BarComplexList() {
        super(6);
    }

    public BarComplexList(int type) {
        super(type);
    }

    @Override
    public ViewGroup getViewSideBar() {
        return null;
    }

    @Override
    public AbsBarHelper getBarHelper(SidebarView mSidebarView,
                                     SidebarService mService) {
        // Lazily created and cached, so every later call returns the same helper even if other
        // views or another service are passed.
        if (mBarHelper == null)
            mBarHelper = new ComplexBarHelper(mSidebarView, this, mService);
        return mBarHelper;
    }

    @Override
    public String getLabel(Context context) {
        // A non-empty custom name wins; a null or empty name falls back to the built-in label.
        return !TextUtils.isEmpty(mName) ? mName : context
                .getString(R.string.bar_complex_list);
    }

    class ComplexBarHelper extends AbsBarHelper {
        private ListView complexListBar;
        private SidebarAdapter mAdapter;
        /**
         * Screen width in pixels, set in registerView; getExplandWidth caps the default width at
         * 90% of it.
         */
        private int mMaxX;

        public ComplexBarHelper(SidebarView sidebarView, Bar bar,
                                SidebarService mService) {
            super(sidebarView, bar, mService);
        }

        void registerView() {
            mViewBar = (ViewGroup) mInflater.inflate(
                    R.layout.layout_complexbar, null);
            complexListBar = (ListView) mViewBar
                    .findViewById(R.id.complex_list_bar);

            Display display = ((WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            mMaxX = metrics.widthPixels;
        }

        @Override
        public void applyTheme() {
            super.applyTheme();
            BarTheme theme = mBar.getBarTheme(mContext, true);
            complexListBar.setBackgroundResource(theme.bgListId);
            complexListBar
                    .setDivider(mContext.getResources().getDrawable(
                            theme.bgListDividerId));
        }

        @Override
        public void onUpdateViewIfNeed(Bar bar) {
            // Ignores updates for other bars and any call made before the first opening has
            // created the adapter.
            if (mAdapter != null && bar == mBar) {
                mAdapter.notifyDataSetChanged();
                mAdapter.loadIconAsync(complexListBar);
            }
        }

        @Override
        public void onDashClockUpdated() {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onContentOpening() {
            super.onContentOpening();
            // Reopening the bar that is already selected keeps the existing adapter instead of
            // rebuilding it.
            if (mService.mBarSelect != mBar) {
                showSelectedBar(mBar);
            }
            onPostContentOpening();
        }

        private void showSelectedBar(Bar bar) {
            // Detaches the old adapter first, then rethemes and marks this bar selected before the
            // new adapter is attached.
            complexListBar.setAdapter(null);
            applyTheme();
            mService.mBarSelect = bar;

            mAdapter = new SidebarAdapter(mSideBarView, bar);
            mAdapter.setOnClickListener(mSideBarView);
            mAdapter.setOnLongClickListener(mSideBarView);

            complexListBar.setAdapter(mAdapter);
        }

        @Override
        public void onContentOpened() {
            if (mAdapter != null) {
                mAdapter.onPostViewRender();
                mAdapter.loadIconAsync(complexListBar);
            }
            onPostContentOpened();
        }

        @Override
        public int getExplandWidth() {
            if (mExpandWidth == 0) {
                // Cached after the first non-zero result. A stored width above 0 wins; otherwise
                // the smaller of the dimension and 90% of screen width is used, e.g. a 1080 px
                // screen gives min(dimen, 972). If registerView has not run, mMaxX is 0, the
                // result is 0 and it is recomputed on the next call.
                mExpandWidth = BarComplexList.this.mWidth <= 0 ? Math.min(mContext
                        .getResources().getDimensionPixelSize(
                                R.dimen.sidebar_big_expand_width), mMaxX * 9 / 10)
                        : BarComplexList.this.mWidth;
            }
            return mExpandWidth;
        }

        @Override
        public int getAlign() {
            // Position 0 yields 1; any other position yields -1.
            return BarComplexList.this.mBarPosition == 0 ? 1 : -1;
        }
    }

}
