/*
 * Drives one sidebar panel's open and close cycle on a SidebarView for a SidebarService. The
 * constructor has a subclass build the panel in registerView and attaches it to the sidebar's
 * content container. The open and close callbacks then move the panel, show or hide the whole
 * sidebar, and swap the sidebar's numeric state flags in a fixed sequence. Opening adds 4 and
 * clears 16, opened swaps 4 for 8, and closed clears 8 and 4 and adds 16. mBar.mBarPosition picks
 * the side: 0 is the left edge and any other value is the right edge.
 */
package com.belrolia.sidebar.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.belrolia.sidebar.interfaces.BarHelper;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.DrawerBarView;
import com.belrolia.sidebar.view.SidebarView;

import java.util.Iterator;

public abstract class AbsBarHelper implements BarHelper {
    public static long DURATION_TIME = 200;
    public SidebarService mService;
    public Context mContext;
    public LayoutInflater mInflater;
    /**
     * Shared sidebar view: its visibility, state flags, content container, popup and lifecycle
     * task list are all changed from here.
     */
    public SidebarView mSideBarView;
    public ViewGroup mViewBar;
    protected int mExpandWidth;
    public TranslateAnimation out;
    private TranslateAnimation in;
    public Bar mBar;

    /**
     * Order matters: registerView must assign mViewBar before it is added to mViewcontent. The
     * animation is built last because it reads mBar. registerView runs before any subclass field
     * initializers, so it can rely only on the fields set above it.
     */
    public AbsBarHelper(SidebarView sideBar, Bar bar, SidebarService service) {
        mSideBarView = sideBar;
        mContext = sideBar.getContext();
        mService = service;
        mInflater = LayoutInflater.from(mContext);
        mBar = bar;
        registerView();
        mSideBarView.mViewcontent.addView(mViewBar);
        createtranslateAnimationOut();
    }

