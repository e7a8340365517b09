// Stand-in for the ad SDK's facade (the ad service is not rebuilt): every call does nothing.
package org.ads.core;

import android.app.Activity;

public class AdHelper {

    public static void showAd(Activity activity, int containerId) {
    }

    public static void showAd(Activity activity, AdBanner banner) {
    }

    public static void showAd(Activity activity, String adUnitId, int value) {
    }

    public static void destroy() {
    }

    public static void pause() {
    }

    public static void resume() {
    }

    public static boolean isPlusOneDisabled() {
        return true;
    }
}
