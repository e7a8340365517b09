/*
 * Fills a caller-supplied container with a house banner image, an optional rotating app-icon slot
 * and an optional AdMob banner, and loads and shows an interstitial. setup runs once per activity:
 * it may start a background download of the ad list, inflates the house views, then requests the
 * banner. The icon slot is driven by a self-reposting Runnable that reads the cached JSON list
 * through getAdApps and fetches images with DownloadImageTask. Banner callbacks hide the house
 * banner when an AdMob ad loads or opens, and show it again on failure with a one-minute retry.
 * The lifecycle methods pause, resume and tear down the banner and the posted Runnables.
 */
package com.mivavan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivavan.ad.networklib.DHTRunNetworkTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.dalritro.ad.AdApp;
import org.dalritro.ad.AdmobHelperInf;
import org.dalritro.ad.R;
import org.json.JSONArray;

public class AdmobHelper implements AdmobHelperInf {
	private static final String MIVAVAN_AUTH = "YOUR_AUTH_KEY";
	private static final String MIVAVAN_GET_ADS_ENDPOINT = "http://ads.publisher.example/dataapi";

	private static final String METHOD_GET_ADS = "get_list_ads";

	private Activity mContext;
	private AdView mAdView;
	private ViewGroup mContainer;
	private InterstitialAd mInterstitial;
	private ImageView mLocalAdContainer; // only image
	private ImageView mMyAppView; // icon app ad
	/**
	 * Only the presence of an activity as a key matters: setup does nothing for an activity it has
	 * already seen.
	 */
	HashMap<Activity, Boolean> mCache = new HashMap<Activity, Boolean>();

	public static final String PREF_EXPIRATION_TIME_KEY = "pref_expiration_time_key";
	public static final String PREF_SWITCH_TIME_KEY = "pref_switch_time_key";

	/**
	 * The ad currently in the icon slot, or null while the generic icon is shown; the icon click
	 * handler uses it to choose the target URL.
	 */
	private AdApp adsWillShow = null;
	/**
	 * Counts completed icon ticks; its parity decides whether a tick shows a listed app or the
	 * generic icon.
	 */
	private long postDelayCount = 0;
	private Runnable loadAdRunable = null;
	/**
	 * The latest pending banner reload posted on mContainer, kept so onDestroy can remove it.
	 */
	private Runnable mRetry = null;

	// local ads
	ArrayList<AdApp> listAppAds = null;

