/*
 * Application base that, on creation, loads an analytics implementation by class name, falling
 * back to a do-nothing proxy if it can't be loaded or created. It stores the proxy in a static
 * field that trackEvent forwards to, so trackEvent relies on onCreate or setProxy having set that
 * field first. The static flags record once, at class load, whether the device runs at least each
 * named Android version.
 */
package com.mivavan.app;

import android.app.Application;
import android.os.Build;

public class BaseApplication extends Application {
	public static final boolean isGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    public static final boolean isHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static final boolean isIceCreamSandwich = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static final boolean isJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    public static final boolean isJellyBeanMr1 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    public static final boolean isJellyBeanMr2 = Build.VERSION.SDK_INT >= 18;
    public static final boolean isKitKat = Build.VERSION.SDK_INT >= 19;
    public static final boolean isLollipop = Build.VERSION.SDK_INT >= 21;
    public static final boolean isMarshmallow = Build.VERSION.SDK_INT >= 23;

    /**
     * Set optional analytics proxy.
     */
    public void setProxy(AnalyticsProxy proxy) {
        // A null proxy is ignored, leaving any earlier proxy in place; a new proxy is attached
        // before it is stored.
        if (proxy != null) {
            proxy.attach(this);
            this.proxy = proxy;
        }
    }

    public void trackEvent(Object target) {
        proxy.track(target);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //setup analytic proxy
        AnalyticsProxy proxy;
        try {
            // Any failure, including a missing class, an absent no-argument constructor or a
            // failed cast, selects NoOpProxy, so setProxy here always receives a non-null proxy.
            Class<?> clazz = Class.forName("com.mivavan.analytics.AnalyticProxyImpl");
            proxy = (AnalyticsProxy) clazz.newInstance();
        } catch (Throwable e) {
            proxy = new NoOpProxy();
        }
        setProxy(proxy);

        // load the AsyncTask class, ignoring any failure
        try {
            // onCreate runs on the main thread, so loading the class here performs its static
            // initialisation on that thread.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
    }


    /**
     * Static, so every instance and every caller of trackEvent share the one proxy.
     */
    static AnalyticsProxy proxy;

    class NoOpProxy implements AnalyticsProxy {

        @Override
        public void attach(Application application) {
            //do nothing
        }

        @Override
        public void track(Object target) {
            //do nothing
        }
    }
}
