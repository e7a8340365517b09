/*
 * Gives static access to an ad helper created by reflection from a class name, so the app still
 * runs when that class is absent. Each method catches Throwable, so a missing helper or a failing
 * call yields false, null or nothing. One helper instance is shared by all callers. Interstitial
 * display depends on a random draw made in initInterstitial.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class AdUtil {
    /**
     * Stays null until init succeeds; hasAd, setup and getAdApps retry init while it is null,
     * while destroy, pause and resume do not.
     */
    private static AdmobHelperInf ad = null;
    /**
     * Result of the last draw in initInterstitial; displayInterstitial returns false while it is
     * false.
     */
    private static boolean showInterstitial;

    public static boolean hasAd() {
        try {
            if (ad == null) {
                init();
            }

            if (ad != null) {
                return ad.hasAds();
            }
        } catch (Throwable e) {
        }
        return false;
    }

    private static void init() {
        try {
            if (ad == null) {
                Class<?> helperClass = Class.forName("com.mivavan.ad.AdmobHelper");
                // The class needs an accessible no-argument constructor and must implement
                // AdmobHelperInf, otherwise ad stays null.
                ad = (AdmobHelperInf) helperClass.newInstance();
            }
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (ClassNotFoundException e) {
        } catch (Throwable e) {
        }
    }

    public static void setup(Activity context, int containerId) {
        setup(context, (ViewGroup) context.findViewById(containerId), true);
    }

    public static void remove(Activity context, int containerId) {
        // The ad is destroyed and the container hidden only when a view with that id exists.
        View v = context.findViewById(containerId);

        if (v != null) {
            destroy();
            v.setVisibility(View.GONE);
        }
    }

    public static void setup(Activity context, ViewGroup container, boolean isRequestAd) {
        try {
            if (ad == null) {
                init();
            }

            if (ad != null) {
                // The ad unit id comes from the adinf string resource ad_id.
                String adId = context.getString(org.dalritro.adinf.R.string.ad_id);
                ad.setup(context, container, adId, isRequestAd);
            }
        } catch (Throwable e) {
        }
    }

    public static void destroy() {
        try {
            if (ad != null) {
                ad.onDestroy();
            }
        } catch (Throwable e) {
        }
    }

    public static void pause() {
        try {
            if (ad != null) {
                ad.onPause();
            }
        } catch (Throwable e) {
        }
    }

    public static void resume() {
        try {
            if (ad != null) {
                ad.onResume();
            }
        } catch (Throwable e) {
        }
    }

    public static ArrayList<AdApp> getAdApps(Context context) {
        try {
            if (ad == null) {
                init();
            }

            if (ad != null) {
                return ad.getAdApps(context);
            }
        } catch (Throwable e) {
        }

        // Null also when the helper could not be created or threw.
        return null;
    }

    public static final void initInterstitial(Activity context) {
        try {
            int interstitial_rate = context.getResources().getInteger(org.dalritro.adinf.R.integer.interstitial_rate);
            // Chance in percent: with interstitial_rate 30, Math.random() * 100 falls below 30
            // about 30 times in 100, so roughly 30% of calls turn the interstitial on.
            AdUtil.showInterstitial = (Math.random() * 100 < interstitial_rate);

            if (showInterstitial) {
                init();

                String adId = context.getString(org.dalritro.adinf.R.string.ad_id);
                ad.initInterstitial(context, adId);
            }
        } catch (Throwable e) {
        }
    }

    public static final boolean displayInterstitial() {
        try {
            if (showInterstitial) {
                return ad.displayInterstitial();
            }
        } catch (Throwable e) {
        }
        return false;
    }

}
