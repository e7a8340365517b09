/*
 * Tracks purchased products in a per-sku IntPref cache and updates it from the billing service in
 * the com.android.vending package. recheckPurchase binds a one-off connection. On a success
 * response it clears every sku in the iap_key_values array resource, marks each owned product as
 * purchased, sends command 7 to SidebarService and runs the optional callback. An instance must
 * connect() and be connected before buy, whose result Intent goes to processPurchaseResult. The
 * trial helpers read AppPreferences: a flag, and a start time turned into remaining days.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivavan.pref.IntPref;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelperSideBar extends ContextWrapper{
	/**
	 * Set and cleared only by mServiceConn; buy relies on connect() having completed first.
	 */
	private IInAppBillingService mService;

	public static int STATE_UNKNOWN = -1 ;
	public static int STATE_NON_PURCHASED = 0 ;
	public static int STATE_PURCHASED = 1 ;
	
	public static int TRIAL_DAYS = 5 ;
	/**
	 * Trial length that getRemainTrialDayNew counts down from.
	 */
	public static int TRIAL_DAYS_NEW = 5 ;
	public static String BINDING_ACTION = "com.android.vending.billing.InAppBillingService.BIND" ;
    private static final String INAPP = "inapp";
	
	private boolean mIsConnected = false ;

    public static int getPurchaseState(Context context, String sku) {
    	int r;
    	// Reads the sku's IntPref, defaulting to STATE_NON_PURCHASED when nothing is set.
    	r = new IntPref(context, sku).getInt2(STATE_NON_PURCHASED);
    	return r;
    }
    
    public static void recheckPurchase(final Context context) {
    	recheckPurchase(context, null);
    }
    
    /**
     * Returns after requesting the bind; the query and cache update happen later in
     * onServiceConnected.
     */
    public static void recheckPurchase(final Context context, final Runnable callbackIfChanged) {
    	ServiceConnection serviceConn = new ServiceConnection() {
    	    @Override
    	    public void onServiceDisconnected(ComponentName name) {
    	    }

    	    @Override
			public void onServiceConnected(ComponentName name, IBinder service) {
	    		IInAppBillingService m = IInAppBillingService.Stub.asInterface(service);
	    		Bundle ownedItems=null;
	    		try {
					ownedItems = m.getPurchases(3, context.getPackageName(), INAPP, null);
				} catch (RemoteException e) {
					e.printStackTrace();
					// On a remote failure the method returns here, so the cache, the callback and
					// the unbind below are all skipped.
					return;
				}
					if (ownedItems.getInt("RESPONSE_CODE") == 0) {
						// Clears every known sku, not just one, so a product the service no longer
						// reports falls back to non-purchased. Example: the resource lists {x, y},
						// the cache has x=1 and y=1, and the service returns ["y"]: x is removed
						// and y is set to 1 again.
						clearCachePurchase(context);
						ArrayList<String> ownedProductId = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						for (int i = 0; i < ownedProductId.size(); ++i) {
							final String sku = ownedProductId.get(i);
							updateCachePurchasePreference(context, sku, STATE_PURCHASED);
						}
						// Command 7 and the callback both happen only on a success response, while
						// the unbind below runs for any response.
						SidebarService.sendCommand(context, 7);
			    		if (callbackIfChanged != null) {
			    			callbackIfChanged.run();
			    		}
					}
	    		context.unbindService(this);
    		}
   	    };

    	context.bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending") , serviceConn, Context.BIND_AUTO_CREATE);
    }
	    
    private static void updateCachePurchasePreference(Context context, String key, int value){
        // Same IntPref key scheme that getPurchaseState reads and clearCachePurchase removes.
        new IntPref(context, key).setInt(value);
    }

    private static void clearCachePurchase(Context context) {
    	Resources res = context.getResources();
		// Only skus in this array are cleared; cached entries for product ids outside it survive a
		// recheck.
		String[] sutCustomSet = res.getStringArray(com.belrolia.sidebar.R.array.iap_key_values);
		for (String sku : sutCustomSet) {
			new IntPref(context, sku).remove2();
		}
    }
	
	public BillingHelperSideBar(Context base) {
		super(base);
	}

	private final ServiceConnection mServiceConn = new ServiceConnection() {
	    @Override
	    public void onServiceDisconnected(ComponentName name) {
	        mService = null;
	        mIsConnected = false ;
	    }

	    @Override
	    public void onServiceConnected(ComponentName name, 
	        IBinder service) {

	        mService = IInAppBillingService.Stub.asInterface(service);
	        mIsConnected = true ;

	    }
	};
	
	
	/**
	 * Returns nothing, does not read RESPONSE_CODE and only prints failures, so the caller learns
	 * of success only through the Activity result.
	 */
	public void buy(String productID, Activity a, int requestCode) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
					productID, INAPP, productID);
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			if(pendingIntent != null && pendingIntent.getIntentSender() != null){
				a.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
    }
	
	public void connect(){
	    bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending") , mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public boolean isConnected() {
		return mIsConnected ;
	}
	
	/**
	 * Caches the productId from INAPP_PURCHASE_DATA as purchased, then sends command 7 to
	 * SidebarService; a JSON error skips both.
	 */
	public void processPurchaseResult(Intent result) {
		String purchaseDataStr = result.getStringExtra("INAPP_PURCHASE_DATA");
    	JSONObject purchaseData = null;
    	try {
    		purchaseData = new JSONObject(purchaseDataStr);
    		final String sku = purchaseData.getString("productId");
    		updateCachePurchasePreference(this, sku, STATE_PURCHASED);
    		SidebarService.sendCommand(this, 7);
    	} catch(JSONException e) {
    		e.printStackTrace();
    	}
	}
	
    public void release() {
		// Skips unbinding if never connected; mIsConnected is left as it was.
		if( mIsConnected ){
			unbindService(mServiceConn);
		}
    }

	public static boolean isTrialEnabled(Context context) {
		// Delegates to AppPreferences.isTrialOneDay; TRIAL_DAYS_NEW plays no part here.
		return AppPreferences.getInstance(context).isTrialOneDay();
	}

	public static int getRemainTrialDayNew(Context context){
		long startTime = AppPreferences.getInstance(context).getTrialTime();
		long current = System.currentTimeMillis();
		long dif = current - startTime;
		// Subtracts whole elapsed days, truncated, from TRIAL_DAYS_NEW. A start 2.5 days ago gives
		// dif / 86400000 = 2, so 5 - 2 = 3. After 5 days the result reaches zero and then goes
		// negative: 7.2 days gives -2.
		return TRIAL_DAYS_NEW - (int)(dif / 86400000);
	}
	
}
