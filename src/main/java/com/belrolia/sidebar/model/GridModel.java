/*
 * Bar type 11, showing its items through a SideBarDrawer. The inner controller inflates the grid
 * layout and reads the screen width in initViews. Each show reapplies the background, creates the
 * drawer once, shows this bar in it and slides in. onComplete then updates the drawer's add hint
 * for the service's active bar before sliding out. getBarView and getMenuView expose the
 * controller's view and drawer.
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
import com.belrolia.sidebar.view.SideBarDrawer;
import com.belrolia.sidebar.view.SidebarView;

public class GridModel extends BarModel {

    public GridModel() {
        super(11);
    }

    @Override
    public ViewGroup getBarView() {
        // Needs createController to have run first; while controller is null this throws
        // NullPointerException.
        return controller.contentView;
    }

    @Override
    public SidebarPanel createController(SidebarView sidebarView, SidebarService sidebarService) {
        // Created on the first call and returned on every later call.
        if (controller == null) {
            controller = new GridController(sidebarView, this, sidebarService);
        }
        return controller;
    }

    @Override
    public String getTitle(Context context) {
        String title = "";
        if (!TextUtils.isEmpty(this.title)) {
            title = this.title;
        } else {
            title = context.getString(R.string.bar_grid);
        }
        return title;
    }

    class GridController extends SidebarPanel {

        private FrameLayout container;
        private int screenWidth;
        public SideBarDrawer gridView;

        public GridController(SidebarView sidebarView, BarModel bar,
                             SidebarService service) {
            super(sidebarView, bar, service);
        }

        private void bindGrid(BarModel bar) {
            // The drawer is made on the first show and reused afterward; each show passes it the
            // current bar again.
            if (gridView == null) {
                gridView = new SideBarDrawer(context, sidebarView);
            }
            gridView.show(bar);
        }

        private void updateGrid(BarModel bar) {
            // Uses gridView directly, so onComplete needs an earlier onShow to have created it.
            gridView.showAddHint(bar);
        }

        @Override
        public void onComplete() {
            updateGrid(service.activeBar);
            slideOut();
        }

        @Override
        public int getPanelWidth() {
            // Computed once and cached. With expandWidth 0 or less it uses the big dimension
            // capped at 9/10 of the screen width read in initViews. Example: 1080 px allows at
            // most 972 px.
            if (panelWidth == 0) {
                this.panelWidth = GridModel.this.expandWidth <= 0
                        ? Math.min(context.getResources()
                        .getDimensionPixelSize(R.dimen.sidebar_big_expand_width), screenWidth * 9 / 10)
                        : GridModel.this.expandWidth;
            }
            return panelWidth;
        }

        @Override
        public int getDirection() {
            // orientation 0 gives 1, and any other value gives -1.
            return GridModel.this.orientation == 0 ? 1 : -1;
        }

        @Override
        void initViews() {
            contentView = (ViewGroup) inflater.inflate(R.layout.layout_gridbar,
                    null);
            container = (FrameLayout) contentView.findViewById(R.id.grid_bar);

            final Display display = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            screenWidth = outMetrics.widthPixels;
        }

        @Override
        public void onShow() {
            super.onShow();
            applyBackground();
            bindGrid(bar);
            slideIn();
        }

        @Override
        public SideBarDrawer getMenuView() {
            return gridView;
        }
    }
}
