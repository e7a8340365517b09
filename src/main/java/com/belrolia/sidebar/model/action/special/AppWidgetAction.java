/*
 * Wraps a hosted app widget, identified by one integer widget id, as a sidebar action. The id is
 * stored as a decimal string through flatten and unflatten. The label and icon are read from
 * AppWidgetManager's provider info for that id, with a fallback when the widget is no longer
 * known. update builds the widget's view once from the given AppWidgetHost and caches it in mView,
 * so every later call returns that same view.
 */
package com.belrolia.sidebar.model.action.special;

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
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.sidelauncher.AppWidgetHostWrapper;

public class AppWidgetAction extends Action {
    /**
     * Set through setWidgetId or unflatten, and becomes -1 when the stored text is not a number.
     */
    private int mAppWidgetId;
    private View mView;

    public int getWidgetId() {
        return mAppWidgetId;
    }

    public AppWidgetAction() {
        super(22);
    }

    @Override
    public String getLabel(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo mAppWidgetProviderInfo = appWidgetManager
                .getAppWidgetInfo(mAppWidgetId);
        if (mAppWidgetProviderInfo != null) {
            return mAppWidgetProviderInfo.label;
        } else {
            // The fallback label reads, for example, "AppWidgetAction: 5" for widget id 5.
            return toString();
        }
    }

    @Override
    public String flatten() {
        return mAppWidgetId + "";
    }

    @Override
    public void unflatten(String extra) {
        try {
            // For example, "42" gives id 42 and "abc" gives -1, with the exception only logged.
            mAppWidgetId = Integer.parseInt(extra);
        } catch (NumberFormatException e) {
            mAppWidgetId = -1;
            e.printStackTrace();
        }
    }

    @Override
    public boolean useCustomView() {
        return true;
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            AppWidgetProviderInfo mAppWidgetProviderInfo = appWidgetManager
                    .getAppWidgetInfo(mAppWidgetId);
            if (mAppWidgetProviderInfo != null) {
                // The icon is a resource id inside the provider's own package, so it must be
                // resolved through that package's context and not through ours.
                Context applicationContext = context.createPackageContext(
                        mAppWidgetProviderInfo.provider.getPackageName(),
                        Context.CONTEXT_IGNORE_SECURITY);
                return applicationContext.getResources().getDrawable(mAppWidgetProviderInfo.icon);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return context.getResources().getDrawable(R.drawable.ic_launcher);
    }

    public View update(Context context, AppWidgetHost mAppWidgetHost, Bar bar) {
        // The view is built only while nothing is cached. A null host with no cached view makes
        // this return null.
        if (mView == null && mAppWidgetHost != null) {

            AppWidgetHostView hostView = null;

            AppWidgetProviderInfo appWidgetProviderInfo = AppWidgetManager.getInstance(context)
                    .getAppWidgetInfo(mAppWidgetId);
            if (appWidgetProviderInfo != null) {
                hostView = mAppWidgetHost.createView(context, mAppWidgetId, appWidgetProviderInfo);
                hostView.setAppWidget(mAppWidgetId, appWidgetProviderInfo);
            }

            if (hostView != null) {
                AppWidgetHostWrapper view = new AppWidgetHostWrapper(context);
                view.setGravity(Gravity.CENTER);

                // Bars of type 11 let the widget fill its parent, and every other bar gets a size
                // derived from the provider's minimum size.
                if (bar.mType == 11) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                    hostView.setLayoutParams(params);
                } else {
                    // The width is min(minWidth + adjustSize, bar width). For example, with
                    // minWidth 200, adjustSize 96 and a bar width of 250, the result is min(296,
                    // 250) = 250. The height is never capped: it is minHeight + adjustSize.
                    int max = bar.resolvedWidth(context);
                    int adjustSize = Util.dpToPx(64);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.min(
                            appWidgetProviderInfo.minWidth + adjustSize, max),
                            appWidgetProviderInfo.minHeight
                                    + adjustSize);

                    int widgetMargin = context.getResources().getDimensionPixelSize(
                            R.dimen.widget_margin);
                    hostView.setPadding(0, widgetMargin, 0, widgetMargin);
                    hostView.setLayoutParams(params);

                }
                view.addView(hostView);
                mView = view;
            } else {
                // When the widget id has no provider info, a placeholder layout is cached in place
                // of the widget.
                mView = LayoutInflater.from(context).inflate(R.layout.action_app_widget, null);
            }
        }
        return mView;
    }

    public void setWidgetId(int mAppWidgetId) {
        this.mAppWidgetId = mAppWidgetId;
    }

    @Override
    public String toString() {
        return "AppWidgetAction: " + mAppWidgetId;
    }

    @Override
    public boolean equals(Object o) {
        // Any two Actions with the same getIdDb value count as equal, whatever their widget ids.
        if (o instanceof Action) {
            Action action = (Action) o;
            return action.getIdDb() == getIdDb();
        }
        return super.equals(o);
    }
}
