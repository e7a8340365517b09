/*
 * Runs the app's main screen: a list of control entries that open the editors, settings, billing
 * and about screens, plus an on/off toggle that keeps the preferences and the sidebar service in
 * step. On first launch onCreate seeds the database with three default bars on a background task,
 * then stacks them down the screen and starts the service. Later launches run either a one-time
 * layout pass or a one-time rebalance, chosen by preference flags. Bar geometry comes from the
 * screen size captured in onCreate and is written back through SidebarDatabase. The status text
 * and icon follow the enabled and shown preferences, and are refreshed by clicks, by the seeding
 * task and by a broadcast receiver that lives from onCreate to onDestroy.
 */
package com.belrolia.sidebar.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavan.about.About;
import com.mivavan.util.PrefUtils;
import com.rootshell.core.RootShell;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.BarPlacement;
import com.belrolia.sidebar.model.ComplexListModel;
import com.belrolia.sidebar.model.GridModel;
import com.belrolia.sidebar.model.ListBar;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.AirplaneModeAction;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.AutoRotationAction;
import com.belrolia.sidebar.model.action.BluetoothToggleAction;
import com.belrolia.sidebar.model.action.BookmarkAction;
import com.belrolia.sidebar.model.action.GpsToggler;
import com.belrolia.sidebar.model.action.KillAppAction;
import com.belrolia.sidebar.model.action.MobileDataAction;
import com.belrolia.sidebar.model.action.SyncAction;
import com.belrolia.sidebar.model.action.WifiAction;
import com.belrolia.sidebar.model.action.builtin.AnalogClockAction;
import com.belrolia.sidebar.model.action.builtin.BrightnessAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.model.action.builtin.GoogleSearchAction;
import com.belrolia.sidebar.model.action.builtin.RecentAppsAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.GestureWidthDialog;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.util.StoreLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements both listeners itself: onClick serves the toggle row and the store link, and
 * onItemClick serves the control list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The activity as a Context, usable inside anonymous runnables where "this" would name the
	 * runnable, as in checkLuxConflict.
	 */
	private final Context context = this;
	/**
	 * Captured in onCreate from the default display metrics. Every geometry calculation below
	 * reads these values, so they must be set before applyStartupState runs.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Positions in the control list, matched in onItemClick. They only point at the right entries
	 * while the order of R.array.control_key_values stays the same. indexBarEditor is also the
	 * entry whose label refreshBarCount rewrites.
	 */
	private final int indexBarEditor = 0;
	private final int indexBarProperty = 1;
	private final int indexPremium = 3;
	private final int indexSettings = 4;
	private final int indexSupportDialog = 2;
	private final int indexAbout = 5;
	private final int indexSupport = 6;

	private BroadcastReceiver stateReceiver;
	private AppPreferences prefs;
	private TextView statusText;
	private ImageView sidebarIcon;
	private ListView controlList;
	private ArrayList<ControlItem> controlItems;
	private ControlAdapter controlAdapter;
	private SidebarDatabase barManager;
	/**
	 * Pixel size for the control icons, set in initControlList before the adapter draws any row.
	 */
	private int iconSize;

	/**
	 * Writes two root flags to preferences from a background task, which keeps the root checks off
	 * the main thread. If any call throws, access is recorded as not given. The availability flag
	 * stays unwritten if the first call threw.
	 */
	private void checkRootAccess(final Context context) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					PrefUtils.putBoolean2(context, R.string.key_is_root_available, RootShell.isRootAvailable());
					boolean accessGiven = RootShell.isAccessGiven();
					PrefUtils.putBoolean2(context, R.string.key_is_root_access_given, accessGiven);
				} catch (Throwable e) {
					PrefUtils.putBoolean2(context, R.string.key_is_root_access_given, false);
				}
				return null;
			}
			
		};
		task.execute();
	}
	
	/**
	 * Sends command 4 with the flag "ac" to the service in a bundle; checkLuxConflict passes true
	 * after changing the lock-screen preference.
	 */
	private void updateSidebarService(boolean a) {
		Bundle bs = new Bundle();
		bs.putInt("cmd", 4);
		bs.putBoolean("ac", a);
		SidebarService.sendSidebarUpdate(this, bs);
	}

	@Override
	protected boolean isDrawerEnabled() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
		// Only the toggle row and the more-apps view register this listener, in bindViews; any
		// other id falls through.
		switch (v.getId()) {
			case R.id.layout_control_sidebar:
				toggleSidebar();
				break;
			case R.id.more_other_apps:
				StoreLauncher.openStorePage(context);
				break;
		}
	}

	/**
	 * Rebuilds the default bars on a parallel background task behind a non-cancelable progress
	 * dialog, then lays them out and starts the service on the main thread. The context argument
	 * is not used; the task reaches the activity directly.
	 */
	private void loadDefaultBars(Context context) {
		ParallelAsyncTask<Void, Void, Void> task = new ParallelAsyncTask<Void, Void, Void>() {

			private ProgressDialog mDialog;
			
			// getLaunchIntentForPackage returns null for a package that has no launch intent, so
			// the chained call throws and that package is skipped. The bar therefore holds only
			// apps that are installed and launchable.
			private ListBar buildAppsBar() {
				String[] packages = {
						"com.android.browser",
						"com.google.android.calendar",
						"com.android.chrome",
						"com.android.contacts",
						"com.google.android.apps.docs",
						"com.facebook.katana",
						"flipboard.app",
						"com.google.android.gallery3d",
						"com.google.android.gm",
						"com.google.android.music",
						"com.android.vending",
						"com.google.android.apps.maps",
						"com.android.settings",
						"com.google.android.youtube",
						"com.viber.voip",
						"com.mivavan.explorer",
						"com.dropbox.android"
				};
				ListBar barApps = new ListBar();
				barApps.title = "Apps";
				PackageManager pm = getPackageManager();

				ArrayList<SidebarAction> sidArray = new ArrayList<SidebarAction>();
				for (String pkg : packages) {
					try {
						AppDetailsAction sid = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						sidArray.add(sid);
					} catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
				final Context appContext = getApplicationContext();
				try {
					// Sorts case-insensitively by each action's label. Any exception while sorting
					// is swallowed, leaving the list in array order.
					Collections.sort(sidArray, new Comparator<SidebarAction>() {
						private int compareBars(SidebarAction lhs, SidebarAction rhs) {
							if (lhs == null || rhs == null) {
								return -1;
							}
							String lhsTitle = lhs.getLabel(appContext);
							if (lhsTitle == null) {
								return -1;
							}
							return lhsTitle.compareToIgnoreCase(rhs.getLabel(appContext));
						}

						@Override
						public int compare(SidebarAction lhs, SidebarAction rhs) {
							return compareBars(lhs, rhs);
						}

					});
				} catch (Throwable e) {
				}
				// Orders are written after sorting so they follow alphabetical position: the first
				// label gets 0, the next gets 1, and so on.
				int order = 0;
				for (SidebarAction sid : sidArray) {
					sid.setOrder(order);
					order++;
				}

				barApps.setItems(sidArray);

				barApps.sortOrder = 1;
				barApps.itemStyle = 0;
				return barApps;
			}

			// Stores the status-plus-action-bar height, expressed in basis points of screen
			// height, as the sidebar position. The default bar therefore starts just below those
			// bars.
			private void applyDefaultBarSize(Context context) {
				float defaultSize = SidebarHelper.getStatusAndActionBarHeight(context);
				int basisHeight = SidebarHelper.toBasisPoints((int) defaultSize, screenHeight);
				AppPreferences.getInstance(context).setSidebarPosition(basisHeight);
			}

			// Wraps a single bar in a list for insertBars. A null bar is ignored, and insert
			// failures are only logged.
			private void saveBarModel(BarModel b) {
				try {
					if (b != null) {
						ArrayList<BarModel> list = new ArrayList<BarModel>();
						list.add(b);
						barManager.insertBars(list);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			// Builds a list bar of three entries, ordered 0 to 2: a settings folder of nine toggle
			// actions, an empty favorite-contacts folder and the recent-apps action.
			private BarModel buildSettingsBar() {
				BarModel bar = new ComplexListModel();
				ArrayList<SidebarAction> list = new ArrayList<SidebarAction>();
				FolderAction folder = new FolderAction(1);
				folder.setFolderName(getString(R.string.settings));
				folder.setFolderSubtype(0);
				folder.addItem(new WifiAction());
				folder.addItem(new MobileDataAction());
				folder.addItem(new BrightnessAction());
				folder.addItem(new AutoRotationAction());
				folder.addItem(new KillAppAction());
				folder.addItem(new BluetoothToggleAction());
				folder.addItem(new AirplaneModeAction());
				folder.addItem(new GpsToggler());
				folder.addItem(new SyncAction());

				list.add(folder);
				FolderAction contactsAndMessageFolder = new FolderAction(7);
				contactsAndMessageFolder.setFolderName(getString(R.string.folder_favorite_contact));
				contactsAndMessageFolder.setFolderSubtype(0);
				list.add(contactsAndMessageFolder);
				list.add(new RecentAppsAction());

				int order = 0;
				for (SidebarAction sid : list) {
					sid.setOrder(order);
					order++;
				}

				bar.setItems(list);
				bar.sortOrder = 0;
				return bar;
			}

			// Inserts the grid bar first so that its row id can serve as groupId and as the parent
			// of every placement. Positions are given column first and row second, as the
			// right-hand folder at numOfCol - 1 shows, so the layout follows the drawer's grid
			// size from resources.
			private void buildAppDrawerBar() {
				final MainActivity context = MainActivity.this;
				PackageManager pm = getPackageManager();
				GridModel bar = new GridModel();
				bar.sortOrder = 0;
				bar.title = "App Drawer";
				long barId = barManager.insertBar(bar);
				bar.groupId = barId;
				int numOfCol = getResources().getInteger(R.integer.drawer_num_of_col);
				int numOfRow = getResources().getInteger(R.integer.drawer_num_of_row);

				BarPlacement google = new BarPlacement(context, new GoogleSearchAction());
				google.setPosition(0, 0);
				google.setOrder(0);
				barManager.insertActionItem(google, barId);

				BarPlacement wifi = new BarPlacement(context, new WifiAction());
				wifi.setPosition(0, 1);
				wifi.setOrder(0);
				barManager.insertActionItem(wifi, barId);

				BarPlacement bluetooth = new BarPlacement(context, new BluetoothToggleAction());
				bluetooth.setPosition(1, 1);
				bluetooth.setOrder(0);
				barManager.insertActionItem(bluetooth, barId);

				BarPlacement ar = new BarPlacement(context, new AutoRotationAction());
				ar.setPosition(2, 1);
				ar.setOrder(0);
				barManager.insertActionItem(ar, barId);

				BarPlacement air = new BarPlacement(context, new AirplaneModeAction());
				air.setPosition(3, 1);
				air.setOrder(0);
				barManager.insertActionItem(air, barId);

				// A fifth column exists only when the drawer has more than four columns; the music
				// slot below follows the same rule.
				if (numOfCol > 4) {
					BarPlacement ka = new BarPlacement(context, new KillAppAction());
					ka.setPosition(4, 1);
					ka.setOrder(0);
					barManager.insertActionItem(ka, barId);
				}

				BarPlacement clock = new BarPlacement(context, new AnalogClockAction());
				clock.setPosition(1, 2);
				clock.setOrder(0);
				barManager.insertActionItem(clock, barId);

				//Google folder
				FolderAction sFolder = new FolderAction(0);
				sFolder.setFolderName("Google");
				sFolder.setFolderSubtype(0);
				BarPlacement folder = new BarPlacement(context, sFolder);
				folder.setPosition(0, numOfRow - 2);
				folder.setOrder(0);

				// The row id returned by insertActionItem becomes the parent id for the folder's
				// children, so the folder must be inserted before saveAction is called for them.
				sFolder.setRowId(barManager.insertActionItem(folder, barId));

				// Any package without a launch intent throws and is skipped, so the folder gets
				// only the launchable apps.
				final String[] googlePkg = { 
						"com.google.android.gm",
						"com.android.vending",
						"com.android.chrome",
						"com.google.android.apps.docs",
						"com.google.android.music",
						"com.google.android.apps.maps",
						"com.google.android.youtube",
						"com.google.android.apps.plus",
						"com.google.android.talk",
						"com.google.android.keep",
						"com.google.android.apps.currents"

				};
				for (String pkg : googlePkg) {
					try {
						AppDetailsAction details = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						barManager.saveAction(details, -1, sFolder.getRowId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//SideBar folder
				FolderAction toolsFolder = new FolderAction(3);
				toolsFolder.setFolderName("SideBar");
				toolsFolder.setFolderSubtype(0);
				BarPlacement folder2 = new BarPlacement(context, toolsFolder);
				folder2.setPosition(numOfCol - 1, numOfRow - 2);
				folder2.setOrder(0);
				toolsFolder.setRowId(barManager.insertActionItem(folder2, barId));

				// Four bookmark actions go into the second folder under its row id.
				BookmarkAction sidebar = new BookmarkAction();
				sidebar.setUrl("http://maker.example/sidebar");
				barManager.saveAction(sidebar, -1, toolsFolder.getRowId());

				BookmarkAction sidebarCom = new BookmarkAction();
				sidebarCom.setUrl("http://maker.example/forum/categories/sidebar-plus");
				barManager.saveAction(sidebarCom, -1, toolsFolder.getRowId());

				BookmarkAction ancom = new BookmarkAction();
				ancom.setUrl("http://maker.example");
				barManager.saveAction(ancom, -1, toolsFolder.getRowId());

				BookmarkAction angorid = new BookmarkAction();
				angorid.setUrl("http://m.maker.example/");
				barManager.saveAction(angorid, -1, toolsFolder.getRowId());

				//Caller
				final String[] callPkg = {
						"com.android.phone",
						"com.android.vending"
				};
				// Candidates are tried in order, and the loop breaks after the first package that
				// has a launch intent. The slot therefore gets at most one app, and stays empty
				// when none resolve. The contact, message, browser and music slots use the same
				// pattern.
				for (String pkg : callPkg) {
					try {
						AppDetailsAction callAction = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						BarPlacement call = new BarPlacement(context, callAction);
						call.setPosition(0, numOfRow - 1);
						call.setOrder(0);
						barManager.insertActionItem(call, barId);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//Contact
				final String[] contactPkg = {
						"com.android.contacts"
				};
				for (String pkg : contactPkg) {
					try {
						AppDetailsAction callAction = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						BarPlacement contact = new BarPlacement(context, callAction);
						contact.setPosition(1, numOfRow - 1);
						contact.setOrder(0);
						barManager.insertActionItem(contact, barId);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//Message
				final String[] messagePkg = {
						"com.android.mms",
						"com.google.android.email"
				};
				for (String pkg : messagePkg) {
					try {
						AppDetailsAction mmsAction = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						BarPlacement mms = new BarPlacement(context, mmsAction);
						mms.setPosition(2, numOfRow - 1);
						mms.setOrder(0);
						barManager.insertActionItem(mms, barId);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				//Browser
				final String[] browserPkg = {
						"com.android.chrome",
						"com.android.browser",
				};
				for (String pkg : browserPkg) {
					try {
						AppDetailsAction browserAction = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
						BarPlacement browser = new BarPlacement(context, browserAction);
						browser.setPosition(3, numOfRow - 1);
						browser.setOrder(0);
						barManager.insertActionItem(browser, barId);
						break;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//Music
				if (numOfCol > 4) {
					final String[] musicPkg = {
							"com.sec.android.app.music",
							"com.google.android.music"
					};

					for (String pkg : musicPkg) {
						try {
							AppDetailsAction musicAction = new AppDetailsAction(pkg, pm.getLaunchIntentForPackage(pkg).getComponent().getClassName());
							BarPlacement music = new BarPlacement(context, musicAction);
							music.setPosition(4, numOfRow - 1);
							music.setOrder(0);
							barManager.insertActionItem(music, barId);
							break;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Clears all stored bars, then saves the apps bar, the app drawer and the settings bar
			// in that order. That insert order decides their row ids.
			@Override
			protected Void doInBackground(Void... params) {
				try {
					barManager.clearAll();
				} catch (Throwable e) {
					e.printStackTrace();
				}

				saveBarModel(buildAppsBar());
				buildAppDrawerBar();
				saveBarModel(buildSettingsBar());

				Context c = getApplicationContext();

				applyDefaultBarSize(c); 
				// The result of getTotalRam is not kept here.
				SidebarHelper.getTotalRam(c);
				SidebarHelper.addHomeAppsToExclusions(c);
				return null;
			}

			// Runs on the main thread after seeding. It refreshes the bar count, stacks the bars
			// vertically, enables the sidebar and starts the service. Command 1 is sent one second
			// later, so it arrives after the start request.
			@Override
			protected void onPostExecute(Void result) {
				try {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Throwable e) {
				}
				refreshBarCount();
				layoutBars(MainActivity.this, true);
				prefs.setEnabled(true);
				updateStatusView();
				startService(new Intent(MainActivity.this, SidebarService.class));
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SidebarService.sendCommand(MainActivity.this, 1);
					}

				}, 1000);
			}

			@Override
			protected void onPreExecute() {
				// Created in onPreExecute on the main thread and dismissed in onPostExecute, where
				// any error from dismissing is ignored.
				mDialog = new ProgressDialog(MainActivity.this);
				mDialog.setCancelable(false);
				mDialog.setMessage("Load Data please wait");
				mDialog.show();
			}

		};
		task.executeParallel();
	}

	/**
	 * Listens for the control-state broadcast and refreshes the status view. The receiver is kept
	 * in a field so onDestroy can unregister it.
	 */
	private void registerStateReceiver() {
		IntentFilter filter = new IntentFilter("com.belrolia.sidebar.intent.action_change_state_control");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		stateReceiver = new ControlStateReceiver();
		registerReceiver(stateReceiver, filter);
	}

	/**
	 * Failures from unregistering, such as for a receiver that was never registered, are
	 * swallowed.
	 */
	private void unregisterStateReceiver() {
		try {
			if (stateReceiver != null) {
				unregisterReceiver(stateReceiver);
			}
		} catch (Throwable e) {
		}
	}
	
	/**
	 * Must run before applyStartupState, because the seeding task's onPostExecute calls
	 * refreshBarCount, which reads controlItems and controlAdapter.
	 */
	private void initControlList() {
		controlList = (ListView) findViewById(R.id.list_control);
		controlItems = buildControlItems();

		controlAdapter = new ControlAdapter(this, controlItems);
		iconSize = getResources().getDimensionPixelSize(R.dimen.icon_control_bar);
		controlList.setAdapter(controlAdapter);
		controlList.setOnItemClickListener(this);
	}
	
	private ArrayList<ControlItem> buildControlItems() {
		ArrayList<ControlItem> list = new ArrayList<ControlItem>();
		Resources res = getResources();
		// The title and icon arrays are paired by index. The typed array is recycled after the
		// loop, as the platform requires.
		String titlesArray[] = res.getStringArray(R.array.control_key_values);
		TypedArray imageTypedArray = res.obtainTypedArray(R.array.control_image);

		for (int i = 0; i < titlesArray.length; i++) {
			ControlItem item = new ControlItem();
			item.label = titlesArray[i];
			item.icon = imageTypedArray.getDrawable(i);
			list.add(item);
		}
		imageTypedArray.recycle();
		return list;
	}
	
	/**
	 * Runs when one of the listed packages is installed and hide-on-lockscreen is off. It turns
	 * that preference on, shows a toast naming the app and pushes the change to the service. It
	 * then sends command 10 at once and command 1 one second later. The two log lines record the
	 * flag before and after the check.
	 */
	private void checkLuxConflict() {
		// Check for conflict with Lux
		String luxLabel = "";
		boolean luxInstalled = false;
		final String[] luxPackages = new String[] { "com.luxdev.lux", "com.luxdev.luxlite" };
		PackageManager pm = getPackageManager();
		for (String pkg : luxPackages) {
			try {
				// getApplicationInfo throws NameNotFoundException for an absent package, which the
				// catch treats as not installed. The loop stops at the first package found, so the
				// label names one app.
				ApplicationInfo app = pm.getApplicationInfo(pkg, 0);
				if (app != null) {
					luxLabel += app.loadLabel(pm);
					luxInstalled = true;
					break;
				}
			} catch (Throwable e) {
				// not found
			}
		}
		SidebarHelper.logMessage(this, "lux 1: %s %s", luxInstalled, prefs.isHideOnLockscreen());
		if (luxInstalled && !prefs.isHideOnLockscreen()) {
			prefs.setHideOnLockscreen(true);
			String msg = getString(R.string.lux_conflict_detected, luxLabel);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			updateSidebarService(true);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SidebarService.sendCommand(context, 1);
				}

			}, 1000);
			SidebarService.sendCommand(this, 10);
		}
		SidebarHelper.logMessage(this, "lux 2: %s %s", luxInstalled, prefs.isHideOnLockscreen());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme mode is set before super.onCreate so it applies when the views are created.
		setThemeMode(1);
		super.onCreate(savedInstanceState);
		// Preferences and the database are fetched first, because every later step reads them.
		prefs = AppPreferences.getInstance(context); 
		barManager = SidebarDatabase.getInstance(context);

		setContentView(R.layout.activity_main);
		SideBarApp.showAds(this);
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		// Order matters. The metrics above come first, then the list and views, because
		// applyStartupState may lay out bars using the screen size and update the status text. The
		// receiver is registered afterward.
		initControlList();
		bindViews();
		applyStartupState();
		registerStateReceiver();
		checkLuxConflict();
		checkRootAccess(this);
	}

	private void bindViews() {
		View controlBars = findViewById(R.id.layout_control_sidebar);
		controlBars.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.text_on_off);
		sidebarIcon = (ImageView) findViewById(R.id.control_sidebar);
		findViewById(R.id.more_other_apps).setOnClickListener(this);

		// Shows the current state as soon as the views are bound.
		updateStatusView();
	}

	/**
	 * Picks one of three startup paths. On first run it seeds the default bars and sets the flag
	 * at once, before the task finishes. Once seeded, a single non-vertical layout pass runs if
	 * the conversion flag is unset; otherwise rebalanceBars runs while its flag is set. Outside
	 * the first run the service is then updated, and if the sidebar is enabled, command 1 follows
	 * one second later.
	 */
	private void applyStartupState() {
		if (!prefs.isLoadDataDefault()) {
			loadDefaultBars(this);
			prefs.setLoadDataDefault(true);
		} else {
			if (!prefs.isConvertToSideBar()) {
				layoutBars(this, false);
				prefs.setConvertToSideBar(true);
			} else {
				//Rebalance again 
				if (prefs.isFixBugErrorPosition()) {
					rebalanceBars();
				}
			}
			SidebarHelper.updateSidebarService(this);
			if (prefs.isEnabled()) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						SidebarService.sendCommand(MainActivity.this, 1);
					}

				}, 1000);
			}
		}

	}

	/**
	 * Gives hidden bars a default width and moves side bars that run past the screen bottom back into view.
	 */
	private void rebalanceBars() {
		// The flag is cleared first, so this pass runs at most once even if a later step fails.
		prefs.setFixBugErrorPosition(false);
		ArrayList<BarModel> barList = barManager.getBarsByState(0);
		ArrayList<BarModel> barHidden = barManager.getBarsByState(1);
		if (barHidden != null && barHidden.size() >= 1) {
			for (BarModel bar : barHidden) {
				// Only hidden bars that have no gesture height yet get the height of 3000. Hidden
				// bars that already have one are left alone.
				if (bar.gestureHeight == 0) {
					bar.setGestureHeightBasisPoints(3000);
					barManager.updateBarGeometry(bar);
				}
			}
		}
		// With no visible-state bars there is nothing to move, but the hidden bars above were
		// already handled.
		if (barList == null || barList.size() < 1) {
			return;
		}
		int actionBarHeight = (int) SidebarHelper.getStatusAndActionBarHeight(context);
		float sideBarStart = SidebarHelper.fromBasisPoints(prefs.getPositionSidebar(), screenHeight);
		int sideBarHeight = SidebarHelper.fromBasisPoints(prefs.getPercentHeightSidebar(), screenHeight) - actionBarHeight;
		// The stack is shifted up and split evenly only when it runs past the bottom. Example:
		// screenHeight 1920, start 1000 and height 1200 give 2200 > 1920, so the start becomes
		// 720. With three bars, each is 400 tall and they sit at 722, 1122 and 1522.
		if (sideBarStart + sideBarHeight > screenHeight) {
			sideBarStart = screenHeight - sideBarHeight;

			int barHeight = sideBarHeight / barList.size();
			for (int i = 0; i < barList.size(); i++) {
				final BarModel bar = barList.get(i);
				bar.setPositionY((int) (sideBarStart + i * barHeight + 2), screenHeight);
				bar.setGestureHeight(barHeight, screenHeight);
				barManager.updateBarGeometry(bar);
			}
		}
	}

	/**
	 * Rewrites the first control entry's label with the current bar count from the database and
	 * redraws the list.
	 */
	private void refreshBarCount() {
		ControlItem item = controlItems.get(indexBarEditor);
		int barCount = barManager.countBars();
		item.label = getString(R.string.btn_manage_bars, barCount);
		controlAdapter.notifyDataSetChanged();
	}

	/**
	 * Handles three cases. Enabled but hidden sends command 6 to the service through an intent.
	 * Enabled and shown disables the sidebar and updates the service. Disabled enables it, updates
	 * the service and sends command 1 after one second. The status view is refreshed in every
	 * case.
	 */
	private void toggleSidebar() {
		if (prefs.isEnabled()) {
			if (!prefs.isShowSideBar()) {
				
				Intent intent = new Intent(context, SidebarService.class);
				intent.setAction("action.update_sidebar");
				intent.putExtra("cmd", 6);
				startService(intent);
			} else {
				prefs.setEnabled(false);
				SidebarHelper.updateSidebarService(context);
			}
		} else {
			prefs.setEnabled(true);
			SidebarHelper.updateSidebarService(this);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					SidebarService.sendCommand(MainActivity.this, 1);
				}

			}, 1000);
		}
		updateStatusView();
	}

	/**
	 * Maps the two preferences to three states. On and shown shows the pause icon; on but not
	 * shown reads as paused; off reads as off. The last two show the play icon.
	 */
	private void updateStatusView() {
		if (prefs.isEnabled()) {
			if (prefs.isShowSideBar()) {
				statusText.setText(R.string.sidebar_on);
				sidebarIcon.setImageResource(R.drawable.ic_action_pause);
			} else {
				statusText.setText(R.string.sidebar_pause);
				sidebarIcon.setImageResource(R.drawable.ic_action_play);
			}
		} else {
			statusText.setText(R.string.sidebar_off);
			sidebarIcon.setImageResource(R.drawable.ic_action_play);
		}
	}

	/**
	 * Opens GestureWidthDialog for the support-dialog entry.
	 */
	private void showSupportDialog(){
		GestureWidthDialog.showDialog(getSupportFragmentManager(), this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < 0 && position >= controlAdapter.getCount()) return;

		// Positions map to the index constants above; a position that is not among them does
		// nothing.
		switch (position) {
			case indexSettings:
				Intent intent = new Intent(context, SettingActivity.class);
				startActivity(intent);

				break;
			case indexSupportDialog:
				showSupportDialog();
				break;

			case indexBarProperty:
				Intent i = new Intent(context, BarEditorPropertyActivity.class);
				startActivity(i);
				break;

			case indexBarEditor:
				Intent editorIntent = new Intent(context, BarEditorActivity.class);
				startActivity(editorIntent);
				break;

			case indexPremium:
				trackEvent(this, "PREMIUM", "Click show premium");
				Intent billingIntent = new Intent(context, BillingActivity.class);
				startActivity(billingIntent);
				break;
			case indexAbout:
				About.start(context, SideBarApp.isFreeVersion(context));
				break;
			case indexSupport:
				// The support link opens only when no paid license is found; otherwise the tap
				// does nothing.
				if(!SideBarApp.hasPaidLicense(MainActivity.this)){
					StoreLauncher.openUrlResource(MainActivity.this, R.string.support_url);
				}
				break;
		}
	}

	/**
	 * Stacks all visible-state bars evenly in a column, persists each bar's geometry and marks the
	 * conversion as done. The column's height is the stored percentage of screen height minus the
	 * status-plus-action-bar height. With verticalLayout the column starts under the action bar,
	 * and the last bar is placed at the top with orientation 1; otherwise every bar takes the
	 * stored orientation.
	 */
	public void layoutBars(Context context, boolean verticalLayout) {
		ArrayList<BarModel> barList = barManager.getBarsByState(0);
		int barPosition = prefs.getSidebarPosition();
		float sideBarStart;
		int actionBarHeight = (int) SidebarHelper.getStatusAndActionBarHeight(context);
		if (verticalLayout) {
			sideBarStart = actionBarHeight;
		} else {
			// The stored position is converted back against screen width when it equals the
			// action-bar height in width basis points, and against screen height otherwise.
			float basePoint = prefs.getPositionSidebar();
			int defaultPoint = SidebarHelper.toBasisPoints(actionBarHeight, screenWidth);
			if (basePoint == defaultPoint) {
				sideBarStart = SidebarHelper.fromBasisPoints(prefs.getPositionSidebar(), screenWidth);
			} else {
				sideBarStart = SidebarHelper.fromBasisPoints(prefs.getPositionSidebar(), screenHeight);
			}
		}
		int sideBarHeight = SidebarHelper.fromBasisPoints(prefs.getPercentHeightSidebar(), screenHeight) - actionBarHeight;
		// Keeps the column on screen by pulling its start up so that it ends at the bottom edge.
		if (sideBarStart + sideBarHeight > screenHeight) {
			sideBarStart = screenHeight - sideBarHeight;
		}
		if (barList.size() > 0) {
			// Integer division splits the height evenly. For a 1500-pixel column over 3 bars, each
			// gets 500. With actionBarHeight 200 in vertical mode, bars 0 and 1 start at 202 and
			// 702, and the last bar also starts at 202 with orientation 1. Each start is offset by
			// 2 pixels.
			int barHeight = sideBarHeight / barList.size();
			for (int i = 0; i < barList.size(); i++) {
				final BarModel bar = barList.get(i);
				if (verticalLayout && i == barList.size() - 1) {
					bar.setPositionY(actionBarHeight + 2, screenHeight);
					bar.setGestureHeight(barHeight, screenHeight);
					bar.orientation = 1;
				} else {
					bar.setPositionY((int) (sideBarStart + i * barHeight + 2), screenHeight);
					bar.setGestureHeight(barHeight, screenHeight);
					bar.orientation = barPosition;
				}

				barManager.updateBarGeometry(bar);
			}
		}
		prefs.setConvertToSideBar(true);
	}

	@Override
	protected void onResume() {
		if (prefs.isEnabled()) {
		}

		// Refreshes the bar count and sends command 1 every time the screen resumes; onPause sends
		// command 2.
		refreshBarCount();
		SidebarService.sendCommand(this, 1);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SidebarService.sendCommand(this, 2);
	}

	@Override
	protected void onDestroy() {
		unregisterStateReceiver();
		super.onDestroy();
	}

	/**
	 * Reuses rows through a holder that caches the label view. Each row shows its label with the
	 * icon as a left compound drawable.
	 */
	private class ControlAdapter extends ArrayAdapter<ControlItem> {

		public ControlAdapter(Context context, List<ControlItem> data) {
			super(context, 0, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ControlViewHolder mHolder;
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.list_item_control, null);
				mHolder = new ControlViewHolder();
				mHolder.label = (TextView) convertView.findViewById(R.id.text_label);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ControlViewHolder) convertView.getTag();
			}

			final ControlItem item = getItem(position);
			mHolder.label.setText(item.label);
			// A missing icon is replaced by the launcher icon and cached on the item, so later
			// calls skip the lookup.
			if (item.icon == null) {
				item.icon = getResources().getDrawable(R.drawable.ic_launcher);
			}
			// Bounds are set here because setCompoundDrawables only draws drawables whose bounds
			// are already set.
			item.icon.setBounds(0, 0, iconSize, iconSize);
			mHolder.label.setCompoundDrawables(item.icon, null, null, null);
			return convertView;
		}
		
	}

	private static class ControlViewHolder {
		TextView label;
	}


	private static class ControlItem {
		Drawable icon;
		String label;		
	}

	/**
	 * An inner class, so it can call updateStatusView on the activity that registered it.
	 */
	public class ControlStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateStatusView();
		}

	}
}
