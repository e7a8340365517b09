/*
 * Pairs the sidebar view and the gesture view that show one bar as windows of the service. The
 * constructor inflates both views, gives each the bar and then attaches each one to the window
 * manager together with the other view. Bar changes and saved or restored state are passed to both
 * views through different calls, depending on whether a bar is switched, shown again or only
 * reassigned.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.GestureView;
import com.belrolia.sidebar.view.SidebarView;

public class SidebarWindow {

    private BarModel bar;
    private SidebarView sidebarView;
    private GestureView gestureView;
    private final Context context;
    private final SidebarService service;
    private final WindowManager windowManager;

    /**
     * SidebarWindow constructor. Create sidebar view and gesture view.
     *
     * @param bar
     *            initialized bar
     */
    public SidebarWindow(SidebarService service, BarModel bar) {
        this.service = service;
        // The service itself serves as the Context for inflation and system services.
        this.context = service;
        this.bar = bar;
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sidebarView = (SidebarView) inflater.inflate(
                R.layout.sidebar_layout_new, null);
        // Both views receive the bar before initViews attaches them.
        this.sidebarView.setBar(bar);
        this.gestureView = (GestureView) inflater.inflate(
                R.layout.sidebar_gesture_view, null);
        this.gestureView.setBar(bar);
        initViews();
    }

    public BarModel getBar() {
        return bar;
    }

    public void onBarActivated(long barId) {
        // Opens the sidebar only when the id matches this window's bar group; other ids are
        // ignored.
        if (bar.groupId == barId) {
            sidebarView.openBar(true);
        }
    }

    public void restoreState(Bundle bundle) {
        gestureView.onBarUpdate(bundle);
        sidebarView.onBarUpdated(bundle);
    }

    /**
     * Only reassigns the bar, with no activation or redraw as in changeBar and updateBar, and it
     * tolerates null views.
     */
    public void setBar(BarModel bar) {
        this.bar = bar;
        if (sidebarView != null) {
            sidebarView.setBar(bar);
        }
        if (gestureView != null) {
            gestureView.setBar(bar);
        }
    }

    /**
     * The new view is not attached here; initViews attaches both views again.
     */
    public void setGestureView(GestureView gestureView) {
        this.gestureView = gestureView;
    }

    public void setSidebarView(SidebarView view) {
        this.sidebarView = view;
    }

    /**
     * Adds top padding for the status bar unless it is hidden.
     *
     * @param hiddenStatus
     */
    public void setStatusBarPadding(boolean hiddenStatus) {
        // With a visible status bar the content is pushed down by status_bar_height; otherwise the
        // padding is reset to zero.
        if (!hiddenStatus) {
            final int statusBarHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.status_bar_height);
            sidebarView.setPadding(0, statusBarHeight, 0, 0);
        } else {
            sidebarView.setPadding(0, 0, 0, 0);
        }
    }

    public SidebarView getSidebarView() {
        return sidebarView;
    }

    public void setActiveBar(long barId) {
        gestureView.setSettingActiveBar(barId);
    }

    /**
     * The same bundle goes to both views, the sidebar first and then the gesture view.
     */
    public void saveState(Bundle bundle) {
        // send command to sidebar view
        sidebarView.onCommand(bundle);

        // send command to gesture view
        gestureView.onCommand(bundle);
    }

    public void changeBar(BarModel bar) {
        this.bar = bar;

        // activate bar on sidebar
        sidebarView.activateBar(bar);

        // change gesture bar
        gestureView.swapBar(bar);
    }

    public GestureView getGestureView() {
        return gestureView;
    }

    /**
     * Restore gesture state
     *
     * @param bundle
     */
    public void restoreGestureState(Bundle bundle) {
        this.gestureView.onCommand(bundle);
    }

    public void updateBar(BarModel bar) {
        // The bar is stored even when a view is missing, and in that case neither view is updated.
        this.bar = bar;

        if (sidebarView != null && gestureView != null) {
            // show bar on sidebar
            sidebarView.showBar(bar);

            // replace current gesture bar
            gestureView.replaceBar(bar);
        }
    }

    public void initViews() {
        // Each view receives the service, the window manager and the other view.
        sidebarView.attach(service, windowManager, this.gestureView);
        gestureView.attach(service, windowManager, this.sidebarView);
    }
}
