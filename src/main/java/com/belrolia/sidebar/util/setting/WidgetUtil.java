/*
 * Reads AppWidgetManager's private sService field by reflection and calls hidden methods on the
 * object it holds. These calls check or grant this package's permission to bind widgets, and bind
 * a widget id to a provider directly. Every method repeats the same steps: read sService, look the
 * method up on that object's runtime class, make it accessible, then invoke it. Failures print a
 * stack trace and are otherwise swallowed; only the permission check reports them, as false. One
 * instance is shared, built lazily from the application context.
 */
package com.belrolia.sidebar.util.setting;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WidgetUtil {
	
	private static WidgetUtil instance = null;
	
	private final Context mContext;
	private final AppWidgetManager mAm;
	
	private WidgetUtil(Context context) {
		mContext = context.getApplicationContext();
		mAm = AppWidgetManager.getInstance(mContext);
	}
	
	public static WidgetUtil getInstance(Context context) {
		if (instance == null) {
			instance = new WidgetUtil(context);
		}
		return instance;
	}
	
	public boolean hasPermissonBindWidgetApiHighter9() {
		boolean b;
		try {
			// Class.forName on the object's own class name yields the same class as getClass(). If
			// sService is static, get ignores the mAm argument.
			Field imAppWidgetManagerField = Class.forName(mAm.getClass().getName()).getDeclaredField("sService");
			imAppWidgetManagerField.setAccessible(true);
			Object iAppWidgetManager = imAppWidgetManagerField.get(mAm);

			// getDeclaredMethod searches only the runtime class itself, not its superclasses or
			// interfaces. A method declared only higher up is not found, and the result becomes
			// false.
			Class<?> iConnectivityManagerClass = Class.forName(iAppWidgetManager.getClass().getName());
			Method hasBindAppWidgetPermission = iConnectivityManagerClass.getDeclaredMethod("hasBindAppWidgetPermission", String.class);
			hasBindAppWidgetPermission.setAccessible(true);
			// Asks about this app's own package name.
			b = (Boolean) hasBindAppWidgetPermission.invoke(iAppWidgetManager, new Object[] { mContext.getPackageName() });
		} catch (Throwable e) {
			e.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * Passes true to grant this package the bind permission; a failure is only printed.
	 */
	public void setPermissonBindWidget() {
		try {
			Field imAppWidgetManagerField = Class.forName(mAm.getClass().getName()).getDeclaredField("sService");
			imAppWidgetManagerField.setAccessible(true);
			Object iAppWidgetManager = imAppWidgetManagerField.get(mAm);

			Class<?> iAppWidgetManagerClass = Class.forName(iAppWidgetManager.getClass().getName());
			Method setBindAppWidgetPermission = iAppWidgetManagerClass.getDeclaredMethod("setBindAppWidgetPermission", String.class, boolean.class);
			setBindAppWidgetPermission.setAccessible(true);
			setBindAppWidgetPermission.invoke(iAppWidgetManager, mContext.getPackageName(), true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds appWidgetId to mWidget.provider through the service object rather than
	 * AppWidgetManager's public calls. The caller is not told whether the bind succeeded.
	 */
	public void bindWidgetUnder15(int appWidgetId, AppWidgetProviderInfo mWidget) {
		try {
			Field imAppWidgetManagerField = Class.forName(mAm.getClass().getName()).getDeclaredField("sService");
			imAppWidgetManagerField.setAccessible(true);
			Object iAppWidgetManager = imAppWidgetManagerField.get(mAm);

			Class<?> iAppWidgetManagerClass = Class.forName(iAppWidgetManager.getClass().getName());
			Method bindWidget = iAppWidgetManagerClass.getDeclaredMethod("bindAppWidgetId", int.class, ComponentName.class);
			bindWidget.setAccessible(true);
			bindWidget.invoke(iAppWidgetManager, appWidgetId, mWidget.provider);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
