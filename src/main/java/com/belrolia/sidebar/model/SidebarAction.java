/*
 * Base type for the entries a sidebar shows: each action carries an integer actionId, which
 * equality and getKey build on, and subclasses override the no-op or default hooks (label, click,
 * long click, tag change, icon) they need. Shared helpers start activities with
 * FLAG_ACTIVITY_NEW_TASK and swallow launch failures. Two nested comparators sort actions by
 * localized label or by the stored order value.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.drawing.DrawableProvider;
import com.belrolia.sidebar.view.SidebarView;

import java.text.Collator;
import java.util.Comparator;

public abstract class SidebarAction implements DrawableProvider {
    /**
     * Identifies the kind of action; two actions with the same id compare equal and share a key
     * prefix.
     */
    protected int actionId = -1;
    private FolderAction callback;
    protected int iconIndex = -1;
    protected int labelIndex = -1;
    /**
     * Stays -1 until setRowId is called.
     */
    protected long rowId = -1L;
    protected int order;
    private String tag;

    public SidebarAction(int actionId) {
        this.actionId = actionId;
    }

    public long getRowId() {
        return this.rowId;
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
        return null;
    }

    public Drawable loadDrawable(Context context, ThemeConfig themeConfig) {
        // Fallback icon for subclasses that do not override this: the theme's default app icon.
        return themeConfig.getDefaultAppIcon(context);
    }

    public View createView(SidebarView sidebarView, BarModel barModel, View view) {
        // Throws for any action that does not override it, so views may only be requested from
        // subclasses that build their own.
        throw new RuntimeException("not support");
    }

    public String getTitle(Context context) {
        return this.getLabel(context);
    }

    public void setIconIndex(int index) {
        this.iconIndex = index;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    /**
     * Catches Throwable, so a missing activity or a refused launch only prints a stack trace and
     * the click does nothing. NEW_TASK is required when starting an activity from a context that
     * is not an Activity, such as a service.
     */
    protected void startSafely(Context context, Intent intent) {
        try {
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Tries intent first and on any failure launches fallback through startSafely, which adds the
     * flag to fallback and also swallows its failure.
     */
    protected void startWithFallback(Context context, Intent intent, Intent fallback) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            this.startSafely(context, fallback);
        }
    }

    protected void startAction(Context context, String action) {
        this.startSafely(context, new Intent(action));
    }

    public void registerFilter(IntentFilter filter) {
    }

    public void setCallback(FolderAction action) {
        this.callback = action;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getOrder() {
        return this.order;
    }

    public String getLabel(Context context) {
        return null;
    }

    public void setLabelIndex(int index) {
        this.labelIndex = index;
    }

    public void onTagChanged(String tag) {
    }

    public final int getActionId() {
        return this.actionId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean onLongClick(Context context) {
        return false;
    }

    public FolderAction getCallback() {
        return this.callback;
    }

    public final void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void onClick(Context context) {
    }

    public boolean isSupported() {
        return true;
    }

    /**
     * True only when the preference to unlock for actions is on and the keyguard currently
     * restricts the device.
     */
    public boolean needsUnlock(Context context) {
        return AppPreferences.getInstance(context).isUnlockScreenWhenDoAction() && SidebarHelper.isKeyguardRestricted(context);
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so instances with the same id but different tags or rows are equal;
        // any other argument falls back to Object identity.
        return o instanceof SidebarAction ? ((SidebarAction) o).getActionId() == this.getActionId() : super.equals(o);
    }

    protected void closeSidebar(Context context) {
        SidebarService.sendCommand(context, 5);
    }

    public boolean isHidden() {
        return false;
    }

    protected void startHelperActivity(Context context) {
        // Same condition as needsUnlock; when it is false nothing is started.
        if (AppPreferences.getInstance(context).isUnlockScreenWhenDoAction() && SidebarHelper.isKeyguardRestricted(context)) {
            Intent intent = new Intent(context, HelperActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    // Supported SDK range: {min, max}
    public int[] getRange() {
        return new int[]{0, Integer.MAX_VALUE};
    }

    public View createPlaceholder(Context context) {
        View view = new View(context);
        // Width -1 (match parent) and height 0 give an invisible row that still takes a list slot.
        view.setLayoutParams(new AbsListView.LayoutParams(-1, 0));
        return view;
    }

    public boolean isExclusive() {
        return false;
    }

    public String getTag() {
        return this.tag;
    }

    public String getKey() {
        // Example: id 5 with no tag gives "5", and id 5 with tag "home" gives "5@home"; a null tag
        // counts as none.
        return TextUtils.isEmpty(this.tag) ? "" + this.actionId : this.actionId + "@" + this.tag;
    }

    public void onDetached() {
    }

    public static class LabelComparator implements Comparator {
        private final Collator collator;
        private final Context context;

        public LabelComparator(Context context) {
            this.context = context;
            // The locale is read once here, so a later locale change is not picked up by this
            // instance.
            this.collator = Collator.getInstance(context.getResources().getConfiguration().locale);
            // Strength 0 is Collator.PRIMARY, so letters that differ only in case or accent
            // compare equal.
            this.collator.setStrength(0);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return this.compareLabels((SidebarAction) o1, (SidebarAction) o2);
        }

        public int compareLabels(SidebarAction action, SidebarAction action2) {
            return this.collator.compare(action.getLabel(this.context), action2.getLabel(this.context));
        }
    }

    public static class OrderComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareOrder((SidebarAction) o1, (SidebarAction) o2);
        }

        public int compareOrder(SidebarAction action, SidebarAction action2) {
            // Compares instead of subtracting, so extreme orders such as Integer.MIN_VALUE and
            // Integer.MAX_VALUE still sort in the right direction.
            return action.order == action2.order ? 0 : action.order > action2.order ? 1 : -1;
        }
    }
}
