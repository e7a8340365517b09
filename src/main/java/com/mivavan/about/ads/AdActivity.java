/*
 * Base activity that applies the saved language before creation, reports each start to
 * ActivityTracker, and forwards pause, resume and destroy to AdHelper whenever shouldShowAds() is
 * true. Ads are placed in setContentView, after the layout is set, and are driven by protected
 * hooks that subclasses override. With the defaults here, every hook returns false or null, so
 * none of the AdHelper calls run.
 */
package com.mivavan.about.ads;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrolia.sidebar.R;
import com.mivavan.app.ActivityTracker;
import com.mivavan.util.LocaleUtils;

import org.ads.core.AdBanner;
import org.ads.core.AdHelper;

public class AdActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called ahead of super.onCreate, before any view is inflated.
        LocaleUtils.applyLanguage(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (shouldShowAds()) {
            AdHelper.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shouldShowAds()) {
            AdHelper.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldShowAds()) {
            AdHelper.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.trackActivity(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        if (shouldShowAds()) {
            // This runs after super.setContentView, so the layout that should hold
            // R.id.ad_container has already been inflated.
            AdHelper.showAd(this, R.id.ad_container);
        }

        if (isAdEnabled()) {
            showAd(getAdUnitId());

            if (hasBanner()) {
                AdHelper.showAd(this, getAdView());
            }
        }
    }

    private void showAd(String adUnitId) {
        if (isAdEnabled() && !TextUtils.isEmpty(getAdUnitId())) {
            AdHelper.showAd(this, adUnitId, 100);
        }
    }

    protected String getAdUnitId() {
        return null;
    }

    protected boolean shouldShowAds() {
        return false;
    }

    protected boolean isAdEnabled() {
        return false;
    }

    protected AdBanner getAdView() {
        return null;
    }

    protected boolean hasBanner() {
        return false;
    }
}
