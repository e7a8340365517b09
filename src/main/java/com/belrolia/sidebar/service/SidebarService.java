/*
 * Runs the sidebar as a background service that places one bar window and one gesture window per
 * stored bar on screen through the WindowManager, plus an optional floating hint. Other components
 * drive it with startService intents built by the static send helpers. onStartCommand routes each
 * intent by action to handleSidebarCommand, handleBarCommand or handleDashclockUpdate, and the
 * first two switch on an integer "cmd" extra. reloadBars reads bars from the database and caps
 * them by purchase state, and a BarUpdateThread loads their items, handing each bar back to the
 * main thread through messageHandler. The bars and barViews lists are shared by all these paths,
 * and a forced reload replaces both.
 */
package com.belrolia.sidebar.service;

import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarWindow;
import com.belrolia.sidebar.model.UpgradeAction;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.util.ThemeHelper;
import com.belrolia.sidebar.view.GestureView;
import com.belrolia.sidebar.view.HintView;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;
import java.util.Collections;

public class SidebarService extends Service {

	/**
	 * Returned from onBind for the bind action so that a bound client can reach the SidebarView of
	 * a bar by its group id, or get null when no window has that id.
	 */
	public class BarBinder extends android.os.Binder {

		public SidebarView getBarView(long barId) {
			if (findBarView(barId) != null) {
				return findBarView(barId).getSidebarView();
			}
			return null;
		}
	}

	/**
	 * Loads bar items off the main thread and posts each bar to messageHandler: what 1
	 * (applyBarUpdate) when addMode is false, what 2 (refreshBarView) when it is true. Bars
	 * flagged selected were emptied by limitBars, so their loading is skipped, but they are still
	 * posted.
	 */
	class BarUpdateThread extends Thread {

		private final boolean addMode;
		private final BarModel[] bars;

		public BarUpdateThread(boolean addMode, BarModel... bars) {
			this.bars = bars;
			this.addMode = addMode;
		}

		@Override
		public void run() {
			if (bars != null) {
				for (BarModel bar : bars) {
					// update item cache
					if (!bar.selected) {
						bar.loadItems(getApplicationContext());
						// Trimming runs after loading so the cap applies to the freshly loaded
						// list.
						trimBarItems(bar);
					}
					messageHandler.sendMessage(messageHandler.obtainMessage(addMode ? 2 : 1, bar));
				}
			}
		}
	}

	/**
	 * Static, so the value outlives a service instance. createViews sets it again from settings.
	 */
	public static int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
	/**
	 * Static and set in onCreate; every window add, update and remove goes through it, so onCreate
	 * must have run first.
	 */
	private static WindowManager windowManager;
	private ArrayList<BarModel> bars;
	private ArrayList<SidebarWindow> barViews;
	private SystemEventReceiver systemEventReceiver;
	private HintView hintView;
	/**
	 * Compared by reference in hideActiveBar and by groupId in command 5.
	 */
	public BarModel activeBar;
	/**
	 * Holds only the most recently started thread, so onDestroy interrupts just that one.
	 */
	private Thread updateThread;
	private AppPreferences settings;
	/**
	 * Created at the end of onCreate even when the service is disabled and stopping itself;
	 * onDestroy stops it and nulls it.
	 */
	public AppWidgetHost appWidgetHost;

	/**
	 * Bound to the looper of the thread that constructs the service, the main thread, so window
	 * changes requested by background threads run there.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				final BarModel bar = (BarModel) msg.obj;
				// Both message kinds mark the bar locked before handing it to its window.
				bar.locked = true;
				applyBarUpdate(bar);
				break;
			case 2:
				final BarModel barToLock = (BarModel) msg.obj;
				barToLock.locked = true;
				refreshBarView(barToLock);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Looks up the window by groupId and passes it the bar; a bar with no window is ignored.
	 */
	public void applyBarUpdate(BarModel bar) {
		final SidebarWindow view = findBarView(bar.groupId);
		if (view != null) {
			view.updateBar(bar);
		}
	}

