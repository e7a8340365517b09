// Stand-in for the ad SDK's banner (the ad service is not rebuilt): shows nothing.
package org.ads.core;

import android.app.Activity;

public class AdBanner {

    public static void show(Activity activity, int containerId) {
    }
}
