/*
 * Sidebar search bar that starts a global search activity on tap and a web voice search from its
 * mic button. Both intents are built once in static blocks. createView inflates the layout a
 * single time, registers this object as listener, and hides the mic button when no activity
 * handles voice search. Taps on the view close the sidebar first. Each launch then calls
 * startHelperActivity and ignores any error it throws.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.view.SidebarView;

public class GoogleSearchAction extends SidebarAction implements View.OnClickListener,
		View.OnLongClickListener {

	private Context context;
	private View rootView;

	public GoogleSearchAction() {
		super(37);
	}

	/**
	 * Targets one fixed search component and carries FLAG_ACTIVITY_NEW_TASK, so it can start from
	 * the service-style context saved in createView.
	 */
	private final static Intent searchIntent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
	static {
		searchIntent.setComponent(new ComponentName("com.google.android.googlequicksearchbox",
				"com.google.android.googlequicksearchbox.SearchActivity"))
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.search);
	}

	/**
	 * Asks for a web-search language model and attaches a bundle whose source entry is
	 * "launcher-widget".
	 */
	private final static Intent voiceSearchIntent;
	static {
		Bundle appSearchData = new Bundle();
		appSearchData.putString("source", "launcher-widget");

		voiceSearchIntent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
		voiceSearchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		voiceSearchIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
		voiceSearchIntent.putExtra(SearchManager.APP_DATA, appSearchData);
	}
	
	/**
	 * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
	 * startActivity can reach with an implicit intent.
	 */
	private static boolean hasActivity(Context context, Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	@Override
	public View createView(SidebarView view, BarModel bar, View convertView) {
		context = view.getContext();
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.action_google_search, null);
			rootView.setOnClickListener(this);
			rootView.setOnLongClickListener(this);
			// Checked once, at inflation. A voice handler installed later does not bring the
			// button back until a new view is inflated.
			if (hasActivity(context, voiceSearchIntent)) {
				rootView.findViewById(R.id.btn_voice_search).setOnClickListener(this);
			} else {
				rootView.findViewById(R.id.btn_voice_search).setVisibility(View.GONE);
			}
		}

		return rootView;
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter nonFocusFilter, ColorFilter blueFilter) {
		return context.getResources().getDrawable(R.drawable.google);
	}

	@Override
	public void onClick(Context context) {
		startSafely(context, searchIntent);
		try {
			// Uses the context passed in. Any failure here is ignored
			// so the search launch still stands.
			startHelperActivity(context);
		} catch (Throwable t) {
		}
	}

	@Override
	public boolean isExclusive() {
		return true;
	}

	@Override
	public void onClick(View v) {
		closeSidebar(context);
		if (v.getId() == R.id.btn_voice_search) {
			// The voice intent is started with the button's own context, while the helper uses the
			// context saved by createView.
			startSafely(v.getContext(), voiceSearchIntent);
			try {
				startHelperActivity(context);
			} catch (Throwable t) {
			}
		} else {
			onClick(context);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so lifting the finger can still
		// deliver a normal click.
		return false;
	}
}
