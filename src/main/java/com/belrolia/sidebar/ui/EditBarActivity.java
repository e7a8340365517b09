/*
 * Edits one bar, loaded from SidebarDatabase by the "id" extra, on two ViewPager pages that share
 * the same bar. Page 0 (EditBarFragment) edits the bar's items and page 1 (ThemeBarEditorFragment)
 * edits its settings. onCreate must run loadBar before setupPager, since the pages and the
 * starting page depend on bar. Back and the home button both go through exitEditor, which saves
 * only what a page marked as changed, in a background task behind the progress dialog, then tells
 * SidebarService to refresh the bar and finishes.
 */
package com.belrolia.sidebar.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.adapter.ConfigPagerAdapter;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.util.SidebarHelper;

import java.util.ArrayList;

public class EditBarActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private final Context context = this;
	private final ArrayList<BaseFragment> pages = new ArrayList<BaseFragment>();
	private ConfigPagerAdapter pagerAdapter;
	private EditBarFragment itemsPage;
	private ThemeBarEditorFragment positionPage;
	private ViewPager viewPager;
	private BarModel bar;
	private SidebarDatabase dataStore;
	private long barId;

	protected ProgressDialog progressDialog;

	/**
	 * two selects writing the items page's list and three the bar settings. The writes run off the
	 * UI thread, and onPostExecute then dismisses the dialog, refreshes the service and finishes,
	 * so the screen closes only after saving.
	 */
	private void saveChanges(final boolean two, final boolean three) {
		new ParallelAsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				if (two) {
					dataStore.updateActions(itemsPage.items);
				}
				if (three) {
					// bar takes the settings page's copy, so the later refreshService uses that
					// copy's groupId.
					bar = positionPage.item;
					dataStore.updateBarSettings(bar);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				refreshService();
				finish();
			}

			@Override
			protected void onPreExecute() {
				if (progressDialog != null)
					progressDialog.show();
			}

		}.executeParallel();
	}

	/**
	 * The keys "cmd" and "id" carry the command and the bar's groupId; onResume sends 1 and
	 * onPause sends 2 while this editor is in the foreground.
	 */
	private void sendCommand(int command) {
		Bundle bundle = new Bundle();
		bundle.putInt("cmd", command);
		bundle.putLong("id", bar.groupId);
		SidebarService.sendSidebarUpdate(this, bundle);
	}

	private void createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(getString(R.string.saving));
		progressDialog.setCancelable(false);
	}

	private void initPages() {
		itemsPage = new EditBarFragment();
		itemsPage.setBar(bar);

		positionPage = new ThemeBarEditorFragment();
		positionPage.setItem(bar);
		positionPage.setClickListener(this);

		pages.add(itemsPage);
		pages.add(positionPage);
	}

	private void loadBar() {
		dataStore = SidebarDatabase.getInstance(context);
		barId = getIntent().getLongExtra("id", -1);
		if (barId != -1)
			bar = dataStore.getBar(barId);
		// A missing "id" extra (-1) skips the lookup and ends the same way as an unknown id: the
		// activity finishes.
		if (bar == null) {
			finish();
		} else {
			setTitle(getString(R.string.bar_, bar.getTitle(context)));
		}
	}

	private void exitEditor() {
		// Each page keeps its own dirty flag, so only the changed parts are written; with neither
		// flag set, the service is refreshed and the screen closes at once.
		if (itemsPage.needsSave || positionPage.settingsChanged) {
			saveChanges(itemsPage.needsSave, positionPage.settingsChanged);
		} else {
			refreshService();
			finish();
		}
	}

	private void setupPager() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		initPages();
		pagerAdapter = new ConfigPagerAdapter(context,
				getSupportFragmentManager(), pages);
		viewPager.setAdapter(pagerAdapter);
		if (bar != null) {
			// Bar types with generated items open on the settings page, except type 11.
			if (SidebarHelper.isGeneratedBarType(bar.barType)
					&& bar.barType != 11) {
				viewPager.setCurrentItem(1);
			} else {
				viewPager.setCurrentItem(0);
			}
		}
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// bar is re-read from the settings page so that returning to the items page applies the
		// current sortOrder; any action mode open on the items page is ended on every page change.
		bar = positionPage.item;
		switch (position) {
		case 0:
			itemsPage.setMode(bar.sortOrder, true);
			break;

		default:
			break;
		}
		try {
			ActionMode actionMode = itemsPage.actionMode;
			if (actionMode != null) {
				actionMode.finish();
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	protected void refreshService() {
		Bundle bundle = new Bundle();
		bundle.putLong("id", bar.groupId);
		bundle.putInt("cmd", 2);
		SidebarService.sendBarUpdate(this, bundle);
	}

	@Override
	public void onBackPressed() {
		exitEditor();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit_position:
			Intent intent = new Intent(context, PositionHeightBarActivity.class);
			intent.putExtra("id", bar.groupId);
			startActivity(intent);
			break;
		case R.id.btn_sort_item_bar:
			viewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_bar_fragment);
		SideBarApp.showAds(this);
		getActionBarHelper().setHomeButtonEnabled(true);

		loadBar();
		setupPager();
		createProgressDialog();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// exitEditor may finish the activity, and the item is still passed on to the superclass,
		// whose result is returned.
		case android.R.id.home:
			exitEditor();
			break;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPause() {
		super.onPause();
		sendCommand(2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sendCommand(1);
	}

}
