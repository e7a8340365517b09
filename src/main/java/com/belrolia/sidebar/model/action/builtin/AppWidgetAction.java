/*
 * Shows a hosted app widget inside the sidebar, identified by an integer widget id that comes from
 * the action's tag or from setWidgetId. The id is looked up through AppWidgetManager for the label
 * and icon. createWidgetView wraps the AppWidgetHostView in a LongPressLayout sized to the bar and
 * caches the result. When the id has no provider info, the icon falls back to the launcher icon,
 * the label to toString and the view to a placeholder layout.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.sidelauncher.LongPressLayout;

public class AppWidgetAction extends SidebarAction {

    /**
     * Set by onTagChanged or setWidgetId; becomes -1 after a tag that does not parse as an int.
     */
    private int widgetId;

    private View widgetView;

    public AppWidgetAction() {
        super(22);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter iconFilter, ColorFilter actionFilter) {
        try {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);

            if (widgetInfo != null) {
                // The icon resource id belongs to the provider's package, so it must be resolved
                // through that package's own Resources. Any failure, such as the package being
                // gone, falls through to the launcher icon.
                Context packageContext = context.createPackageContext(widgetInfo.provider.getPackageName(),
                        Context.CONTEXT_IGNORE_SECURITY);
                return packageContext.getResources().getDrawable(widgetInfo.icon);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return context.getResources().getDrawable(R.drawable.ic_launcher);
    }

    public View createWidgetView(Context context, AppWidgetHost appWidgetHost, BarModel barModel) {
        // Built once and cached; with a null host the cached view is returned, which is null if
        // nothing was built before.
        if (widgetView == null && appWidgetHost != null) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
            AppWidgetHostView widgetHostView = null;
            if (widgetInfo != null) {
                widgetHostView = appWidgetHost.createView(context, widgetId, widgetInfo);
                widgetHostView.setAppWidget(widgetId, widgetInfo);
            }
            if (widgetHostView != null) {
                LinearLayout layout = new LongPressLayout(context);
                layout.setGravity(Gravity.CENTER);

                // For barType 11 the widget fills its wrapper. Otherwise it gets its minimum size
                // plus 64 units passed through SidebarHelper.toPixels, with the width capped at
                // the bar's expanded width. For example, minWidth 300, padding 128 and an expanded
                // width of 400 give min(428, 400) = 400.
                if (barModel.barType == 11) {
                    widgetHostView.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                } else {
                    int sideWidth = barModel.getExpandWidth(context);
                    int padding = SidebarHelper.toPixels(64);
                    int widgetWidth = Math.min(widgetInfo.minWidth + padding, sideWidth);
                    int widgetHeight = widgetInfo.minHeight + padding;
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widgetWidth, widgetHeight);
                    int widgetMargin = context.getResources().getDimensionPixelSize(R.dimen.widget_margin);
                    // Only top and bottom padding are set, so the horizontal size stays as
                    // computed above.
                    widgetHostView.setPadding(0, widgetMargin, 0, widgetMargin);
                    widgetHostView.setLayoutParams(lp);
                }

                layout.addView(widgetHostView);
                widgetView = layout;
            } else {
                // No provider info means no host view, so a placeholder layout is inflated and
                // cached instead.
                widgetView = LayoutInflater.from(context).inflate(
                        R.layout.action_app_widget, null);
            }
        }
        return widgetView;
    }

    @Override
    public String getLabel(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo widgetInfo = widgetManager.getAppWidgetInfo(widgetId);
        if (widgetInfo != null) {
            return widgetInfo.label;
        }
        return toString();
    }

    @Override
    public void onTagChanged(String tag) {
        try {
            // Tags are stored as text: "42" gives widget id 42, and anything unparsable sets -1
            // and logs the exception.
            widgetId = Integer.parseInt(tag);
        } catch (NumberFormatException e) {
            widgetId = -1;
            e.printStackTrace();
        }
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public boolean equals(Object o) {
        // Equality between actions uses getRowId, not widgetId. Two actions for the same
        // widget with different update stamps are unequal.
        if (o instanceof SidebarAction) {
            long id = ((SidebarAction) o).getRowId();
            return (id == this.getRowId());
        } else {
            return super.equals(o);
        }
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    @Override
    public String getKey() {
        // The key is the widget id as decimal text, the same format onTagChanged parses.
        return "" + widgetId;
    }

    public int getWidgetId() {
        return widgetId;
    }

    @Override
    public String toString() {
        return "AppWidgetAction: " + widgetId;
    }
}
