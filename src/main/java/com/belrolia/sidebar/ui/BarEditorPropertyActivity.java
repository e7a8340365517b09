/*
 * Shows a full-screen SidebarBarLayout for adjusting the bars with state 0, given the bar id from
 * the "id" extra. While the screen is visible it sends SidebarService commands through
 * sendSidebarUpdate. Command 4 with "ac" true goes when a bar id was given and the sidebar is
 * enabled. Commands 13 on resume and 14 on pause go when the sidebar is enabled and shown. Back
 * first closes the height panel if it is open; otherwise it may save every bar's geometry and
 * notify the service before leaving.
 */
package com.belrolia.sidebar.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.view.SidebarBarLayout;

import java.util.ArrayList;

public class BarEditorPropertyActivity extends BaseActivity {

	private AppPreferences settings;
	private SidebarDatabase barStore;
	private FrameLayout rootLayout;

	private SidebarBarLayout view;
	/**
	 * -1 means no bar id was passed in.
	 */
	private long barId = -1;
	private ArrayList<BarModel> bars;

	private void notifyServiceResume() {
		if (barId != -1 && settings.isEnabled()) {
			Bundle params = new Bundle();
			params.putInt("cmd", 4);
			params.putBoolean("ac", true);
			SidebarService.sendSidebarUpdate(BarEditorPropertyActivity.this, params);
		}
		if (settings.isEnabled() && settings.isShowSideBar()) {
			Bundle params = new Bundle();
			params.putInt("cmd", 13);
			SidebarService.sendSidebarUpdate(BarEditorPropertyActivity.this, params);
		}
	}

	/**
	 * Pairs with command 13 sent by notifyServiceResume; called from both onPause and onDestroy.
	 */
	private void notifyServicePause() {
		if (settings.isEnabled() && settings.isShowSideBar()) {
			Bundle params = new Bundle();
			params.putInt("cmd", 14);
			SidebarService.sendSidebarUpdate(BarEditorPropertyActivity.this, params);
		}
	}

	private void attachView() {
		view = new SidebarBarLayout(this, bars, barId);
		rootLayout = (FrameLayout) findViewById(R.id.root);
		rootLayout.addView(view, view.getLayoutGestureExpand());
	}

	@Override
	public void onBackPressed() {
		// Back in state 2 only closes the height panel and keeps the screen open.
		if (view.hasState(2)) {
			view.dismissHeightPanel();
		} else {
			// Each bar in the list given to the layout is saved, not only the one named by barId,
			// followed by command 4.
			if (barId != -1 || view.heightChanged) {
				for (BarModel bar1 : bars) {
					barStore.updateBarGeometry(bar1);
				}
				Bundle params = new Bundle();
				params.putInt("cmd", 4);
				params.putBoolean("ac", true);
				SidebarService.sendSidebarUpdate(this, params);
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window flags and requestWindowFeature are set before setContentView, which Android
		// requires for window features.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_bar_edit_property);

		barStore = SidebarDatabase.getInstance(this);
		settings = AppPreferences.getInstance(this);

		try {
			// getExtras() is null when the intent carries no extras; the catch then leaves barId
			// at -1.
			barId = getIntent().getExtras().getLong("id", -1);
		} catch (Throwable e) {
		}
		bars = barStore.getBarsByState(0);

		attachView();
		notifyServiceResume();

	}

	@Override
	protected void onDestroy() {
		notifyServicePause();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		notifyServicePause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		notifyServiceResume();
		super.onResume();
	}

}
