/*
 * Wraps one AppWidgetProviderInfo for a widget list, with lazy icon loading, a WxH size label and
 * an optional list of child items. An item with two or more children describes itself by child
 * count, otherwise by its own size. Equality compares provider package names only, so items from
 * one package match each other. Two comparators order items by label or by minimum width.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;

import java.util.ArrayList;
import java.util.Comparator;

public class AppWidgetItem {
    public AppWidgetProviderInfo info;
    private Drawable icon;

    private final ArrayList<AppWidgetItem> children = new ArrayList<AppWidgetItem>();

    public AppWidgetItem(AppWidgetProviderInfo info) {
        this.info = info;
    }

    private Context contextFor(Context context, String pkgName) throws PackageManager.NameNotFoundException {
        return context.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
    }

    /**
     * The drawable is cached after the first successful load. A missing package or resource is
     * logged and null is returned, and the next call retries.
     */
    public Drawable getIcon(Context context) {
        try {
            if (icon == null) {
                icon = contextFor(context, info.provider.getPackageName()).getResources().getDrawable(info.icon);
            }
            return icon;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getLabel() {
        return info.label;
    }

    private String sizeLabel(Context context) {
        float density = context.getResources().getDimension(R.dimen.size_1dp);

        int minWidth = info.minWidth;
        // Converts pixels to dp using the size_1dp dimension, then to a cell count. With density 2
        // and minWidth 250: 125 + 30 = 155, and 155 / 70 truncates to 2. Values under 1 are raised
        // to 1, giving labels such as "2x1".
        int width = (int) ((minWidth / density + 30.0f) / 70.f);
        int minHeight = info.minHeight;
        int height = (int) ((minHeight / density + 30.0f) / 70.f);

        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        return width + "x" + height;
    }

    public String getDescription(Context context) {
        // Two or more children switch to the count string; zero or one child falls back to this
        // item's own size.
        if (children.size() >= 2) {
            return context.getString(R.string.detail_widget, children.size());
        } else {
            return sizeLabel(context);
        }
    }

    public void addChild(AppWidgetItem child) {
        children.add(child);
    }

    public boolean fitsWidth(float density) {
        // Same formula as sizeLabel, true for widgets up to 2 cells wide. A 180 dp minimum gives
        // (180 + 30) / 70 = 3 and fails.
        return (int) ((info.minWidth / density + 30.0f) / 70.f) <= 2;
    }

    public ArrayList<AppWidgetItem> getChildren() {
        return children;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppWidgetItem) {
            AppWidgetItem item = (AppWidgetItem) o;
            return item.info.provider.getPackageName().equals(info.provider.getPackageName());
        }
        return super.equals(o);
    }

    public static class LabelComparator implements Comparator<AppWidgetItem> {
        public int compareItems(AppWidgetItem a, AppWidgetItem b) {
            return a.getLabel().compareTo(b.getLabel());
        }

        @Override
        public int compare(AppWidgetItem a, AppWidgetItem b) {
            return compareItems(a, b);
        }
    }

    public static class WidthComparator implements Comparator<AppWidgetItem> {
        public int compareItems(AppWidgetItem a, AppWidgetItem b) {
            if (a.info.minWidth == b.info.minWidth) {
                return 0;
            }
            return a.info.minWidth > b.info.minWidth ? 1 : -1;
        }

        @Override
        public int compare(AppWidgetItem a, AppWidgetItem b) {
            return compareItems(a, b);
        }
    }
}
