/*
 * A sidebar action whose custom view opens a global search activity when tapped, and a voice web
 * search from its voice button when some activity handles that intent. Both intents are built
 * once, statically. getCustomView inflates the view once and checks voice support at that time.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.view.SidebarView;

import java.util.List;

public class GoogleSearchAction extends Action implements View.OnClickListener, View.OnLongClickListener {

	/**
	 * An explicit component with FLAG_ACTIVITY_NEW_TASK, which lets it start from a context that
	 * is not an activity.
	 */
	private static Intent MAININTENT = new Intent("android.search.action.GLOBAL_SEARCH").setComponent(new ComponentName("com.google.android.googlequicksearchbox",
			"com.google.android.googlequicksearchbox.SearchActivity")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	private Context mContext;

	private View mView;

	private static Intent VOICEINTENT;

	static {
		// Extras mark the voice request as a web search with a widget source.
		final Bundle widgetAppData = new Bundle();
		widgetAppData.putString("source", "launcher-widget");
		VOICEINTENT = new Intent("android.speech.action.WEB_SEARCH");
		VOICEINTENT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VOICEINTENT.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
		VOICEINTENT.putExtra("app_data", widgetAppData);
	}

	public GoogleSearchAction() {
		super(37);
	}

	/**
	 * Return true if google quick search is available
	 * 
	 * @param ctx
	 * @return true if an activity handles the search intent
	 */
	public static boolean isAvailable(Context ctx) {
		return isAvailable(ctx, MAININTENT);
	}

	private static boolean isAvailable(Context ctx, Intent intent) {
		final PackageManager packageManager = ctx.getPackageManager();
		final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// True when at least one activity matches with MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.digital_clock);
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		return context.getResources().getDrawable(R.drawable.google);
	}

	@Override
	public boolean useCustomView() {
		return true;
	}

	@Override
	public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
		mContext = parentView.getContext();
		// Inflated and wired only once; later calls return the same view and do not check voice
		// support again.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.action_google_search, null);
			mView.setOnClickListener(this);
			mView.setOnLongClickListener(this);
			// Hides the voice button when no activity handles the voice intent.
			if (isAvailable(mContext, VOICEINTENT)) {
				mView.findViewById(R.id.btn_voice_search).setOnClickListener(this);
			} else {
				mView.findViewById(R.id.btn_voice_search).setVisibility(View.GONE);
			}
		}
		return mView;
	}

	@Override
	public void execute(Context context) {
		startSettingActivity(context, MAININTENT);
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses are not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {

		// Closes the sidebar before either launch. The voice button passes the voice intent to
		// startSettingActivity, and any other clicked view runs execute with the main search
		// intent.
		closeSidebar(mContext);
		if (v.getId() == R.id.btn_voice_search) {
			startSettingActivity(v.getContext(), VOICEINTENT);
		} else {
			execute(mContext);
		}
	}

}
