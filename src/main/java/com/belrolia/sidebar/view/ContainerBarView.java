/*
 * Wraps the sidebar's main container view: applyTheme sizes it to an expand width and gives it a
 * side-specific background with the bar's opacity, show and hide toggle its visibility, and
 * setContentViewTranslation moves it horizontally. How the move is applied depends on
 * mSidebarAlign, which comes from the bar position. For align 1 the offset is only stored in
 * mDelta and a relayout is requested, so layout code reading getDelta applies it; otherwise the
 * view's translationX is set.
 */
package com.belrolia.sidebar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.view.ViewHelper;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.BarTheme;

public class ContainerBarView {
    public View simpleListBar; // Just one root view of list bar

    public View content; // this is the main container view (width, align, etc.)

    protected Bar mBar;

    private int mDelta; // offset applied through layout instead of translation

    public int mExpandWidth;

    /**
     * 1 when the bar position is 0, -1 otherwise; it decides how setContentViewTranslation applies
     * an offset.
     */
    private int mSidebarAlign;

    private Context mContext;
    private int mExpandWidthNormal;
    private int mExpandWidthIconPadding;

    public ContainerBarView(View content, Bar bar) {
        mContext = content.getContext();
        this.content = content;
        mBar = bar;
        this.simpleListBar = content.findViewById(R.id.simple_list_bar);
        setContentViewTranslation(-mExpandWidth);
        this.content.setVisibility(View.VISIBLE);

        mExpandWidthNormal = content.getContext().getResources().getDimensionPixelSize(R.dimen.sidebar_expand_width);
        mExpandWidthIconPadding = mContext.getResources().getDimensionPixelSize(R.dimen.sidebar_expand_width_icon_padding);
        mSidebarAlign = mBar.mBarPosition == 0 ? 1 : -1;
    }

    public void applyTheme(Bar bar) {
        if (bar.mItemStyle == 0
                    || bar.mType == 1) {
            // Style 0 items or type 1 bars use the bar's own width, falling back to the
            // sidebar_expand_width dimension when that width is zero or negative.
            mExpandWidth = bar.mWidth <= 0 ? mExpandWidthNormal : bar.mWidth;
        } else {
            // Other styles fit the width to one icon, e.g. a 48 px icon plus 8 px padding gives 56
            // px.
            mExpandWidth = bar.getIconSize(mContext) + mExpandWidthIconPadding;
        }
        ViewGroup.LayoutParams params = content.getLayoutParams();
        params.width = mExpandWidth;
        content.setLayoutParams(params);
        BarTheme theme = bar.getBarTheme(mContext, true);
        // mutate() keeps the alpha change on this drawable from reaching other drawables loaded
        // from the same resource.
        Drawable d = mContext.getResources().getDrawable((bar.mBarPosition == 0 ? theme.bgContentLeftId : theme.bgContentRightId)).mutate();
        d.setAlpha(bar.mOpacity);
        content.setBackgroundDrawable(d);

    }

    public void showView(Bar bar) {
        simpleListBar.setVisibility(View.VISIBLE);
    }

    public void init(SidebarView sidebarView) {
        content.setOnClickListener(sidebarView);
    }

    public void setContentViewTranslation(int delta) {
        if (mSidebarAlign == 1) {
            mDelta = delta;
            content.requestLayout();
        } else {
            ViewHelper.setTranslationX(this.content, delta);
        }
    }

    protected int getDelta() {
        return mDelta;
    }

    public void show() {
        content.setVisibility(View.VISIBLE);
    }

    public void hide() {
        content.setVisibility(View.GONE);
    }
}
