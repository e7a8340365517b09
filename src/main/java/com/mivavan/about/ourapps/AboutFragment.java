/*
 * Builds the about page: it picks a layout depending on whether Google Play Services and the +1
 * button can be reached by reflection, shows the app's logo or icon, and wires the share, website,
 * rate and social buttons to this fragment's onClick. onCreateView must run before onResume,
 * because it sets hasPlayServices, isBeta and plusOneButton, which onResume reads to initialise
 * the +1 button by reflection. Clicks go either to IntentLauncher or to handleLink, which sends a
 * string to a browser, store, e-mail, web-view dialog or activity depending on its form.
 */
package com.mivavan.about.ourapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavan.about.IntentLauncher;
import com.belrolia.sidebar.R;

import org.ads.core.AdHelper;

import java.lang.reflect.Method;

public class AboutFragment extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreateView from isPlayServicesAvailable; onResume touches the +1 button only when
	 * this is true.
	 */
	private boolean hasPlayServices;
	private View plusOneButton;
	/**
	 * Read from the join_beta boolean resource. When true, the rate button reads as a beta-group
	 * link and the +1 target becomes the fixed site address.
	 */
	private boolean isBeta;

	public AboutFragment() {
	}

	public static void showUrlDialog(Activity activity, String url) {
        Log.e("show", url);
        // From Honeycomb on, a framework DialogFragment carries the URL in its arguments so the
        // dialog can be recreated; older versions show a bare dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            FragmentManager fm = activity.getFragmentManager();
            WebDialogFragment newFragment = new WebDialogFragment(url);
            newFragment.show(fm, "dialog");
        } else {
            Dialog dialog = buildDialog(activity, url);
            dialog.show();
        }
    }

	private void handleLink(String link) {
		if (link.equalsIgnoreCase(getActivity().getString(R.string.common_market_app_pattern)) ) {
			IntentLauncher.openMarketListing(getActivity(), getActivity().getPackageName());
		}
		else if (link.equalsIgnoreCase(getActivity().getString(R.string.feedback_email))) {
			IntentLauncher.sendEmail(getActivity(), getString(R.string.feedback_email), getString(R.string.app_name) + " - Ask question", "");
		}
		else if (link.contains("http://") || link.contains("https://")) {
			IntentLauncher.openUrl(getActivity(), link);
		}
		else if (link.contains("file://")) {
			showUrlDialog(getActivity(), link);
		}
		else if (link.startsWith("action:")) {
			// replace removes every occurrence of the prefix, so action:our_apps becomes our_apps
			// and opens the store listing; feedback and unknown actions do nothing.
			String action = link.replace("action:", "");
			if ("feedback".equals(action)) {
				// no action for feedback
			}
			else if ("our_apps".equals(action)) {
				IntentLauncher.openStoreListing(getActivity());
			}
			else if ("this_app".equals(action)) {
				IntentLauncher.openMarketListing(getActivity(), getActivity().getPackageName());
			}
		}
		else {
			try {
				// Any other string is treated as a fully qualified activity class name; a name
				// that doesn't load only prints the stack trace.
				IntentLauncher.openActivity(getActivity(), Class.forName(link));
			} 
			catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The URL travels in the arguments, so the system can recreate the dialog with the no-argument
	 * constructor; the dialog is built on the activity it is attached to.
	 */
	public static class WebDialogFragment extends DialogFragment {
		public WebDialogFragment() {
		}
		public WebDialogFragment(String url) {
			super();
			
			Bundle args = new Bundle();
			args.putString("url", url);
			setArguments(args);
		}
		@Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildDialog(getActivity(), getArguments().getString("url"));
	    }
	}
	
	/**
	 * Shared by both dialog paths. The layout is inflated without a parent because the builder
	 * takes it as its view, and the page starts loading before the dialog is shown; the OK button
	 * only dismisses.
	 */
	static Dialog buildDialog(Activity activity, String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.lib_webview_dialog, null);
        WebView webView = (WebView) dialogLayout.findViewById(R.id.webView1);
        Log.e("buildDialog", url);
        webView.loadUrl(url);
        
        builder.setView(dialogLayout)
        		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		           @Override
				public void onClick(DialogInterface dialog, int which) {
		        	   dialog.dismiss();
		           }
		       });
		return builder.create();
	}
	
	/**
	 * Uses reflection so the code has no compile-time dependency on Play Services. Returns true
	 * only when the +1 button class loads and isGooglePlayServicesAvailable returns 0; FROYO and
	 * older, missing classes or any reflective failure give false.
	 */
	boolean isPlayServicesAvailable() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) return false;

        try {
            Class.forName("com.google.android.gms.plus.PlusOneButton");
            Class<?> utilClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method method = utilClass.getMethod("isGooglePlayServicesAvailable",android.content.Context.class);
            Integer result = (Integer) method.invoke(null, getActivity());
            if (result != null && result == 0) { // 0 means success
                return true;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }

        return false;
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("test", "activity: " + requestCode  + "/" + resultCode);
	}

	@Override
	public void onClick(View v) {
		// Each id maps to one action. The Google+ button reaches this listener only in the plain
		// layout, where onCreateView registers it.
		int id = v.getId();
		if (id == R.id.btn_social_gplus) {
			IntentLauncher.openUrlResource(getActivity(), R.string.googleplus_url);
		}
		else if (id == R.id.btn_social_twitter) {
			IntentLauncher.openUrlResource(getActivity(), R.string.twitter_url);
		}
		else if (id == R.id.btn_social_facebook) {
			IntentLauncher.openUrlResource(getActivity(), R.string.facebook_url);
		}
		else if (id == R.id.action_rate) {
			// In beta mode the rate button opens the community URL instead of the store listing.
			if (isBeta) {
				IntentLauncher.openUrlResource(getActivity(), R.string.community_url);
			}
			else
				IntentLauncher.rateApp(getActivity());
		}
		else if (id == R.id.action_share) {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("text/plain");
	        
	        // The share link is the market pattern formatted with this package name, and the
	        // subject is the app's label; both are filled into share_app_msg.
	        String shareUrl = getString(R.string.common_market_app_pattern, getActivity().getPackageName()); 
	        CharSequence subject = getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager());
	        String shareText = getString(R.string.share_app_msg, subject, shareUrl);
	        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	        
	        // android.content.ClipboardManager and ClipData exist from Honeycomb, so only there is
	        // the share text also copied to the clipboard before the chooser opens.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		        ClipboardManager clipM = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		    	ClipData clip = ClipData.newPlainText(subject, shareText);
		        clipM.setPrimaryClip(clip);
	        }
	        
	        startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
		}
		else if (id == R.id.action_website) {
			IntentLauncher.openUrlResource(getActivity(), R.string.website_url);
		}
		else if (id == R.id.image_mivavan) {
			handleLink("http://m.appmaker.example/?" + getActivity().getPackageName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		hasPlayServices = isPlayServicesAvailable();
		isBeta = getResources().getBoolean(R.bool.join_beta);
		Log.e("Test", "GPS: " + hasPlayServices);
		
		View view = null;
		// The +1 layout is used only when Play Services is present and AdHelper doesn't disable
		// +1. plusOneButton is assigned only in that branch, while the plain layout routes the
		// Google+ button to onClick instead.
		if (hasPlayServices && !AdHelper.isPlusOneDisabled()) {
			view = inflater.inflate(R.layout.lib_fragment_about_plus, container, false);
			plusOneButton = view.findViewById(R.id.plus_one_button);
		}
		else {
			view = inflater.inflate(R.layout.lib_fragment_about, container, false);
			view.findViewById(R.id.btn_social_gplus).setOnClickListener(this);
		}

		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			int icon = 0;
			ImageView view_icon = (ImageView) view.findViewById(R.id.lib_logo);
			// The logo field is read from Gingerbread on; when it is 0 the icon is tried, and if
			// both are 0 the layout's own image stays.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				icon = info.applicationInfo.logo; // 0 if no logo
			}

			if (icon == 0) {
				icon = info.applicationInfo.icon; // 0 if no icon
			}
			
			if (icon != 0) {
				view_icon.setImageResource(icon);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		view.findViewById(R.id.action_share).setOnClickListener(this);
		view.findViewById(R.id.action_website).setOnClickListener(this);
		TextView txt_rate = (TextView) view.findViewById(R.id.action_rate);
		txt_rate.setOnClickListener(this);
		
		// Only the label changes here; onClick reads isBeta to pick the target.
		if (isBeta) {
			txt_rate.setText(R.string.beta_group);
		}
		
		view.findViewById(R.id.btn_social_facebook).setOnClickListener(this);
		view.findViewById(R.id.btn_social_twitter).setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		if (hasPlayServices) {
			try {
				// initialize(String, int) is looked up on the button's runtime class. The URL is
				// the fixed site in beta mode and this app's market page otherwise, and 9999 is
				// passed as the int argument; any failure is logged and swallowed.
				Method m = plusOneButton.getClass().getMethod("initialize", String.class, int.class);
				String url = isBeta ? "http://www.appmaker.example" : getString(R.string.common_market_app_pattern, getActivity().getPackageName());
				m.invoke(plusOneButton, url, 9999);
			}
			catch (Throwable e) {
				Log.e("about", "fail to init g+");
				e.printStackTrace();
			}
		}
	}

}
