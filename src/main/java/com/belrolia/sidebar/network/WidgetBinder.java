/*
 * Binds an app widget id to a provider component by calling bindAppWidgetId reflectively on the
 * AppWidgetManager's backing service, through a lazily created single instance holding the
 * application context.
 */
package com.belrolia.sidebar.network;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("ConstantConditions")
public class WidgetBinder {
    private static WidgetBinder instance = null;
    private final AppWidgetManager widgetManager;
    private final Context appContext;

    private WidgetBinder(Context appContext) {
        this.appContext = appContext.getApplicationContext();
        widgetManager = AppWidgetManager.getInstance(this.appContext);
    }

    public static WidgetBinder getInstance(Context ctx) {
        if (instance == null) {
            instance = new WidgetBinder(ctx);
        }
        return instance;
    }

    public void bindWidget(int widgetId, AppWidgetProviderInfo info) {
        try {
            Field sServiceField = Class.forName(widgetManager.getClass().getName())
                    .getDeclaredField("sService");
            sServiceField.setAccessible(true);

            Object iAppWidgetManager = sServiceField.get(widgetManager);

            Method bindAppWidgetId = Class.forName(iAppWidgetManager.getClass().getName())
                    .getDeclaredMethod("bindAppWidgetId", new Class[]{int.class, ComponentName.class});
            bindAppWidgetId.setAccessible(true);
            // Only info.provider is passed; any failure, including a missing field or method, is
            // printed and not reported, so success can't be told from the call.
            bindAppWidgetId.invoke(iAppWidgetManager, widgetId, info.provider);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
