package com.belrolia.dashclock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The side bar's host for DashClock extensions: lists the installed ones, binds each one the bars
 * ask about and keeps the latest data it publishes. Binding and asking happen on the main thread;
 * extensions publish on their own threads.
 */
public class ExtensionManager {

    private static ExtensionManager instance;

    private final Context context;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Map<ComponentName, ExtensionData> latestData = Collections
            .synchronizedMap(new HashMap<ComponentName, ExtensionData>());

    private final Map<ComponentName, Connection> connections = new HashMap<ComponentName, Connection>();

    /**
     * Runs on the main thread after an extension publishes. Until a host hands in its own through
     * update, it sends EXTENSIONS_CHANGED itself, so an open bar refreshes.
     */
    private volatile Runnable onChange = new Runnable() {
        @Override
        public void run() {
            context.sendBroadcast(new Intent("com.belrolia.dashclock.action.EXTENSIONS_CHANGED"));
        }
    };

    private ExtensionManager(Context context) {
        this.context = context;
    }

    public static synchronized ExtensionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ExtensionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The installed services that answer DashClockExtension.ACTION_EXTENSION, in the package
     * manager's order.
     */
    public ArrayList<ExtensionListing> getAvailableExtensions() {
        PackageManager pm = context.getPackageManager();
        ArrayList<ExtensionListing> listings = new ArrayList<ExtensionListing>();
        for (ResolveInfo info : pm.queryIntentServices(new Intent(DashClockExtension.ACTION_EXTENSION), 0)) {
            ExtensionListing listing = new ExtensionListing();
            listing.componentName = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            listing.title = info.loadLabel(pm).toString();
            listing.icon = info.loadIcon(pm);
            listings.add(listing);
        }
        return listings;
    }

    /**
     * Null when no installed extension has this name.
     */
    public ExtensionListing getExtensionListing(ComponentName componentName) {
        for (ExtensionListing listing : getAvailableExtensions()) {
            if (listing.componentName.equals(componentName)) {
                return listing;
            }
        }
        return null;
    }

    /**
     * The data the extension published last, or null before it has published. The first call for
     * an extension binds it, which asks it for its first data.
     */
    public ExtensionData getExtensionData(ComponentName componentName) {
        if (!connections.containsKey(componentName)) {
            bind(componentName, DashClockExtension.UPDATE_REASON_INITIAL);
        }
        return latestData.get(componentName);
    }

    /**
     * Asks the extension for new data, binding it first if needed. From then on onChange runs on
     * the main thread whenever an extension publishes.
     */
    public void update(ComponentName componentName, int reason, Runnable onChange) {
        this.onChange = onChange;
        Connection connection = connections.get(componentName);
        if (connection == null) {
            bind(componentName, reason);
        } else if (connection.extension != null) {
            connection.update(reason);
        }
    }

    private void bind(ComponentName componentName, int reason) {
        Connection connection = new Connection(componentName, reason);
        connections.put(componentName, connection);
        try {
            context.bindService(new Intent(DashClockExtension.ACTION_EXTENSION).setComponent(componentName),
                    connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // An extension that is neither world-readable nor open to this app refuses the bind.
            e.printStackTrace();
        }
    }

    public static class ExtensionListing {
        public ComponentName componentName;
        public String title;
        public Drawable icon;
    }

    /**
     * One bound extension: the connection to its service and the host it publishes to.
     */
    private class Connection extends IExtensionHost.Stub implements ServiceConnection {
        private final ComponentName componentName;
        private final int firstReason;
        IExtension extension;

        Connection(ComponentName componentName, int firstReason) {
            this.componentName = componentName;
            this.firstReason = firstReason;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            extension = IExtension.Stub.asInterface(service);
            try {
                extension.onInitialize(this, false);
                update(firstReason);
            } catch (Exception e) {
                extension = null;
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            extension = null;
        }

        void update(int reason) {
            try {
                extension.onUpdate(reason);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void publishUpdate(ExtensionData data) {
            latestData.put(componentName, data);
            mainHandler.post(onChange);
        }

        @Override
        public void addWatchContentUris(String[] contentUris) {
        }

        @Override
        public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
        }

        @Override
        public void removeAllWatchContentUris() {
        }
    }
}
