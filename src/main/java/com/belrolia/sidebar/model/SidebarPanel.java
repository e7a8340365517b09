/*
 * Base for a sliding sidebar panel. The constructor builds the content view through the subclass's
 * initViews and mounts it in the SidebarView. slideIn, slideOut and destroy then move it with
 * setOffset and toggle SidebarView state flags 4, 8 and 16. Bar orientation 0 places everything on
 * the left, and any other value on the right, for gravity, background, animations and offsets.
 * makeVisible and makeGone act on the whole SidebarView, not just this panel.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.nineoldandroids.view.ViewHelper;
import com.belrolia.sidebar.callback.Callback;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SideBarDrawer;
import com.belrolia.sidebar.view.SidebarView;

import java.util.Iterator;

public abstract class SidebarPanel implements Callback {
    /**
     * Static and read whenever an animation is built, so a change affects later animations in
     * every panel.
     */
    public static long animDuration = 200L;
    protected int panelWidth;
    public ViewGroup contentView;
    public TranslateAnimation slideAnimation;
    public SidebarView sidebarView;
    public Context context;
    public SidebarService service;
    public LayoutInflater inflater;
    public BarModel bar;

    /**
     * Order matters here. initViews must assign contentView before it is added to the sidebar's
     * content layout. initSlideAnimation reads bar, so bar is assigned first.
     */
    public SidebarPanel(SidebarView sidebarView, BarModel bar, SidebarService service) {
        this.sidebarView = sidebarView;
        this.context = sidebarView.getContext();
        this.service = service;
        this.inflater = LayoutInflater.from(context);
        this.bar = bar;
        this.initViews();
        this.sidebarView.contentLayout.addView(contentView);
        this.initSlideAnimation();
    }

    /**
     * Slides from ratio panel widths off the panel's edge back to rest; type 1 measures relative to
     * the view itself. Duration scales with |ratio|: with 200 ms and ratio = 0.5 it runs 100 ms.
     */
    public TranslateAnimation createSlideAnimation(float ratio) {
        TranslateAnimation animation;
        if (this.bar.orientation == 0) {
            // Example for orientation 0 and ratio 0.5: starts half its own width left of rest and
            // moves to 0; other orientations start on the right.
            animation = new TranslateAnimation(1, -1.0F * ratio, 1, 0, 0, 0, 0, 0);
        }
        else {
            animation = new TranslateAnimation(1, ratio, 1, 0, 0, 0, 0, 0);
        }
        animation.setDuration((long) (SidebarPanel.animDuration * Math.abs(ratio)));
        return animation;
    }

    public void onPositionChanged(int step) {
    }

    public void setState(BarModel bar) {
        this.bar = bar;
    }

    public void initSlideAnimation() {
        if (this.bar.orientation == 0) {
            // Type 1 is relative to self: this moves from rest to one full width off the left
            // edge, and other orientations leave to the right, always over the full duration.
            this.slideAnimation = new TranslateAnimation(1, 0, 1, -1.0F, 0, 0, 0, 0);
            this.slideAnimation.setDuration(SidebarPanel.animDuration);
        }
        else {
            this.slideAnimation = new TranslateAnimation(1, 0, 1, 1.0F, 0, 0, 0, 0);
            this.slideAnimation.setDuration(SidebarPanel.animDuration);
        }
    }

    public abstract int getPanelWidth();

    public abstract int getDirection();

    abstract void initViews();

    public void dismiss() {
        this.sidebarView.close();
    }

    public void onAttach() {
        // Attaching counts as completion and forwards straight to the Callback's onComplete.
        this.onComplete();
    }

    public void onDataSetChanged() {
    }

    public void onShow() {
        this.makeVisible();
    }

    protected void applyBackground() {
        // The cast requires FrameLayout.LayoutParams on contentView, otherwise it throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
        layoutParams.width = this.getPanelWidth();
        layoutParams.gravity = this.bar.orientation == 0 ? Gravity.LEFT : Gravity.RIGHT;
        this.contentView.setLayoutParams(layoutParams);
        ThemeConfig themeConfig = this.bar.getTheme(this.context, true);
        // mutate() gives this drawable its own state, so the alpha set next does not change other
        // users of the same resource.
        Drawable drawable = this.context.getResources().getDrawable(this.bar.orientation == 0 ? themeConfig.bgContentLeft : themeConfig.bgContentRight).mutate();
        drawable.setAlpha(this.bar.alpha);
        this.contentView.setBackgroundDrawable(drawable);
    }

    public void playSlideAnimation() {
        this.contentView.startAnimation(this.slideAnimation);
    }

    public void setOffset(int offset) {
        if (this.bar.orientation == 0) {
            // Orientation 0 moves the panel by storing the offset in SidebarView and recomputing
            // its width; the other orientation translates the content view instead.
            this.sidebarView.offset = offset;
            this.sidebarView.updateWidth();
        }
        else {
            ViewHelper.setTranslationX(this.contentView, offset);
        }
    }

    public void startSlide(float ratio) {
        this.contentView.startAnimation(this.createSlideAnimation(ratio));
    }

    /**
     * Only bars with extensions ask SidebarService to refresh them, passing the bar's component
     * names. The receiver is registered before the service is started.
     */
    private void sendUpdateIntent() {
        if (this.bar.hasWidgets()) {
        }

        if (this.bar.hasExtensions()) {
            this.sidebarView.registerExtensionReceiver();
            Intent intent = new Intent(context, SidebarService.class);
            intent.setAction("com.belrolia.dashclock.action.UPDATE_EXTENSIONS");
            intent.putExtra("com.belrolia.dashclock.extra.COMPONENT_NAMES", this.bar.getComponents());
            context.startService(intent);
        }

    }

    void slideIn() {
        this.sendUpdateIntent();
        // Example: width 300 with direction 1 gives offset -300, and with direction -1 gives 300.
        this.setOffset(-this.getPanelWidth() * this.getDirection());
        this.makeVisible();
        this.sidebarView.removeStateFlag(16);
        this.sidebarView.addStateFlag(4);
    }

    void slideOut() {
        // Offset 0 is the rest position, where createSlideAnimation also ends.
        this.setOffset(0);
        this.sidebarView.removeStateFlag(4);
        this.sidebarView.addStateFlag(8);
    }

    public void destroy() {
        // Holding the list's monitor makes notify-then-clear one step for other code that
        // synchronizes on it; each callback gets onDone before the list is emptied.
        synchronized (sidebarView.actionItems) {
            Iterator<ActionCallback> iterator = sidebarView.actionItems.iterator();
            while (iterator.hasNext()) {
                ActionCallback actionCallback = iterator.next();
                actionCallback.onDone();
            }
            sidebarView.actionItems.clear();
        }
        // Uses the same offset as slideIn, then hides; flags 8 and 4 are both cleared before 16 is
        // set, whatever state the panel was in.
        this.setOffset(-getPanelWidth() * getDirection());
        this.makeGone();
        this.sidebarView.removeStateFlag(8);
        this.sidebarView.removeStateFlag(4);
        this.sidebarView.addStateFlag(16);
    }

    public void makeVisible() {
        this.sidebarView.setVisibility(View.VISIBLE);
    }

    public void makeGone() {
        this.sidebarView.setVisibility(View.GONE);
    }

    public SideBarDrawer getMenuView() {
        return null;
    }
}