    /**
     * Builds the close animation, which slides the panel by its own full width toward its edge: to
     * -1 for the left bar and +1 for the right bar. It is built once here and not rebuilt when
     * onUpdateViewIfNeed swaps mBar.
     */
    public void createtranslateAnimationOut() {
        if (mBar.mBarPosition == 0) {
            out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    -1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            out.setDuration(DURATION_TIME);
        } else {
            out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                    1, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0);
            out.setDuration(DURATION_TIME);
        }
    }

    /**
     * Slide-in that starts percent of the panel width off screen and ends in place. Duration
     * scales with the distance, so percent 0.5 gives 200 * 0.5 = 100 ms, and percent 0 gives a
     * zero-length animation.
     */
    public TranslateAnimation getTranslateTionIn(float percent) {
        TranslateAnimation in;
        if (mBar.mBarPosition == 0) {
            in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1 * percent,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
        } else {
            in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, percent,
                    TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
        }
        in.setDuration((long) (DURATION_TIME * Math.abs(percent)));
        return in;
    }

    /**
     * Slide between two fractions of the panel's own width, with a fixed 200 ms duration.
     */
    public TranslateAnimation getTranslateTionInText(float begin, float to) {
        TranslateAnimation in;
        if (mBar.mBarPosition == 0) {
            in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1 * begin,
                    TranslateAnimation.RELATIVE_TO_SELF, to, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
        } else {
            in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, begin,
                    TranslateAnimation.RELATIVE_TO_SELF, to, TranslateAnimation.ABSOLUTE, 0,
                    TranslateAnimation.ABSOLUTE, 0);
        }
        in.setDuration(200);
        return in;
    }

    @Override
    public void toggleFolder(int groupdPos) {
    }

    /**
     * The menu key is handled the same way as back.
     */
    @Override
    public void onMenuKeyPressed() {
        mSideBarView.onBackKeyPressed();
    }

    @Override
    public void onDashClockUpdated() {
    }

    public abstract int getExplandWidth();

    public abstract int getAlign();

    abstract void registerView();

    /**
     * Sizes the panel to the expanded width and pins it to its edge, then applies the themed
     * background. It expects mViewBar to already have FrameLayout params, as it does once it is
     * inside its container. mutate() lets the alpha change apply to this drawable only, not to
     * other users of the same resource.
     */
    protected void applyTheme() {
        FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mViewBar.getLayoutParams();
        layout.width = getExplandWidth();
        layout.gravity = (mBar.mBarPosition == 0) ? Gravity.LEFT : Gravity.RIGHT;
        mViewBar.setLayoutParams(layout);

        BarTheme theme = mBar.getBarTheme(mContext, true);
        Drawable bg = mContext.getResources()
                .getDrawable(
                        (mBar.mBarPosition == 0) ? theme.bgContentLeftId : theme.bgContentRightId)
                .mutate();
        bg.setAlpha(mBar.mOpacity);
        mViewBar.setBackgroundDrawable(bg);
    }

    /**
     * Only swaps the config; subclasses that need to redraw for the new Bar do it themselves.
     */
    @Override
    public void onUpdateViewIfNeed(Bar newConfig) {
        mBar = newConfig;
    }

    @Override
    public void onContentOpening() {
        show();
    }

    public void startAnimationOpen(float percent) {
        mViewBar.startAnimation(getTranslateTionIn(percent));
    }

    public void startAnimationOpenXtoX(float begin, float to) {
        mViewBar.startAnimation(getTranslateTionInText(begin, to));
    }

    public void startAnimationClose() {
        mViewBar.startAnimation(out);
    }

    protected class DashClockBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.belrolia.dashclock.action.EXTENSIONS_CHANGED".equals(intent.getAction())) {
                onDashClockUpdated();
            }
        }

        public void register(Context context) {
            try {
                context.registerReceiver(this,
                        new IntentFilter("com.belrolia.dashclock.action.EXTENSIONS_CHANGED"));
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Starts an open: it parks the panel fully off screen at -expandWidth * align, makes the
     * sidebar visible, then moves the state from 16 to 4. For example, width 300 and align 1 give
     * a delta of -300.
     */
    void onPostContentOpening() {
        onOpening();
        setContentViewTranslation(-getExplandWidth() * getAlign());
        show();
        mSideBarView.clearState(16);
        mSideBarView.addState(4);
    }

    private void onOpening() {
        if (mBar.hasAppWidget()) {
        }

        // With DashClock, it starts listening for extension changes and asks SidebarService to
        // refresh the bar's DashClock components.
        if (mBar.hasDashClock()) {
            mSideBarView.listenerDashClock();
            Intent updateExtensionsIntent = new Intent(mContext, SidebarService.class);
            updateExtensionsIntent.setAction("com.belrolia.dashclock.action.UPDATE_EXTENSIONS");
            updateExtensionsIntent.putExtra("com.belrolia.dashclock.extra.UPDATE_REASON", 3);
            updateExtensionsIntent.putExtra("com.belrolia.dashclock.extra.COMPONENT_NAMES",
                    mBar.getDashClockComponents());
            mContext.startService(updateExtensionsIntent);
        }
    }

    /**
     * Finishes an open: the panel returns to offset 0 and the state moves from 4 to 8.
     */
    void onPostContentOpened() {
        setContentViewTranslation(0);
        mSideBarView.clearState(4);
        mSideBarView.addState(8);
    }

    /**
     * Closing dismisses any open popup, notifies and drops every registered lifecycle task, parks
     * the panel off screen, hides the sidebar and sets state 16.
     */
    @Override
    public void onContentClosed() {
        if (mSideBarView.mMorePopup != null && mSideBarView.mMorePopup.isShowing()) {
            mSideBarView.mMorePopup.dismiss();
            mSideBarView.mMorePopup = null;
        }

        // Dispose Task
        synchronized (mSideBarView.mOnBarLifeCycle) {
            Iterator<OnBarLifecycle> it = mSideBarView.mOnBarLifeCycle.iterator();
            while (it.hasNext()) {
                OnBarLifecycle task = it.next();
                task.onClosing();
            }
            mSideBarView.mOnBarLifeCycle.clear();
        }

        setContentViewTranslation(-getExplandWidth() * getAlign());
        hide();
        mSideBarView.clearState(8);
        mSideBarView.clearState(4);
        mSideBarView.addState(16);
    }

    /**
     * The left bar's offset is stored on the sidebar view and applied when it redraws. The right
     * bar moves its own view through nineoldandroids' ViewHelper.
     */
    public void setContentViewTranslation(int delta) {
        if (mBar.mBarPosition == 0) {
            mSideBarView.mDelta = delta;
            mSideBarView.redrawView();
        } else {
            ViewHelper.setTranslationX(mViewBar, delta);
        }
    }

    public void show() {
        mSideBarView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mSideBarView.setVisibility(View.GONE);
    }

    /**
     * Returns null here; callers must handle that unless a subclass overrides it.
     */
    public DrawerBarView getDrawerBarView() {
        return null;
    }
}
