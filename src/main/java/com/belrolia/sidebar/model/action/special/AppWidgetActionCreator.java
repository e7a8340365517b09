/*
 * Describes one widget provider offered for picking. It holds the provider info, a list of child
 * entries added through setChild and a lazily loaded icon. getDetail shows either a count of the
 * children or the widget's grid size "WxH" worked out from its minimum pixel size. Two comparators
 * order entries by label or by minimum width, and equality goes by the provider's package name.
 */
package com.belrolia.sidebar.model.action.special;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;

import java.util.ArrayList;
import java.util.Comparator;

public class AppWidgetActionCreator {
    /**
     * setChild appends without checking for duplicates, and getListChild hands out this same list.
     */
    private final ArrayList<AppWidgetActionCreator> listChild = new ArrayList<AppWidgetActionCreator>();
    public AppWidgetProviderInfo mWidget;
    private Drawable mCacheIcon;

    public AppWidgetActionCreator(AppWidgetProviderInfo info) {
        mWidget = info;
    }

    public void setWidget(AppWidgetProviderInfo mWidget) {
        this.mWidget = mWidget;
    }

    public String getLabel() {
        return mWidget.label;
    }

    public void setChild(AppWidgetActionCreator widget) {
        listChild.add(widget);
    }

    private boolean checkExit(AppWidgetActionCreator widget) {
        for (AppWidgetActionCreator temp : listChild) {
            if (mWidget.provider.equals(widget.mWidget.provider)) {
                return true;
            }
        }
        return false;
    }

    public boolean supportSmallBar(float scale) {
        float size = (float) mWidget.minWidth / (float) scale;
        // Counts cells as (30 + minWidth / scale) / 70, truncated. For example, 220px at scale 2
        // gives 110, then 140 / 70 = 2, which fits. 400px gives 200, then 230 / 70 = 3, which does
        // not.
        int number = (int) ((30.0f + size) / 70.0f);
        return number <= 2;
    }

    public String getDetail(Context mContext) {

        // With two or more children the entry reports how many there are, and otherwise it reports
        // a size.
        if (listChild.size() >= 2)
            return mContext.getString(R.string.detail_widget, listChild.size());
        return convertSize(mContext);

    }

    private String convertSize(Context mContext) {
        float size_1dp = mContext.getResources().getDimension(R.dimen.size_1dp);
        // Converts pixels to dp through the size of 1dp and then to cells. For example, with 1dp =
        // 2px and minWidth 290px, 145dp gives (145 + 30) / 70 = 2. Each side is clamped to at
        // least 1.
        int WidthWidget = (int) (((float) mWidget.minWidth / size_1dp + 30.0f) / 70.0f);
        int HeightWidget = (int) (((float) mWidget.minHeight / size_1dp + 30.0f) / 70.0f);
        if (WidthWidget < 1) {
            WidthWidget = 1;
        }
        if (HeightWidget < 1) {
            HeightWidget = 1;
        }

        return WidthWidget + "x" + HeightWidget;
    }

    public ArrayList<AppWidgetActionCreator> getListChild() {
        return listChild;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppWidgetActionCreator) {
            AppWidgetActionCreator widget = (AppWidgetActionCreator) o;
            // Two providers from the same package are equal even if they are different widgets.
            return widget.mWidget.provider.getPackageName().equals(mWidget.provider.getPackageName());
        }
        return super.equals(o);
    }

    public Drawable getIcon(Context context) {
        try {
            // The icon is loaded once and cached. A failed load returns null without caching
            // anything, so the next call tries again.
            if (mCacheIcon == null) {
                mCacheIcon = createContextOfAPackage(
                        context, mWidget.provider.getPackageName()).getResources().getDrawable(
                        mWidget.icon);
            }
            return mCacheIcon;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Context createContextOfAPackage(Context context, String packageName)
            throws PackageManager.NameNotFoundException {

        Context theContextOfTheRequiredPackage = context.createPackageContext(
                packageName,
                Context.CONTEXT_IGNORE_SECURITY
            );
        return theContextOfTheRequiredPackage;
    }

    public static class NameWidgetSorter implements Comparator<AppWidgetActionCreator> {
        @Override
        public int compare(AppWidgetActionCreator lhs, AppWidgetActionCreator rhs) {
            return lhs.getLabel().compareTo(rhs.getLabel());
        }

    }

    public static class WidgetSorter implements Comparator<AppWidgetActionCreator> {
        @Override
        public int compare(AppWidgetActionCreator lhs, AppWidgetActionCreator rhs) {
            // Orders entries by ascending minWidth, and equal widths compare as 0.
            return lhs.mWidget.minWidth > rhs.mWidget.minWidth ? 1
                    : (lhs.mWidget.minWidth < rhs.mWidget.minWidth ? -1 : 0);
        }

    }
}