	private void refreshBarView(BarModel bar) {
		final SidebarWindow view = findBarView(bar.groupId);
		if (view != null) {
			view.changeBar(bar);
		}
	}

	/**
	 * Linear search by groupId that returns the first match, or null when nothing matches or
	 * barViews has not been built.
	 */
	private SidebarWindow findBarView(long id) {
		if (barViews != null) {
			for (SidebarWindow barView : barViews) {
				if (barView.getBar().groupId == id) {
					return barView;
				}
			}
		}
		return null;
	}

	/**
	 * Collapses only the window whose bar is the same object as activeBar; with activeBar null
	 * nothing happens. barViews must already exist.
	 */
	public void hideActiveBar() {
		for (SidebarWindow view : barViews) {
			if (activeBar != null && view.getBar() == activeBar) {
				view.getSidebarView().collapse(false);
			}
		}
	}

	/**
	 * Puts the hint one third of the way down the anchor on screen; for example, an anchor at
	 * screen y 400 with height 300 gives 400 + 100 = 500.
	 */
	public void positionHintView(View view) {
		if (hintView != null && view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int y = location[1] + view.getHeight() / 3;

			hintView.showHint(y);
		}
	}

	/**
	 * Clears each bar background, removes gesture states 8 and 4 from every window, then removes
	 * the hint without turning hints off.
	 */
	public void resetViews(Bundle args) {
		for (SidebarWindow view : barViews) {
			view.getSidebarView().setBackgroundColor(0);
			view.getGestureView().removeBarState(8);
			view.getGestureView().removeBarState(4);
		}
		hideHintView(false);
	}

	/**
	 * Outside the trial and without the premium or pro2 purchase, caps the bar at 6 items for
	 * barType 6 and 15 otherwise, or 30 for any type with beginner2. Excess items are removed and
	 * one UpgradeAction is appended; for example, 20 items with a limit of 15 keep the first 15
	 * and gain the upgrade entry as the 16th. A list at or under the limit is left untouched.
	 */
	public void trimBarItems(BarModel bar) {
		if (!SideBarApp.isInTrial(this)) {
			if (bar != null && bar.items != null && (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPremium) != BillingHelperSideBar.STATE_PURCHASED)
					&& (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPro2) != BillingHelperSideBar.STATE_PURCHASED)) {
				int limit = 6;
				if (bar.barType != 6) {
					limit = 15;
				}

				if (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuBeginner2) == BillingHelperSideBar.STATE_PURCHASED) {
					limit = 30;
				}