	@Override
	public void onPause() {
		try {
			if (mAdView != null){
				mAdView.pause();
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onResume() {
		try {
			if (mAdView != null){
				mAdView.resume();
			}	
			// Removing before posting keeps a single pending copy. Without it, each resume would
			// start another self-reposting chain.
			if (mMyAppView != null && loadAdRunable != null) {
				mMyAppView.removeCallbacks(loadAdRunable);
				mMyAppView.post(loadAdRunable);
			}
		} catch (Throwable e) {
		}
	}

	@Override
	public void onDestroy() {

		try {
			if (mAdView != null){
				mAdView.destroy();
			}	
			if (mMyAppView != null && loadAdRunable != null) {
				mMyAppView.removeCallbacks(loadAdRunable);
			}
			if (mContainer != null && mRetry != null) {
				mContainer.removeCallbacks(mRetry);
			}

		} catch (Throwable e) {
		}
	}

	/**
	 * Sets up the ad views once per activity.
	 * 
	 * @param activity
	 * @param container
	 * @param adId
	 * @param premium
	 */
	@Override
	public void setup(Activity activity, ViewGroup container, String adId, boolean premium) {
		Boolean didSetup = mCache.get(activity);
		if (didSetup == null) {
			mCache.put(activity, true);

			mContext = activity;
			mContainer = container;

			// The house views are added to the container before setUpAd inserts the banner at
			// index 0, so the banner ends up ahead of them.
			setupAppAdsCache();

			setupLocalAdContainer();

			// can set up admob
			setUpAd(premium, adId);

		}

	}

	private void setupAppAdsCache() {
		// A fetch starts when there is no cache file, or when the stored expiration has passed;
		// both cases require a connection. The preference default of 0 makes an unset expiration
		// count as expired. The pre-Honeycomb branch uses execute because executeOnExecutor does
		// not exist there.
		try {
			// check invalid cache
			if (!MistUtils.checkCacheFileExist(mContext)) {
				if (MistUtils.checkInternetConnection(mContext)) {
					// request for a version
					DHTRunNetworkTask downloadTask = new DHTRunNetworkTask(mContext);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						downloadTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								// request http
								MIVAVAN_AUTH, METHOD_GET_ADS, null, MIVAVAN_GET_ADS_ENDPOINT);
					} else {
						downloadTask.execute(MIVAVAN_AUTH, METHOD_GET_ADS, null, MIVAVAN_GET_ADS_ENDPOINT);
					}
				}
			} else {
				// cached but expired
				long saveExpirationTime = PrefUtils.getLongPreference(mContext, PREF_EXPIRATION_TIME_KEY, 0);
				if ((System.currentTimeMillis() > saveExpirationTime) && (MistUtils.checkInternetConnection(mContext))) {
					DHTRunNetworkTask downloadTask = new DHTRunNetworkTask(mContext);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						downloadTask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR,
								// request to http
								MIVAVAN_AUTH, METHOD_GET_ADS, null, MIVAVAN_GET_ADS_ENDPOINT);
					} else {
						downloadTask.execute(MIVAVAN_AUTH, METHOD_GET_ADS, null, MIVAVAN_GET_ADS_ENDPOINT);
					}
				}
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * Setup admob ads
	 * 
	 * @param showAdmob
	 *            whether to request an AdMob banner
	 * @param adId
	 *            published id
	 */
	private void setUpAd(boolean showAdmob, String adId) {
		try {
			// The banner is requested only when the flag passed to setup as premium is true and
			// Play services report SUCCESS. showMyApps(true) runs in every case, so the house
			// banner stays visible until onAdLoaded hides it.
			if (showAdmob && isGooglePlayServiceAvail()) {
				try {
					mAdView = new AdView(mContext);
					mAdView.setAdUnitId(adId);
					mAdView.setAdSize(AdSize.BANNER);
					mContainer.addView(mAdView, 0);
					mAdView.setAdListener(new MyAdListener());
					mAdView.loadAd(getAdRequest());

				} catch (Throwable t) {
				}

			}
			showMyApps(true);
		} catch (Throwable t) {
		}

	}

	private AdRequest getAdRequest() {

		AdRequest adrequest = new AdRequest.Builder().build();
		return adrequest;
	}

	/**
	 * On setup local ads Container, we always set up the banner include our
	 * icon image (s) and my icon app ad
	 * 
	 */
	private void setupLocalAdContainer() {
		try {
			// setup container
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The root of the banner layout must be an ImageView for this cast to succeed.
			mLocalAdContainer = (ImageView) layoutInflater.inflate(R.layout.ad_mivavan_banner, null);
			mContainer.addView(mLocalAdContainer);

			// setup for ads service

			mLocalAdContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onMoreApps();
				}
			});

			// screen width in pixels
			Display display = mContext.getWindowManager().getDefaultDisplay();
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			display.getMetrics(mDisplayMetrics);

			// Width in dp is pixels divided by density. For example, 1080 px at density 3.0 gives
			// 360 dp and the icon slot is added, while 480 px at 1.5 gives 320 dp and it is
			// skipped, leaving mMyAppView and loadAdRunable null.
			final float density = mContext.getResources().getDisplayMetrics().density;

			// My app view can only be shown if width > 350dp
			if (mDisplayMetrics.widthPixels / density > 350) {
				mMyAppView = (ImageView) layoutInflater.inflate(R.layout.ad_my_apps, null);
				// Width 0 with weight 1 gives the slot the remaining row space. The 48 dp height
				// and 8 dp margin become 144 px and 24 px at density 3.0.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (48 * density));
				params.leftMargin = (int) (8 * density);
				params.weight = 1;
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				mMyAppView.setLayoutParams(params);
				mContainer.addView(mMyAppView);

				// setup for ads service
				mMyAppView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adsWillShow == null) {
							onMoreApps();
						} else {
							onMoreApps(adsWillShow.getoUrl());
						}

					}
				});

				// Run the Runnable periodically
				if (loadAdRunable == null) {
					// The interval is read once from a preference that defaults to 15000 ms. The
					// first run happens synchronously here, so with the default the ticks fall at
					// 0 s, 15 s, 30 s and so on.
					long delay = PrefUtils.getLongPreference(mContext, PREF_SWITCH_TIME_KEY, 15000);
					loadAdRunable = new Runnable() {
						@Override
						public void run() {
							loadIconAppAds(postDelayCount);
							mMyAppView.postDelayed(this, delay);
						}
					};
					loadAdRunable.run();
				}

			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void loadIconAppAds(long count) {
		try {
			// Even ticks pick a random app from the cached list and odd ticks show the generic
			// icon, so the two alternate. An app whose image is not cached is downloaded when a
			// connection exists and fills the view later, but adsWillShow is set at once. An empty
			// list, a missing cache or no connection falls back to the generic icon.
			if (count % 2 == 0) {
				if (MistUtils.checkCacheFileExist(mContext)) {
					ArrayList<AdApp> listAppAds = getAdApps(mContext);
					if (listAppAds.size() > 0) {
						adsWillShow = MistUtils.randomAppAds(listAppAds);
						if (!MistUtils.checkImageCacheExist(mContext, adsWillShow.getPkg())) {
							// có mạng thì load ảnh mới
							if (MistUtils.checkInternetConnection(mContext)) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											adsWillShow.getiUrl());
								} else {
									new DownloadImageTask(mContext, mMyAppView, adsWillShow.getPkg()).execute(adsWillShow.getiUrl());
								}
							} else {
								showAllAppsAd();
							}

						} else {
							// add caches images
							mMyAppView.setImageBitmap(BitmapFactory.decodeFile(MistUtils.getImageCachePath(mContext,
									(adsWillShow.getPkg()))));
						}
					} else {
						showAllAppsAd();
					}
				} else {
					showAllAppsAd();
				}
			} else {
				showAllAppsAd();
			}

			// The count advances only when the tick did not throw, so after a throw the next tick
			// keeps the same parity.
			postDelayCount++;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void showAllAppsAd() {
		mMyAppView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_other_app));
		// Clearing adsWillShow makes the icon click open the generic more-apps page.
		adsWillShow = null;
	}

	protected void onMoreApps() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.publisher.example/?" + mContext.getPackageName()));
			mContext.startActivity(intent);
		} catch (Throwable t) {

		}
	}

	protected void onMoreApps(String oUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(oUrl));
			mContext.startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void showMyApps(boolean show) {
		if (mLocalAdContainer != null) {
			if (show) {
				mLocalAdContainer.setVisibility(View.VISIBLE);
			} else {
				mLocalAdContainer.setVisibility(View.GONE);
			}
		}
	}

	private void requestAd() {
		try {
			// Each failure replaces mRetry with a fresh reload posted one minute later; onDestroy
			// removes only the one held there.
			mRetry = new Runnable() {

				@Override
				public void run() {
					try {
						mAdView.loadAd(getAdRequest());
					} catch (Throwable e) {
						e.printStackTrace();
					}

				}
			};
			mContainer.postDelayed(mRetry, 1 * 60 * 1000); // 1 minute

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	class MyAdListener extends AdListener {

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			// Showing the house banner again and scheduling a reload means a reload that fails
			// lands here once more, so retries repeat every minute until a load succeeds.
			showMyApps(true);
			requestAd();
		}

		@Override
		public void onAdLeftApplication() {

			super.onAdLeftApplication();
			// Leaving the app stops the icon rotation; onResume posts it again.
			if (mMyAppView != null) {
				try {
					mMyAppView.removeCallbacks(loadAdRunable);
				} catch (Throwable t) {
				}
			}

		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			// hide apps
			try {
				showMyApps(false);
			} catch (Throwable e) {
			}

		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			// hide apps
			try {
				showMyApps(false);
			} catch (Throwable e) {
			}
		}

	}

	@Override
	public boolean hasAds() {
		return true;
	}

	@Override
	public ArrayList<AdApp> getAdApps(Context context) {
		// After the first successful read, the parsed list is kept and later changes to the cache
		// file are not re-read. Each element needs the pkg, iurl, burl and ocurl strings and an
		// integer active. On any error, the entries parsed so far are returned, but the field is
		// reset to null so the next call parses from scratch.
		if (listAppAds == null) {
			listAppAds = new ArrayList<AdApp>();
			try {
				String cacheJson = MistUtils.readJsonCache(context);
				JSONArray appAdsJsonData = new JSONArray(cacheJson);
				for (int i = 0; i < appAdsJsonData.length(); i++) {
					listAppAds.add(new AdApp(appAdsJsonData.getJSONObject(i).getString("pkg"), appAdsJsonData.getJSONObject(i)
							.getString("iurl"), appAdsJsonData.getJSONObject(i).getString("burl"), appAdsJsonData.getJSONObject(i)
							.getString("ocurl"), appAdsJsonData.getJSONObject(i).getInt("active")));
				}
			} catch (Throwable e) {
				e.printStackTrace();
				ArrayList<AdApp> partial = listAppAds;
				listAppAds = null;
				return partial;
			}
		}
		return listAppAds;
	}

	@Override
	public void initInterstitial(Activity context, String adId) {
		try {
			mInterstitial = new InterstitialAd(context);
			mInterstitial.setAdUnitId(adId);
			final AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest);
		} catch (Throwable t) {

		}

	}

	@Override
	public boolean displayInterstitial() {
		try {
			// Returns false without waiting when the interstitial is missing or has not finished
			// loading.
			if (mInterstitial != null && mInterstitial.isLoaded()) {
				mInterstitial.show();
				return true;
			}
		} catch (Throwable t) {
		}
		return false;
	}

	@Override
	public boolean isGooglePlayServiceAvail() {
		boolean avail = false;
		try {
			// Any result other than SUCCESS, or a thrown exception, counts as unavailable.
			avail = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
		} catch (Throwable t) {
		}
		return avail;
	}

}
