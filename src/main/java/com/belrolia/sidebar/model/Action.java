/*
 * Base type for one sidebar entry. It holds the entry's type id and its database, bar, parent and
 * order fields, and subclasses override its defaults for label, icon, SDK range, custom view and
 * the execute hooks. flatten writes the type id and extra as a string, and
 * ActionFactory.create(id, extra) rebuilds the entry by calling unflatten. Two actions are equal
 * when their type ids match, whatever their other fields hold.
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

import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.iconload.IconLoadable;
import com.belrolia.sidebar.view.SidebarView;

import java.text.Collator;
import java.util.Comparator;

public abstract class Action implements ActionFactory.IDS, IconLoadable {

    /**
     * Type id taken from ActionFactory.IDS; -1 until set. idDb, barId and parentId start at -1 as
     * well.
     */
    protected int id = -1;
    protected long idDb = -1;

    public int getBarId() {
        return barId;
    }

    public void setBarId(int barId) {
        this.barId = barId;
    }

    protected int barId = -1;
    protected int parentId = -1;

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }


    public void setOrder(int order) {
        this.order = order;
    }

    protected int order;
    protected int index;
    protected int state;


    public long getIdDb() {
        return idDb;
    }

    public void setIdDb(long idDb) {
        this.idDb = idDb;
    }

    public int getOrder() {
        return order;
    }

    public final void setId(int _id) {
        id = _id;
    }

    public final int getId() {
        return id;
    }

    public Action(int id) {
        this.id = id;
    }

    public String getSettingLabel(Context context) {
        return getLabel(context);
    }

    public String getLabel(Context context) {
        return null;
    }

    public Drawable getDefaultIcon(Context context, BarTheme theme) {
        return theme.getCachedAppIcon(context);
    }

    private FolderAction parent;

    public FolderAction getParent() {
        return parent;
    }

    public void setParent(FolderAction parent) {
        this.parent = parent;
    }

    public boolean isShownLabel() {
        return true;
    }

    public boolean isSupportFeature() {
        return true;
    }

    public boolean isIconRounable() {
        return false;
    }

    /**
     * Inclusive range of SDK_INT values this action supports; ActionFactory.addAction compares
     * against both ends. The default accepts every version.
     */
    public int[] getSupportSdks() {
        return new int[] {0, Integer.MAX_VALUE};
    }

    public boolean useCustomView() {
        return false;
    }

    private String mExtra;


    public String getExtra() {
        return mExtra;
    }

    /**
     * Only the type id is compared, so two actions of the same kind count as equal even when their
     * extras or bars differ.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Action) {
            return ((Action) o).getId() == getId();
        }
        return super.equals(o);
    }

    public void setExtra(String extra) {
        this.mExtra = extra;
    }

    /**
     * Serialized form is the id alone, or id@extra when extra is non-empty. For example, id 2 with
     * extra "x" gives "2@x", and id 2 with a null or "" extra gives "2".
     */
    public String flatten() {
        return TextUtils.isEmpty(mExtra) ? "" + id : id + "@" + mExtra;
    }

    public void unflatten(String string) {
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter colorActive, ColorFilter colorDeactive) {
        return null;
    }

    /**
     * Callers should call this only when useCustomView() returns true; the base version throws.
     */
    public View getCustomView(SidebarView parent, Bar bar, View old) {
        throw new RuntimeException("not support");
    }

    public void addReceiverFilters(IntentFilter intentFilter) {

    }

    public boolean executeLongClick(Context context) throws Exception {
        return false;
    }
    public void execute(Context context) throws Exception {
    }

    protected void startSettingActivity(Context context, String setting) {
        startSettingActivity(context, new Intent(setting));
    }

    protected void startSettingActivity(Context context, String setting, String alterSetting) {
        startSettingActivity(context, new Intent(setting), new Intent(alterSetting));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, such as the sidebar
     * service. A failed start is printed and not rethrown.
     */
    protected void startSettingActivity(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The second intent is tried only when starting the first one throws.
     */
    protected void startSettingActivity(Context context, Intent intent, Intent intent2) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            startSettingActivity(context, intent2);
        }
    }

    protected void closeSidebar(Context context) {
        SidebarService.sendUpdateSidebarCmd(context, 5);
    }

    /**
     * Zero-height, full-width list row that holds a slot without showing anything.
     */
    public View getDumpView(Context context) {
        View view = new View(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
        view.setLayoutParams(params);
        return view;
    }

    public void onPostViewRender() {
    }

    /**
     * Ascending by order; equal orders compare as 0, so a stable sort keeps their input order.
     */
    public static class AppSorter implements Comparator<Action> {

        @Override
        public int compare(Action lhs, Action rhs) {
            return lhs.order > rhs.order ? 1 : (lhs.order < rhs.order ? -1 : 0);
        }
    }

    /**
     * Compares labels with a locale Collator at PRIMARY strength, so case and accent differences
     * count as equal.
     */
    public static class NameSorter implements Comparator<Action> {
        private final Context mContext;
        private final Collator coll;

        public NameSorter(Context context) {
            mContext = context;
            coll = Collator.getInstance(mContext.getResources().getConfiguration().locale);
            coll.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(Action lhs, Action rhs) {
            return coll.compare(lhs.getLabel(mContext), rhs.getLabel(mContext));
        }
    }

}
