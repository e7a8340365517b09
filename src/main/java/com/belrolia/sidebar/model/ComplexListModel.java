/*
 * Bar type 6, showing its items in a ListView filled by SidebarAdapter. The inner controller
 * inflates the layout and reads the screen width in initViews. On show, it rebinds a fresh adapter
 * only when the service's active bar is a different bar, then slides in. onComplete reloads icons
 * asynchronously and slides out, and setState refreshes the list only for its own bar. getBarView
 * returns null for this type.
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

public class ComplexListModel extends BarModel {

    public ComplexListModel() {
        super(6);
    }

    @Override
    public ViewGroup getBarView() {
        return null;
    }

    @Override
    public SidebarPanel createController(SidebarView sidebarView, SidebarService sidebarService) {
        // Created on the first call and returned on every later call, so the panel and its adapter
        // are kept.
        if (controller == null) {
            controller = new ComplexListController(sidebarView, this, sidebarService);
        }
        return controller;
    }

    @Override
    public String getTitle(Context context) {
        String title = "";
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        } else {
            title = context.getString(R.string.bar_complex_list);
        }
        return title;
    }

    class ComplexListController extends SidebarPanel {

        private ListView listView;
        private SidebarAdapter adapter;
        private int screenWidth;

        public ComplexListController(SidebarView sidebarView, BarModel bar,
                                     SidebarService service) {
            super(sidebarView, bar, service);
        }

        /**
         * Clears the old adapter and reapplies the background, which rebuilds the theme. It then
         * marks this bar active in the service and binds a new adapter that sends clicks and long
         * clicks to the sidebar view.
         */
        private void showItems(BarModel bar) {
            this.listView.setAdapter(null);
            applyBackground();
            service.activeBar = bar;
            adapter = new SidebarAdapter(sidebarView, bar);
            adapter.setClickListener(sidebarView);
            adapter.setLongClickListener(sidebarView);
            listView.setAdapter(adapter);
        }

        @Override
        public void onComplete() {
            // Releases and reloads icons before sliding out. This is skipped until showItems has
            // made an adapter.
            if (adapter != null) {
                adapter.releaseIcons();
                adapter.loadIconsAsync(listView);
            }
            slideOut();
        }

        @Override
        public void setState(BarModel bar) {
            // Refreshes only when the given bar is the one this controller shows.
            if (adapter != null && bar == this.bar) {
                adapter.notifyDataSetChanged();
                adapter.loadIconsAsync(listView);
            }
        }

        @Override
        public int getPanelWidth() {
            // Computed once and cached in panelWidth. With expandWidth 0 or less it uses the big
            // dimension capped at 9/10 of the screen width from initViews, so initViews must run
            // first. Example: 720 px allows at most 648 px.
            if (panelWidth == 0) {
                this.panelWidth = ComplexListModel.this.expandWidth <= 0
                        ? Math.min(context.getResources()
                        .getDimensionPixelSize(R.dimen.sidebar_big_expand_width), screenWidth * 9 / 10)
                        : ComplexListModel.this.expandWidth;
            }
            return panelWidth;
        }

        @Override
        public int getDirection() {
            // orientation 0 gives 1, and any other value gives -1.
            return ComplexListModel.this.orientation == 0 ? 1 : -1;
        }

        @Override
        void initViews() {
            contentView = (ViewGroup) inflater.inflate(R.layout.layout_complexbar,
                    null);
            listView = (ListView) contentView.findViewById(R.id.complex_list_bar);

            final Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        }

        @Override
        public void onDataSetChanged() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void applyBackground() {
            super.applyBackground();
            // Passing true rebuilds the theme on every call, which also clears the bar's cached
            // color filters.
            ThemeConfig theme = bar.getTheme(context, true);
            listView.setBackgroundResource(theme.bgList);
            listView.setDivider(context.getResources().getDrawable(theme.bgListDivider));
        }

        @Override
        public void onShow() {
            super.onShow();
            // Skipped when this bar is already active, so reopening keeps the existing adapter and
            // its icons.
            if (service.activeBar != bar) {
                showItems(bar);
            }
            slideIn();
        }
    }
}
