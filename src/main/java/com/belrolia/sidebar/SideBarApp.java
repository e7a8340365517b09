/*
 * Application subclass whose onCreate sets up process-wide state in order: theme init, a crash
 * handler, the sidebar service and its refresh, GPS widget detection, a cached table of device
 * features, and a purchase recheck. Static helpers then answer licensing questions for screens:
 * showAds skips the banner during an active trial or when any of five paid SKUs reads as
 * purchased. isFreeVersion and hasPaidLicense instead rely on the AppPreferences flags for pre-v2
 * users or a stored purchase. Feature flags live in the static featureSupport map, filled once per
 * process.
 */
package com.belrolia.sidebar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.vending.billing.BillingHelperSideBar;
import com.mivavan.app.BaseApplication;
import com.mivavan.exception.ExceptionHandler;
import com.belrolia.sidebar.model.action.GpsToggler;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.DisplaySettings;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.util.ThemeHelper;

import java.util.HashMap;

public class SideBarApp extends BaseApplication {
    public static final byte[] keyBytes = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Filled by loadFeatures during onCreate; keys are system feature names plus one custom
     * brightness key, and values say whether the device supports each. Reads made before onCreate
     * find the map empty.
     */
    public static HashMap<String, Boolean> featureSupport = new HashMap<String, Boolean>();

    /**
     * Each flag is computed once at class load from the running SDK level; on API 16, for example,
     * hasApi16 and every lower flag are true and hasApi17 is false.
     */
    public static final boolean hasApi17 = Build.VERSION.SDK_INT >= 17;
    public static final boolean hasApi16 = Build.VERSION.SDK_INT >= 16;
    public static final boolean hasApi15 = Build.VERSION.SDK_INT >= 15;
    public static final boolean hasApi14 = Build.VERSION.SDK_INT >= 14;
    public static final boolean hasApi11 = Build.VERSION.SDK_INT >= 11;

    /**
     * Product ids checked by showAds and hasAnyPurchase; skuTrial is not among them.
     */
    public static String skuBeginner1 = "beginer1";
    public static String skuBeginner2 = "beginer2";
    public static String skuPro1 = "pro1";
    public static String skuPro2 = "pro2";
    public static String skuPremium = "premium";
    public static String skuTrial = "trial_1day";

    @Override
    public void onCreate() {

        // Runs before super.onCreate, so ThemeHelper is initialised before any BaseApplication
        // setup.
        ThemeHelper.init(this);

        super.onCreate();
        // An uncaught exception opens the crash report screen, then ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this, true));
        // The service is started before SidebarHelper is asked to update it.
        startService(new Intent(this, SidebarService.class));

        SidebarHelper.updateSidebarService(this);

        GpsToggler.detectGpsWidget(this);
        // Must run here in onCreate so featureSupport is filled before any screen reads it.
        loadFeatures();

        BillingHelperSideBar.recheckPurchase(this);

        initLater();
    }

    private void initLater() {
    }

    /**
     * Trial first: while it is active the method returns and no banner is shown. Otherwise the
     * five paid SKUs are checked in order; with the trial over and only pro2 bought, the fourth
     * check returns. Only when none is purchased does the banner go into R.id.ad_container of the
     * given activity.
     */
    public static void showAds(Activity act) {
        if (isInTrial(act))
            return;

        if (isPurchased(act, skuBeginner1)
                || isPurchased(act, skuBeginner2)
                || isPurchased(act, skuPro1)
                || isPurchased(act, skuPro2)
                || isPurchased(act, skuPremium)
            )
            return;

        org.ads.core.AdBanner.show(act, R.id.ad_container);
    }

    /**
     * Free means neither the pre-v2 flag nor the stored purchase flag is set, the exact negation
     * of hasPaidLicense; billing SKUs are not queried here.
     */
    public static boolean isFreeVersion(Context act) {
        AppPreferences appPrefs = AppPreferences.getInstance(act);

        if (appPrefs.isBeforeV2() || appPrefs.isPurchased())
            return false;

        return true;
    }

    /**
     * True only when billing reports STATE_PURCHASED for that SKU; any other state counts as not
     * bought.
     */
    private static boolean isPurchased(Context act, String sku) {
        return BillingHelperSideBar.getPurchaseState(act, sku) == BillingHelperSideBar.STATE_PURCHASED;
    }

    /**
     * One entry per feature; the brightness key comes from DisplaySettings, not from
     * PackageManager.
     */
    private void loadFeatures() {
        PackageManager pm = getPackageManager();

        featureSupport.put("android.hardware.bluetooth", pm.hasSystemFeature("android.hardware.bluetooth"));
        featureSupport.put("android.hardware.location.gps", pm.hasSystemFeature("android.hardware.location.gps"));

        featureSupport.put("android.hardware.telephony", pm.hasSystemFeature("android.hardware.telephony"));

        featureSupport.put("com.mivavan.onetap.AUTO_BRIGHTNESS", DisplaySettings.isAutoBrightnessAvailable(this));

        featureSupport.put("android.hardware.camera.flash", pm.hasSystemFeature("android.hardware.camera.flash"));
    }

    public static boolean hasPaidLicense(Context context) {
        AppPreferences pref = AppPreferences.getInstance(context);

        return pref.isBeforeV2() || pref.isPurchased();
    }

    /**
     * Same five SKUs as showAds, in the same order, but with no trial check.
     */
    public static boolean hasAnyPurchase(Context context) {
        return isPurchased(context, skuBeginner1)
                || isPurchased(context, skuBeginner2)
                || isPurchased(context, skuPro1)
                || isPurchased(context, skuPro2)
                || isPurchased(context, skuPremium);
    }

    /**
     * Both conditions must hold: the trial is enabled and at least one day remains; with 0
     * remaining days the trial counts as over.
     */
    public static boolean isInTrial(Context act) {
        return BillingHelperSideBar.isTrialEnabled(act) && BillingHelperSideBar.getRemainTrialDayNew(act) > 0;
    }
}
