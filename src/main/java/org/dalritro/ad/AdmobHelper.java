/*
 * Places a banner ad in a caller-given container for an activity, along with a local image banner
 * and, on wide screens, a "my apps" image. setup runs once per activity: it adds the local images
 * first and then, if asked, an AdView whose listener is this object. Ad callbacks toggle the local
 * banner: it shows while no ad is loaded or after a failure, and it hides once an ad arrives or
 * opens a screen. A failed load is retried a minute later with a fresh request carrying the last
 * known device location. onDestroy cancels that retry and tears down the AdView.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.List;

public class AdmobHelper implements AdListener, AdmobHelperInf{

	private static final String TAG = "AdmobHelper";
	private AdView mAdView;
	private Activity mContext;
	private ImageView mMyApps;
	private ViewGroup mContainer;
	private ImageView mLocalAdContainer;
	private Location mLocation;
	/**
	 * The last scheduled reload, kept so onDestroy can remove it from the container's queue.
	 */
	private Runnable mRetry;
	
	/**
	 * Marks activities already set up, so a repeat setup call for the same activity does nothing,
	 * while a new activity overwrites mContext and mContainer.
	 */
	HashMap<Activity, Boolean> mCache = new HashMap<Activity, Boolean>(); 

	@Override
	public void onDestroy() {
		try {
			// Removing the pending retry first keeps it from calling loadAd on an AdView that is
			// about to be destroyed.
			if (mContainer != null && mRetry != null) {
				mContainer.removeCallbacks(mRetry);
			}
			if (mAdView != null) {
				// Stop any pending ad request
				mAdView.stopLoading();
				mAdView.destroy();
			}
		} catch (Throwable ex) {
		}
	}

	@Override
	public void setup(Activity context, ViewGroup container, String adId, boolean isRequestAd) {
		
		Boolean did = mCache.get(context);
		if (did == null) {
			
			mCache.put(context, true);
			
			mContext = context;
			mContainer = container;
			
			// The local banner must exist before setUpAd runs, because setUpAd calls showMyApps,
			// which only logs an error when mLocalAdContainer is null.
			setupLocalAdContainer();
			setUpAd(isRequestAd, adId);
		}
	}

	private void setUpAd(boolean isRequestAd, String adId) {
		try {
			if (isRequestAd) {
				// Create a banner ad. The ad size and ad unit ID must be set
				// at this point.
				mAdView = new AdView(mContext, AdSize.BANNER, adId);
				// Add the AdView to the view hierarchy. The view will have no
				// size until the ad is loaded.
				mContainer.addView(mAdView);

				// Set up the Ad listener that is triggered on the state of ad
				// request.
				mAdView.setAdListener(this);

				mAdView.loadAd(getAdRequest());
			}
			// The local banner is shown whether or not an ad is requested, and onReceiveAd hides
			// it later.
			showMyApps(true);

		} catch (Throwable t) {
		}
	}

	private AdRequest getAdRequest() {
		
		AdRequest adrequest = new AdRequest();

		mLocation = getLocation(mContext);
		if (mLocation != null) {
			adrequest.setLocation(mLocation);
		}
		return adrequest;
	}

	private Location getLocation(Activity activity) {
	    Location result = null;
	    
	    try {
	    	// Providers are queried only while no location is cached. The first provider with a
	    	// non-null last known fix wins, and getAdRequest stores that fix in mLocation so later
	    	// requests reuse it.
	    	if (mLocation == null) {
	    		LocationManager lm = (LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE);
	    		List<String> providers = lm.getAllProviders();
	    		
	    		if (providers != null) {
	    			for (String provider: providers) {
	    				try {
	    					result = lm.getLastKnownLocation(provider);
	    					if (result != null) {
	    						return result;
	    					}
	    				} catch (Throwable t) {
	    				}
	    			}
	    		}
	    	}
	    } catch (Throwable t) {
	    	t.printStackTrace();
	    }
	    return mLocation;
	}	

	private void setupLocalAdContainer() {
		try {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			Display display = mContext.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = mContext.getResources().getDisplayMetrics().density;

			// Width is compared in density-independent pixels. For example, 1080 px at density 3
			// gives 360, which is above 350, so the extra image is added; 480 px at density 1.5
			// gives 320, so it is not.
			if (outMetrics.widthPixels / density > 350) {
				mMyApps = (ImageView) inflater.inflate(R.layout.ad_my_apps,
						null);
				mContainer.addView(mMyApps);

				mMyApps.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onMoreApps();
					}
				});
			}

			mLocalAdContainer = (ImageView) inflater.inflate(
					R.layout.ad_mivavan_banner, null);
			mContainer.addView(mLocalAdContainer);
			mLocalAdContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onMoreApps();
				}
			});

		} catch (Throwable t) {
			Log.e(TAG, "setupLocalAdContainer() failed: " + t.getMessage());
			t.printStackTrace();
		}
	}
	
	protected void onMoreApps() {
		
		try {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://m.apps.example/?" + mContext.getPackageName()));
			mContext.startActivity(intent);
		} catch (Throwable t) {
		}
	}

	protected void showMyApps(boolean show) {

		if (mLocalAdContainer == null) {
			Log.e(TAG, "showMyApps(): can not find local ad container!!!");
			return;
		}

		if (show) {
			mLocalAdContainer.setVisibility(View.VISIBLE);
		} else {
			mLocalAdContainer.setVisibility(View.GONE);
		}

	}

	@Override
	public void onDismissScreen(Ad ad) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		showMyApps(true);
		requestAd(ad);
	}

	private void requestAd(final Ad ad) {
		try {
			ad.stopLoading();
		
			// request again after 1 minute
			mRetry = new Runnable() {
				
				@Override
				public void run() {
					try {
						ad.loadAd(getAdRequest());
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			};
			// Posting through the container runs the retry on its UI thread, and 60000 ms is one
			// minute.
			mContainer.postDelayed(mRetry, 60000);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {

		try {
			showMyApps(false);
		} catch (Throwable t) {
		}
	}

	@Override
	public void onReceiveAd(Ad ad) {
		
		try {
			showMyApps(false);
		} catch (Throwable t) {
		}
	}

	@Override
	public boolean hasAds() {
		return true;
	}
}