				final ArrayList<SidebarAction> items = bar.items;
				int count = items.size();
				if (count > limit) {
					// Removing from the end keeps the lower indices stable.
					for (int i = count - 1; i >= limit; i--) {
						items.remove(i);
					}
					items.add(new UpgradeAction());
				}
			}
		}
	}

	/**
	 * Stops the animation and stores the setting matching the hint type (type 1 show-hint, type 2
	 * hint-on-long-click) as the inverse of disableHint. The reference is cleared in finally, so
	 * after a failed removeView the next showHintView still inflates a new hint.
	 */
	public void hideHintView(boolean disableHint) {
		if (hintView != null) {
			hintView.stopAnimation();
			switch (hintView.getHintType()) {
			case 1:
				settings.setShowHint(!disableHint);
				break;
			case 2:
				settings.setHintOnLongClick(!disableHint);
				break;
			default:
				break;
			}
			try {
				windowManager.removeView(hintView);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				hintView = null;
			}
		}
	}

	/**
	 * Adds gesture state 4 to every window and activates the one matching the "id" extra. If hints
	 * on long click are enabled, it then anchors the hint on the first window's gesture view.
	 * Nothing happens while no windows exist.
	 */
	public void updateBarState(Bundle args) {
		if (barViews != null && barViews.size() >= 1) {
			long id = args.getLong("id");
			for (SidebarWindow view : barViews) {
				view.getGestureView().addBarState(4);
				if (id == view.getBar().groupId) {
					view.setActiveBar(id);
				}
			}
			if (settings.isHintOnLongClick()) {
				if (barViews.get(0) != null) {
					showHintFor(barViews.get(0).getGestureView());
				}
			}
		}
	}

	/**
	 * Always requests hint type 1, and only while hint-on-long-click is enabled.
	 */
	public void showHintFor(View view) {
		if (settings.isHintOnLongClick()) {
			showHintView(1);
			positionHintView(view);
		}
	}

	/**
	 * The first call inflates the hint and adds it with its open layout. Later calls only reapply
	 * its current layout, so hintType has no effect while a hint is showing.
	 */
	private void showHintView(int hintType) {
		if (hintView == null) {
			try {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				hintView = (HintView) inflater.inflate(R.layout.sidebar_hint_view, null);
				hintView.setHintType(hintType);
				hintView.attach(this, windowManager);
				windowManager.addView(hintView, hintView.getOpenLayoutParams());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			windowManager.updateViewLayout(hintView, hintView.getLayoutParams());
		}
	}

	/**
	 * Handed to each ExtensionManager.update call; when run, it broadcasts that the extensions
	 * changed.
	 */
	private final Runnable extensionsBroadcaster = new Runnable() {

		@Override
		public void run() {
			final Intent bcast = new Intent("com.belrolia.dashclock.action.EXTENSIONS_CHANGED");
			sendBroadcast(bcast);
		}
	};

	/**
	 * Binds only for the sidebar-view action; any other action gets null and so is not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		if ("ACTION_BIND_SIDEBAR_VIEW".equals(intent.getAction())) {
			return new BarBinder();
		}
		return null;
	}

	/**
	 * Settings and the window manager must be ready before reloadBars builds windows. When the app
	 * is disabled, the service stops itself without loading bars or registering the receiver.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		ThemeHelper.init(this);
		settings = AppPreferences.getInstance(this);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		systemEventReceiver = new SystemEventReceiver(this);

		Log.e("onCreate", "onCreate");

		if (settings.isEnabled()) {
			reloadBars(true);
			updateForeground();
			systemEventReceiver.register(this);
		} else {
			stopSelf();
		}
		appWidgetHost = new AppWidgetHost(getApplicationContext(), R.id.APPWIDGET_HOST_ID);
		appWidgetHost.startListening();
	}

	/**
	 * Removes windows and the hint before stopping the loader thread and the receiver. Receiver
	 * errors are swallowed so that the rest of the cleanup still runs.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		removeAllViews();
		hideHintView(false);
		try {
			if (updateThread != null) {
				updateThread.interrupt();
				updateThread = null;
			}
			systemEventReceiver.unregister(this);
		} catch (Throwable e) {
		}
		// Drops queued bar messages so that none reaches a window that has already been removed.
		messageHandler.removeCallbacksAndMessages(null);
		appWidgetHost.stopListening();
		appWidgetHost = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent comes from a sticky restart of the service; it is answered without
		// dispatching anything.
		if (intent == null) {
			return START_STICKY_COMPATIBILITY;
		}
		final String action = intent.getAction();
		if ("action.update_sidebar".equals(action)) {
			handleSidebarCommand(intent);
		} else if ("action.update_bar".equals(action)) {
			handleBarCommand(intent);
		} else if ("com.belrolia.dashclock.action.UPDATE_EXTENSIONS".equals(action)) {
			handleDashclockUpdate(intent);
		}
		return START_STICKY;
	}

	private void handleDashclockUpdate(Intent intent) {
		// The reason defaults to 1 when the extra is absent.
		final int reason = intent.getIntExtra("com.belrolia.dashclock.extra.UPDATE_REASON", 1);
		final String component = intent.getStringExtra("com.belrolia.dashclock.extra.COMPONENT_NAME");
		final ArrayList<ComponentName> components = intent.getParcelableArrayListExtra("com.belrolia.dashclock.extra.COMPONENT_NAMES");

		final ExtensionManager manager = ExtensionManager.getInstance(this);
		// One named extension, else the listed ones; with neither there is nothing to update.
		if (!TextUtils.isEmpty(component)) {
			manager.update(ComponentName.unflattenFromString(component), reason, extensionsBroadcaster);
		} else if (components != null) {
			for (ComponentName name : components) {
				manager.update(name, reason, extensionsBroadcaster);
			}
		}
	}

	/**
	 * cmd 1 restores a window's state from the extras, 2 reloads one bar's items in add mode, 3
	 * activates the window with that id, and 4 removes that bar's windows. The method is ignored
	 * before barViews exists or when there are no extras.
	 */
	private void handleBarCommand(Intent intent) {
		final Bundle args = intent.getExtras();
		if (barViews != null && args != null) {
			final int cmd = args.getInt("cmd");
			long id = args.getLong("id");
			switch (cmd) {
			case 1:
				updateBarFromBundle(args);
				break;
			case 2:
				// Each bar whose id matches starts its own thread, and updateThread keeps only the
				// last one.
				for (BarModel bar : bars) {
					if (bar.groupId == id) {
						updateThread = new BarUpdateThread(true, bar);
						updateThread.start();
					}
				}
				break;
			case 3:
				updateBarFromIntent(intent);
				break;
			case 4:
				removeBarView(id);
				break;
			}
		}
	}

	/**
	 * Rebinds each existing window to the matching bar; bars without a window are skipped.
	 */
	private void updateBarViews(ArrayList<BarModel> bars) {
		for (BarModel bar : bars) {
			if (findBarView(bar.groupId) != null) {
				findBarView(bar.groupId).setBar(bar);
			}
		}
	}

	private void updateBarFromBundle(Bundle args) {
		final SidebarWindow window = findBarView(args.getLong("id"));
		if (window != null) {
			window.restoreState(args);
		}
	}

	private void updateBarFromIntent(Intent intent) {
		// The id defaults to -1 when missing, and only the first matching window is activated.
		long id = intent.getLongExtra("id", -1);

		for (SidebarWindow window : barViews) {
			if (window.getBar() != null && window.getBar().groupId == id) {
				window.onBarActivated(id);
				break;
			}
		}
	}

	/**
	 * Sends nothing while the app is disabled; otherwise the extras, including cmd and id, are
	 * copied into an update_bar intent.
	 */
	public static void sendBarUpdate(Context context, Bundle args) {
		final AppPreferences settings = AppPreferences.getInstance(context);
		if (settings.isEnabled()) {
			final Intent intent = new Intent(context, SidebarService.class);
			intent.setAction("action.update_bar");
			if (args != null) {
				intent.putExtras(args);
			}
			context.startService(intent);
		}
	}

	/**
	 * Unlike sendBarUpdate, this shows a toast when the app is disabled. It sends cmd 3, which
	 * handleBarCommand turns into onBarActivated for that id.
	 */
	public static void sendBarUpdateById(Context context, long id) {
		if (AppPreferences.getInstance(context).isEnabled()) {
			context.startService(new Intent(context, SidebarService.class).setAction("action.update_bar").putExtra("cmd", 3).putExtra("id", id));
		} else {
			Toast.makeText(context, R.string.app_is_disabled, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Runs in the foreground with the persistent notification when it is enabled; otherwise it
	 * leaves the foreground and removes the notification.
	 */
	private void updateForeground() {
		if (settings.isShowPersistentNotification()) {
			startForeground(SidebarHelper.NOTIFICATION_ID, SidebarHelper.buildNotification(SidebarService.this));
		} else {
			stopForeground(true);
		}
	}

	public static void sendSidebarUpdate(Context context, Bundle args) {
		final AppPreferences settings = AppPreferences.getInstance(context);
		if (settings.isEnabled()) {
			Intent intent = new Intent(context, SidebarService.class).setAction("action.update_sidebar");
			if (args != null) {
				intent.putExtras(args);
			}
			context.startService(intent);
		}
	}

	/**
	 * Wraps a single cmd in an update_sidebar intent, which sendSidebarUpdate drops while the app
	 * is disabled.
	 */
	public static void sendCommand(Context context, int cmd) {
		Bundle args = new Bundle();
		args.putInt("cmd", cmd);
		sendSidebarUpdate(context, args);
	}

	private void handleSidebarCommand(Intent intent) {
		final Bundle args = intent.getExtras();
		if (args != null) {
			// A missing cmd becomes -1, which falls to default and saves the extras into every
			// window.
			final int cmd = args.getInt("cmd", -1);
			switch (cmd) {
			case 1:
				updateBarState(args);
				break;
			case 2:
				updateWindowType();
				resetViews(args);
				break;
			case 3:
				reloadConfiguration();
				resetHintState();
				// Re-sends command 1 through the service without an id, so after the rebuild every
				// window gets gesture state 4 and the hint may show.
				sendCommand(this, 1);
				break;
			case 4:
				// Without the "ac" flag the extras are saved into the windows instead of
				// rebuilding them.
				if (args.getBoolean("ac")) {
					reloadConfiguration();
					resetHintState();
				} else {
					dispatchBundle(intent.getExtras());
				}
				break;
			case 5:
				if (activeBar != null) {
					try {
						// The catch covers an activeBar that has no window, where findBarView
						// returns null.
						findBarView(activeBar.groupId).getSidebarView().collapse(false);
					} catch (Throwable e) {
					}
				}
				break;
			case 6:
				// While bars are hidden for the lock screen the toggle is skipped, so the stored
				// show flag stays unchanged. The broadcast tells other components that the state
				// changed.
				if (!settings.isHidingOnLockscreen()) {
					if (settings.isShowSideBar()) {
						setViewsVisible(false);
						settings.setShowSideBar(false);
					} else {
						setViewsVisible(true);
						settings.setShowSideBar(true);
					}
					sendBroadcast(new Intent("com.belrolia.sidebar.intent.action_change_state_control"));
					updateForeground();
				}
				break;
			case 7:
				break;
			case 8:
				settings.setHidingOnLockscreen(false);
				// Shows the gesture views again only if the user's show flag is set.
				if (settings.isShowSideBar()) {
					setViewsVisible(true);
				}
				break;
			case 9:
				settings.setHidingOnLockscreen(true);
				setViewsVisible(false);
				break;
			case 10:
				updateWindowType();
				// Re-registering rebuilds the receiver's filter from the current preferences.
				systemEventReceiver.reregister(this);
				break;
			case 11:
				updateForeground();
				systemEventReceiver.reregister(this);
				break;
			case 12:
				updateExtensionItems(args);
				break;
			case 13:
				setViewsVisible(false);
				break;
			case 14:
				setViewsVisible(true);
				break;
			case 15:
				refreshViewStates();
				break;
			case 16:
				dispatchStateBundle(intent.getExtras());
				break;
			default:
				dispatchBundle(args);
				break;
			}
		}
	}

	/**
	 * Changes only the gesture windows; the bar windows keep their visibility. Nothing happens
	 * before windows exist.
	 */
	private void setViewsVisible(boolean visible) {
		if (barViews != null) {
			if (visible) {
				for (SidebarWindow window : barViews) {
					window.getGestureView().setVisibility(View.VISIBLE);
				}
			} else {
				for (SidebarWindow window : barViews) {
					window.getGestureView().setVisibility(View.GONE);
				}
			}
		}
	}

	private void refreshViewStates() {
		if (settings.isEnabled() && barViews != null) {
			for (SidebarWindow window : barViews) {
				window.setStatusBarPadding(settings.isShowFullHeightBar());
			}
		}
	}

	/**
	 * On a new thread, reacts to a package being added (eiadded) or removed. On add, barType 4
	 * bars get an AppDetailsAction for the package and are re-sorted by label, while other bars
	 * reload their folders of folder type 4. On removal, bars of type 4, 0, 6, 12 or 10 drop
	 * action-id 88888 entries for that package and reload every 99999 folder. Each bar touched is
	 * posted with message 2 so its window refreshes on the main thread.
	 */
	private void updateExtensionItems(final Bundle args) {
		final String packageName = args.getString("epkg");
		final boolean iadded = args.getBoolean("eiadded");

		if (!TextUtils.isEmpty(packageName)) {
			new Thread() {

				@Override
				public void run() {
					if (iadded) { // new application is added
						// Iterates over an array copy rather than the live bars list.
						final BarModel[] bars = SidebarService.this.bars.toArray(new BarModel[] {});
						for (BarModel bar : bars) {
							if (bar.barType == 4) {
								final ArrayList<SidebarAction> items = bar.items;
								// The item list is locked while this thread changes it.
								synchronized (items) {
									items.add(new AppDetailsAction(packageName, null));
									try {
										Collections.sort(items, new SidebarAction.LabelComparator(getApplicationContext()));
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
								messageHandler.sendMessage(messageHandler.obtainMessage(2, bar));
							} else {
								final ArrayList<SidebarAction> items = bar.items;
								synchronized (items) {
									SidebarAction action;
									for (int i = items.size() - 1; i >= 0; i--) {
										action = items.get(i);
										switch (action.getActionId()) {
										case 99999:
											FolderAction folder = (FolderAction) action;
											if (folder.getFolderType() == 4) {
												folder.loadItems(getApplicationContext());
											}
											break;
										}
									}
									messageHandler.sendMessage(messageHandler.obtainMessage(2, bar));
								}
							}
						}
					} else { // application is removed
						final BarModel[] bars = SidebarService.this.bars.toArray(new BarModel[] {});
						for (BarModel bar : bars) {
							if (bar.barType == 4 || bar.barType == 0 || bar.barType == 6
									|| bar.barType == 12 || bar.barType == 10) {
								final ArrayList<SidebarAction> items = bar.items;
								synchronized (items) {
									SidebarAction action;
									// Walking backwards lets an item be removed without skipping
									// the next one.
									for (int i = items.size() - 1; i >= 0; i--) {
										action = items.get(i);
										boolean remove = false;
										switch (action.getActionId()) {
										case 88888:
											action = (AppDetailsAction) action;
											remove = packageName.equals(((AppDetailsAction) action).getPackageName());
											break;
										case 99999:
											((FolderAction) action).loadItems(getApplicationContext());
											break;
										}
										if (remove) {
											items.remove(i);
										}
									}
								}
								messageHandler.sendMessage(messageHandler.obtainMessage(2, bar));
							}
						}
					}
				}
			}.start();
		}
	}

	private void dispatchStateBundle(Bundle args) {
		for (SidebarWindow window : barViews) {
			window.restoreGestureState(args);
		}
	}

	/**
	 * Removes every window, then rebuilds from the database; reloadBars replaces barViews, so the
	 * removed windows are dropped.
	 */
	private void reloadConfiguration() {
		removeAllViews();
		reloadBars(true);
		Log.e("aaaaaaaaaa", "onConfChanged");
	}

	/**
	 * Failures are caught per window so one bad window does not stop the rest. Windows already
	 * cleared by removeBarView are skipped, and the list itself is not emptied.
	 */
	private void removeAllViews() {
		try {
			if (barViews != null && barViews.size() >= 1) {
				for (SidebarWindow barView : barViews) {
					try {
						if (barView.getSidebarView() != null) {
							windowManager.removeView(barView.getSidebarView());
							windowManager.removeView(barView.getGestureView());
							Log.e("remove view", barView.getBar().getTitle(this));
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void dispatchBundle(Bundle args) {
		for (SidebarWindow window : barViews) {
			window.saveState(args);
		}
	}

	/**
	 * Stores TYPE_SYSTEM_ALERT in the static windowType when hiding on the lock screen, otherwise
	 * TYPE_SYSTEM_ERROR.
	 */
	private void updateWindowType() {
		if (settings.isHideOnLockscreen()) {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		} else {
			windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		}
	}

	/**
	 * Detaches both windows of one bar and clears their references even if removal throws, then
	 * drops the window from barViews; the bar itself stays in bars.
	 */
	private void removeBarView(long id) {
		if (settings.isEnabled() && barViews != null) {
			SidebarWindow view = findBarView(id);
			if (view != null) {
				try {
					if (view.getSidebarView() != null) {
						windowManager.removeView(view.getSidebarView());
						windowManager.removeView(view.getGestureView());
						Log.e("remove view", view.getBar().getTitle(this));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					view.setSidebarView(null);
					view.setGestureView(null);
				}
				barViews.remove(view);
			}
		}
	}

	private void resetHintState() {
		if (barViews != null && barViews.size() >= 1) {
			for (SidebarWindow window : barViews) {
				window.getGestureView().addBarState(4);
			}
		}
	}

	/**
	 * A forced or first call reads the state-0 bars, builds fresh windows and loads items in the
	 * background with addMode false. An empty result leaves barViews empty and starts no thread.
	 * Any other call only rebinds the existing windows to the current bars.
	 */
	private void reloadBars(boolean forceLoad) {
		if (forceLoad || bars == null) {
			bars = SidebarDatabase.getInstance(this).getBarsByState(0);
			barViews = new ArrayList<SidebarWindow>();
			if (bars != null && bars.size() > 0) {
				limitBars(bars);
				createViews();
				// update cache
				updateThread = new BarUpdateThread(false, bars.toArray(new BarModel[] {}));
				updateThread.start();
			}
		} else {
			refreshBars(bars);
		}
	}

	/**
	 * Outside the trial and without the premium or pro1 purchase, keeps 2 bars active, or 3 with
	 * beginner1, without counting barType 11. Extra bars have their items cleared and selected
	 * set, which makes BarUpdateThread skip them. For example, with a limit of 2 and bars of types
	 * 0, 11, 4 and 6, types 0 and 4 stay active and type 6 is cleared.
	 */
	private void limitBars(ArrayList<BarModel> bars) {
		if (!SideBarApp.isInTrial(this)) {
			if (bars != null) {
				if ((BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPremium) != BillingHelperSideBar.STATE_PURCHASED)
						&& (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPro1) != BillingHelperSideBar.STATE_PURCHASED)) {

					int limit = 2;
					if (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuBeginner1) == BillingHelperSideBar.STATE_PURCHASED) {
						limit = 3;
					}

					if (bars.size() > limit) {
						int count = 0;
						for (BarModel bar : bars) {
							if (bar.barType != 11) {
								if (count >= limit) {
									bar.items.clear();
									bar.selected = true;
								} else {
									bar.selected = false;
								}
								count++;
							}
						}
					}
				}
			}
		}
	}

	private void refreshBars(ArrayList<BarModel> bars) {
		updateBarViews(bars);
	}

	private void createViews() {
		// The window type is set before any window is added so that new windows use it.
		updateWindowType();
		if (barViews != null) {
			for (BarModel bar : bars) {
				Log.e("create view", bar.getTitle(this));
				SidebarWindow view = new SidebarWindow(this, bar);
				windowManager.addView(view.getSidebarView(), view.getSidebarView().getLayoutCollapseParams());
				view.setStatusBarPadding(settings.isShowFullHeightBar());
				barViews.add(view);
			}
			// add the gesture views on top
			for (SidebarWindow barView : barViews) {
				windowManager.addView(barView.getGestureView(), barView.getGestureView().getLayoutGestureView());
			}
		}
	}
} // end of SidebarService class
