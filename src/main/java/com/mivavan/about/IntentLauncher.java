/*
 * Static helpers that turn a store choice, URL, e-mail or class into an intent and start it. Most
 * of them add FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK so any context can start them.
 * They also catch every Throwable around the start and print it, so the caller never sees the
 * failure; openActivity additionally reports whether the start worked. openStoreListing and
 * rateApp only build a target and delegate to openUrl or openMarketListing.
 */
package com.mivavan.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrolia.sidebar.R;

public class IntentLauncher {
	public static void openStoreListing(Context context) {
		String url;
		int store = context.getResources().getInteger(R.integer.mivavan_store);
		// The integer resource selects the store: 1 and 2 pick their own paths and any other value
		// falls to the play path, each followed by this app's package name. For example, store 2
		// for com.example.app gives the samsung path ending in ?com.example.app.
		switch(store) {
			case 1:
				url = "http://m.appmaker.example/amazon?" + context.getPackageName();
				break;
			case 2:
				url = "http://m.appmaker.example/samsung?" + context.getPackageName();
				break;
			default:
				url = "http://m.appmaker.example/play?" + context.getPackageName();
				break;
		}
		openUrl(context, url);
	}
	
	public static void openUrlResource(Context context, int resUrl) {
		try {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(context.getString(resUrl)));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(intent);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public static void openMarketListing(Context context, String packageId) {
		try {
			String url;
            // The pattern resource is formatted with packageId as its argument.
            url = context.getString(R.string.common_market_app_pattern, packageId);
            // Appends a percent-encoded referrer that decodes to utm_source=<this
            // package>&utm_campaign=AppMaker. It is joined with '&', which fits a pattern whose
            // formatted result already carries a query.
            url += "&referrer=utm_source%3D" + context.getPackageName() + "%26utm_campaign%3DAppMaker";
            
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
	
	public static void openSupportSite(Context context, String resUrl, String extra) {
		String url = "https://support.appmaker.example";
		openUrl(context, url);
	}
	
	public static void sendEmail(Context context, String email, String subject, String text) {
		try {
	        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        intent.setType("text/plain");
	        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
	        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {email});
	        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        context.startActivity(intent);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Adds no NEW_TASK flag, so a start from a non-activity context throws and the method returns
	 * false; true means startActivity returned without throwing.
	 */
	public static boolean openActivity(Context context, Class<?> clazz) {
		boolean started = false;
		try{
			context.startActivity(new Intent(context, clazz));
			started = true;
		}
		catch(Throwable ex) {
			ex.printStackTrace();
		}
		
		return started;
	}
	
	public static void rateApp(Context context) {
		// A null context is ignored; otherwise the method opens this app's own market listing.
		if (context != null) {
            openMarketListing(context, context.getPackageName());
		}
	}
	
	public static void openUrl(Context context, String url) {
		try {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
	}
}
