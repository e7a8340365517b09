/*
 * Keeps a local cache of which products the user owns and fills it from the in-app billing service
 * in the com.android.vending package. The static recheck methods bind a one-off connection, ask
 * the service for owned items of one type, clear the cached entry for the given sku, write
 * STATE_PURCHASED for every returned product id, run the optional callback and unbind. An instance
 * wraps a Context and must call connect() and wait until isConnected() is true before buy or subs
 * can start a purchase flow. processPurchaseResult then records the bought product from the result
 * Intent, and release() unbinds. isPurcharsed and getPurchaseState read only the cache, not the
 * service.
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
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.mivavan.util.PrefUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper extends ContextWrapper{
	/**
	 * Set and cleared only by the mServiceConn callbacks; buy and subs return -1 while it is null.
	 */
	private IInAppBillingService mService;
	
	/**
	 * Paired with setPackage("com.android.vending") so the bind Intent is explicit and reaches
	 * only that package's billing service.
	 */
	public static String BINDING_ACTION = "com.android.vending.billing.InAppBillingService.BIND" ;
	public static int REQUEST_KEY = 10 ;

	/**
	 * Cached purchase states stored per sku; an sku with no stored entry reads as
	 * STATE_NON_PURCHASED.
	 */
	public static int STATE_UNKNOWN = -1 ;
	public static int STATE_NON_PURCHASED = 0 ;
	public static int STATE_PURCHASED = 1 ;

	/**
	 * Item type strings passed to getPurchases and getBuyIntent to pick one-time products or
	 * subscriptions.
	 */
	private static final String INAPP = "inapp";
	private static final String SUBS = "subs";
	
	private boolean mIsConnected = false ;

    public static int getPurchaseState(Context context, String sku) {
    	int r;
    	// The sku itself is the cache key; PrefUtils.getInt3 falls back to STATE_NON_PURCHASED
    	// when nothing is stored.
    	r = PrefUtils.getInt3(context, sku, STATE_NON_PURCHASED);
    	return r;
    }
    
    /**
     * Returns as soon as the bind is requested; the query, cache update and callback happen later
     * in onServiceConnected.
     */
    public static void recheckPurchase(final Context context, final Runnable callbackIfChanged, final String sku) {
    	ServiceConnection serviceConn = new ServiceConnection() {
    	    @Override
    	    public void onServiceDisconnected(ComponentName name) {
    	    }

    	    @Override
			public void onServiceConnected(ComponentName name, IBinder service) {
	    		IInAppBillingService m = IInAppBillingService.Stub.asInterface(service);
	    		try {
					// Billing API version 3, one-time products only; the null continuation token
					// asks for the first page of results.
					Bundle ownedItems = m.getPurchases(3, context.getPackageName(), INAPP, null);
					if (ownedItems.getInt("RESPONSE_CODE") == 0) {
						// Only the given sku is cleared before owned items are rewritten, so if it
						// is no longer owned it reads as non-purchased while other skus keep their
						// values. Example: cache {a=1, b=1}, sku "a", service returns ["b"]: a is
						// removed and b is written as 1 again.
						PrefUtils.remove3(context, sku);
						ArrayList<String> ownedProductId = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						for (int i = 0; i < ownedProductId.size(); ++i) {
							updateCachePurchasePreference(context, ownedProductId.get(i), STATE_PURCHASED);
						}
					}
		    		// Runs whether or not RESPONSE_CODE was 0, so callers hear back after every
		    		// answered query, not only after a change.
		    		if( callbackIfChanged != null){
		    			callbackIfChanged.run();
		    		}
		    		// Ties the connection's life to this one query; a Throwable thrown earlier is
		    		// caught and printed, and then neither the callback nor this unbind runs.
		    		context.unbindService(this);
				} catch (Throwable e) {
					e.printStackTrace();
				}
    		}
   	    };

    	try{
    		// If binding throws, the callback still runs so a waiting caller gets an answer; a
    		// bind that just returns false runs no callback here.
    		context.bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending") , serviceConn, Context.BIND_AUTO_CREATE);
    	}catch(Exception e){
    		if( callbackIfChanged != null){
    			callbackIfChanged.run();
    		}
    	}
    }

    public static void recheckPurchase(final Context context, final String sku) {
    	recheckPurchase(context, null, sku);
	}

    /**
     * Same flow as recheckPurchase but for SUBS items; results go to the same cache keyed by
     * product id, so subscriptions and one-time products share one key space.
     */
    public static void recheckSubs(final Context context, final Runnable callbackIfChanged, final String sku) {
    	ServiceConnection serviceConn = new ServiceConnection() {
    	    @Override
    	    public void onServiceDisconnected(ComponentName name) {
    	    }

    	    @Override
			public void onServiceConnected(ComponentName name, IBinder service) {
	    		IInAppBillingService m = IInAppBillingService.Stub.asInterface(service);
	    		try {
					Bundle ownedItems = m.getPurchases(3, context.getPackageName(), SUBS, null);
					if (ownedItems.getInt("RESPONSE_CODE") == 0) {
						PrefUtils.remove3(context, sku);
						ArrayList<String> ownedProductId = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						for (int i = 0; i < ownedProductId.size(); ++i) {
							updateCachePurchasePreference(context, ownedProductId.get(i), STATE_PURCHASED);
						}
					}
		    		if( callbackIfChanged != null){
		    			callbackIfChanged.run();
		    		}
		    		context.unbindService(this);
				} catch (Throwable e) {
					e.printStackTrace();
				}
	    		
    		}
   	    };

    	try{
    		context.bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending") , serviceConn, Context.BIND_AUTO_CREATE);
    	}catch(Exception e){
    		if( callbackIfChanged != null){
    			callbackIfChanged.run();
    		}
    	}
    }

    public static void recheckSubs(final Context context, final String sku) {
    	recheckSubs(context, null, sku);
	}
	    
    private static void updateCachePurchasePreference(Context context, String key, int value){
    	// Every cache write in this class goes through here, storing the state under the product
    	// id with PrefUtils.putInt2.
    	PrefUtils.putInt2(context, key, value);
    }
	
	public BillingHelper(Context base) {
		super(base);
	}

	/**
	 * Long-lived connection for this instance; mIsConnected tracks whether mService can be used.
	 */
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
	 * Returns -1 when not connected and -2 when the remote call or launching the flow throws.
	 * Otherwise it returns the service's RESPONSE_CODE even when no BUY_INTENT came back, so
	 * callers must check it.
	 */
	public int buy(String productID, Activity a, int requestCode) {
        if (mService == null) return -1;
        try {
           Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                    productID, INAPP, productID);
           int response = buyIntentBundle.getInt("RESPONSE_CODE");
           PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
           // The flow's outcome reaches the Activity's onActivityResult under requestCode, and
           // that data Intent is what processPurchaseResult takes.
           if(pendingIntent != null && pendingIntent.getIntentSender() != null){
            a.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, 
              new Intent(), Integer.valueOf(0), Integer.valueOf(0),
              Integer.valueOf(0));
           }
           return response;
        }catch (RemoteException rex){
        	rex.printStackTrace();
        }catch (IntentSender.SendIntentException siex){
        	siex.printStackTrace();
        }
        
        return -2;
    }
	
	/**
	 * Same contract and return values as buy, for subscriptions.
	 */
	public int subs(String productID, Activity a, int requestCode) {
        if (mService == null) return -1;
        try {
           Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productID, SUBS, productID);
           int response = buyIntentBundle.getInt("RESPONSE_CODE");
           PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
           if(pendingIntent != null && pendingIntent.getIntentSender() != null){
            a.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, 
              new Intent(), Integer.valueOf(0), Integer.valueOf(0),
              Integer.valueOf(0));
           }
           return response;
        }catch (RemoteException rex){
        	rex.printStackTrace();
        }catch (IntentSender.SendIntentException siex){
        	siex.printStackTrace();
        }
        
        return -2;
    }
	
	public void connect(){
	    // Binding completes asynchronously; isConnected() stays false until onServiceConnected
	    // runs.
	    bindService(new Intent(BINDING_ACTION).setPackage("com.android.vending") , mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public boolean isConnected(){
		return mIsConnected ;
	}
	
	/**
	 * Returns true only after the productId from the INAPP_PURCHASE_DATA JSON is cached as
	 * purchased; a parse error or missing productId leaves the cache untouched and returns false.
	 */
	public boolean processPurchaseResult(Intent result){
		boolean done=false;

		String purchaseDataStr=result.getStringExtra("INAPP_PURCHASE_DATA");
    	JSONObject purchaseData=null;
    	
    	try{
    		purchaseData=new JSONObject(purchaseDataStr);
    		
    		updateCachePurchasePreference(this, purchaseData.getString("productId"), STATE_PURCHASED);
        	
        	done=true;
    	}catch(JSONException e){
    		e.printStackTrace();
    	}
		
		return done;
	}
	
    public void release() {
		// Avoids unbinding when onServiceConnected never ran; mIsConnected is not reset here.
		if( mIsConnected ){
			unbindService(mServiceConn);
		}
    }

	/**
	 * Reflects only the last recheck or processed purchase, not the service's live state.
	 */
	public static boolean isPurcharsed(Context context, String sku) {
		return getPurchaseState(context, sku) == STATE_PURCHASED;
	}

	public static boolean isAwesome(Context context, String sku) {
		return isPurcharsed(context, sku);
	}
	
}
