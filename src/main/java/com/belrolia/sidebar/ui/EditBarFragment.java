/*
 * Lets the user edit the items of one sidebar bar: it loads them into a shared list, shows them in
 * a drag-sortable list, and adds, edits, reorders and deletes them. setBar must supply the bar
 * before the view is created. onCreateView then loads items on a background thread, and a
 * main-thread handler builds the adapter over the same items list, so later edits only need
 * notifyDataChanged. New items come from menu commands that either open picker dialogs
 * (LoadItemsTask and the widget and extension choosers) or start other activities whose results
 * return through onActivityResult. Single additions write to SidebarDatabase first to get a row id
 * and then insert the item at index 0 of items, while batches from LoadItemsTask are appended
 * after a bulk insert.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.adapter.ActionAdapter;
import com.belrolia.sidebar.callback.BarListener;
import com.belrolia.sidebar.interfaces.onBackSelectAction;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.ShortcutAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetItem;
import com.belrolia.sidebar.model.action.builtin.DividerAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.model.action.special.DashClockAction;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.network.WidgetBinder;
import com.belrolia.sidebar.ui.dialog.DialogSelectExtensionAction;
import com.belrolia.sidebar.ui.widget.ItemSelectDialog;
import com.belrolia.sidebar.ui.widget.SingleChoiceDialog;
import com.belrolia.sidebar.view.TouchListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fragment to edit sidebar items and group them
 */
public class EditBarFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		TouchListView.DragListener, TouchListView.DropListener {

	/**
	 * Selection modes for the list. These are separate from bar.sortOrder values such as MODE_SORT,
	 * although both start at 0.
	 */
	private static final int MODE_SINGLE = 0;
	/**
	 * In MODE_MULTIPLE a support action mode is open, and taps toggle items in the adapter's
	 * selection set.
	 */
	private static final int MODE_MULTIPLE = 1;

	// bar mode in which items can be reordered by dragging
	private static final int MODE_SORT = 0;
	/**
	 * barType value with its own rules here: wide widgets are allowed, the item limit drops to 6,
	 * and the extension and helper-action menu entries are offered.
	 */
	private static final int CATEGORY_BIG_BAR = 6;

	/**
	 * Values returned by SidebarAction.getActionId for folders and dividers; onClick and
	 * onItemAction branch on them.
	 */
	private static final int TYPE_FOLDER = 99999;
	private static final int TYPE_DIVIDER = 31;

	// kinds of items offered by LoadItemsTask
	private static final int ITEMS_APPS = 0;
	private static final int ITEMS_SETTINGS = 1;
	private static final int ITEMS_CONTACTS = 2;
	private static final int ITEMS_BOOKMARKS = 3;

	/**
	 * Posted to handler by loadItemsAsync's worker thread before and after fillItems.
	 */
	private static final int MSG_LOADING = 10;
	private static final int MSG_LOADED = 11;

	/**
	 * Set by setBar before the view exists; its barType picks menu entries, limits and item
	 * sources, and its sortOrder holds the current sort mode.
	 */
	private BarModel bar;
	private SidebarDatabase itemStore;
	private TouchListView list;
	private Context context;
	private View emptyView;
	private View progressView;
	private int selectionMode = MODE_SINGLE;
	/**
	 * Shared with the adapter built on MSG_LOADED; list position is display position, and
	 * renumberItems copies it into each item's order.
	 */
	public final ArrayList<SidebarAction> items = new ArrayList<SidebarAction>();
	/**
	 * Divider last tapped in onClick; updateDivider writes the REQUEST_EDIT_DIVIDER result into
	 * it.
	 */
	private DividerAction divider;
	public ActionMode actionMode;
	/**
	 * Folder last chosen in onItemAction; updateFolder applies the REQUEST_EDIT_FOLDER result to
	 * it.
	 */
	private FolderAction folder;
	/**
	 * Null until handler gets MSG_LOADED, so notifyDataChanged does nothing before then, while
	 * reachedLimit counts its rows and needs it.
	 */
	private ActionAdapter adapter;
	private boolean restricted;

	/**
	 * True for bar types that SidebarHelper.isGeneratedBarType reports; such bars show items from
	 * helper queries instead of the database and refuse edits.
	 */
	private boolean locked = true;
	/**
	 * needsSave is set when item orders or a folder change; changed is set on any add, delete or
	 * update. Both are public for other code to read.
	 */
	public boolean needsSave = false;
	public boolean changed = false;

	/**
	 * Created in addWidget; the widget chooser, binding and the widget branches of
	 * onActivityResult use them afterwards.
	 */
	private AppWidgetHost widgetHost;
	private AppWidgetManager widgetManager;

	/**
	 * Builds the list of installed widget providers for SingleChoiceDialog, merging providers that
	 * AppWidgetItem.equals treats as the same into one entry with children. On bars other than
	 * CATEGORY_BIG_BAR, entries and children are kept only when fitsWidth passes.
	 */
	void showWidgetPicker() {
		List<AppWidgetProviderInfo> installedProviders = widgetManager.getInstalledProviders();
		ArrayList<AppWidgetItem> widgets = new ArrayList<AppWidgetItem>();
		// Pixel size of 1dp, passed to fitsWidth so widths are judged in this screen's density.
		float oneDp = context.getResources().getDimension(R.dimen.size_1dp);

		for (AppWidgetProviderInfo info : installedProviders) {
			AppWidgetItem item = new AppWidgetItem(info);
			// contains and indexOf rely on AppWidgetItem.equals, so the first matching provider
			// becomes the group and later matches are added as its children.
			if (widgets.contains(item)) {
				AppWidgetItem existing = widgets.get(widgets.indexOf(item));

				if (bar.barType != CATEGORY_BIG_BAR) {
					if (item.fitsWidth(oneDp))
						existing.addChild(item);
				} else
					existing.addChild(item);
				continue;
			}

			// A new group gets a second AppWidgetItem for the same provider as its first child, so
			// the provider itself can be chosen inside the group.
			AppWidgetItem newWidget = new AppWidgetItem(info);
			if (bar.barType != CATEGORY_BIG_BAR) {
				if (newWidget.fitsWidth(oneDp))
					item.addChild(newWidget);

				// A provider that fails fitsWidth on a normal bar is not listed at all, matching
				// the child check above.
				if (item.fitsWidth(oneDp))
					widgets.add(item);

			} else {
				item.addChild(newWidget);
				widgets.add(item);
			}

		}

		// A sorting error is printed and the list is shown in provider order.
		try {
			Collections.sort(widgets, new AppWidgetItem.LabelComparator());
		} catch (Throwable t) {
			t.printStackTrace();
		}

		BarListener listener = new BarListener() {

			@Override
			public void onBarsLoaded(ArrayList<SidebarAction> objects) {

			}

			@Override
			public void onItemSelected(AppWidgetItem item) {
				// Allocates a new id for the chosen provider. From API 16 the app binds directly
				// when allowed; otherwise the system bind dialog opens and its result arrives as
				// REQUEST_PICK_WIDGET, which runs configureWidget on the returned id.
				int appWidgetId = widgetHost.allocateAppWidgetId();
				if (Build.VERSION.SDK_INT >= 16) {
					if (widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, item.info.provider))
						configureWidget(appWidgetId);
					else
						bindWidget(appWidgetId, item.info);
				} else {
					// Below API 16 WidgetBinder does the binding and configuration follows at
					// once.
					WidgetBinder.getInstance(context).bindWidget(appWidgetId, item.info);
					configureWidget(appWidgetId);
				}
			}
		};

		SingleChoiceDialog.showDialog(getFragmentManager(), widgets, listener);
	}

	/**
	 * Path used below API 14: the system picker receives a freshly allocated id and returns it
	 * under REQUEST_PICK_WIDGET.
	 */
	void pickWidget() {
		int appWidgetId = widgetHost.allocateAppWidgetId();
		Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
		pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		addCustomExtras(pickIntent);
		startActivityForResult(pickIntent, REQUEST_PICK_WIDGET);
	}

	/**
	 * Handles the edit button inside a row, whose tag is the row's action: folders open a popup
	 * menu and dividers open the divider editor; other action types are ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.edit_item) {
			SidebarAction drawerItem = (SidebarAction) view.getTag();
			if (drawerItem.getActionId() == TYPE_FOLDER) {
				showItemMenu(view);
			} else if (drawerItem.getActionId() == TYPE_DIVIDER) {
				// Remembered so updateDivider knows which divider the REQUEST_EDIT_DIVIDER result
				// belongs to.
				divider = (DividerAction) drawerItem;
				editDivider();
			}
		}
	}

	private void editDivider() {
		// The editor receives the divider's row id under the key id.
		Intent intent = new Intent(context, DeviderCreateActivity.class);
		intent.putExtra("id", divider.getRowId());
		startActivityForResult(intent, REQUEST_EDIT_DIVIDER);
	}

	/**
	 * Attaches empty EXTRA_CUSTOM_INFO and EXTRA_CUSTOM_EXTRAS lists, so the picker gets no custom
	 * entries beyond the installed providers.
	 */
	void addCustomExtras(Intent intent) {
		ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
		intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
		ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
		intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
	}

	/**
	 * Finishes adding a bound widget id: -1 shows an error, an id whose provider fails
	 * checkWidgetSize is released, a provider with a configure activity is sent there with the
	 * result coming back as REQUEST_CREATE_WIDGET, and any other provider is added at once.
	 */
	private void configureWidget(int appWidgetId) {
		if (appWidgetId != -1) {
			AppWidgetProviderInfo appWidgetInfo = widgetManager.getAppWidgetInfo(appWidgetId);

			if (checkWidgetSize(appWidgetInfo)) {
				if (appWidgetInfo.configure != null) {
					Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
					intent.setComponent(appWidgetInfo.configure);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
					startActivityForResult(intent, REQUEST_CREATE_WIDGET);
				} else {
					addWidgetItem(appWidgetId);
				}
			} else {
				// Releases the id allocated for a widget that will not be added.
				widgetHost.deleteAppWidgetId(appWidgetId);
			}
		} else {
			Toast.makeText(getActivity(), "Invalid Widget Id", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Asks the user to allow the binding; the returned intent carries EXTRA_APPWIDGET_ID and is
	 * handled under REQUEST_PICK_WIDGET.
	 */
	private void bindWidget(int appWidgetId, AppWidgetProviderInfo info) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
		startActivityForResult(intent, REQUEST_PICK_WIDGET);
	}

	/**
	 * Returns false when bar or info is null. Only bars other than CATEGORY_BIG_BAR have a width
	 * cap: with max_widget_width at 250 px, a provider whose minWidth is 300 gets a warning toast
	 * and false, while 240 passes.
	 */
	private boolean checkWidgetSize(AppWidgetProviderInfo info) {
		if (bar == null || info == null)
			return false;

		if (bar.barType != CATEGORY_BIG_BAR) {
			int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_widget_width);
			SidebarHelper.logMessage(this, "configureWidget: %s %s", info.minWidth, maxWidth);
			if (info.minWidth > maxWidth) {
				Toast.makeText(getActivity(), R.string.widget_too_large_warning, Toast.LENGTH_LONG)
						.show();
				return false;
			}
			return true;

		}

		return true;
	}

	/**
	 * Menu for multiple selection; its lifetime is tied to selectionMode through setSelectionMode
	 * and onDestroyActionMode.
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			getActivity().getMenuInflater().inflate(R.menu.menu_action_mode_delete, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.checkall:
				// checkall toggles: when every item is already selected it clears the selection,
				// otherwise it selects all items.
				if (adapter.getSelectedItems().size() == items.size()) {
					adapter.getSelectedItems().clear();
				} else {
					adapter.getSelectedItems().clear();
					adapter.getSelectedItems().addAll(items);
				}
				if (actionMode != null)
					actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
				notifyDataChanged();
				break;
			case R.id.delete:
				final ProgressDialog progress = ProgressDialog.show(getActivity(), null,
						getString(R.string.delete_data));

				// The database delete runs on a background thread; onPostExecute then removes the
				// same items from the list on the main thread.
				new ParallelAsyncTask() {

					protected Void deleteSelected(Void... params) {
						if (adapter.getSelectedItems() != null)
							itemStore.deleteActions(adapter.getSelectedItems());
						return null;
					}

					protected void onDeleted(Void result) {
						// Items leave the list before actionMode.finish, because finishing runs
						// onDestroyActionMode, which clears the selection that removeAll reads.
						items.removeAll(adapter.getSelectedItems());
						changed = true;
						notifyDataChanged();
						progress.dismiss();
						if (actionMode != null)
							actionMode.finish();
					}

					@Override
					protected Object doInBackground(Object[] params) {
						return deleteSelected();
					}

					@Override
					protected void onPostExecute(Object result) {
						onDeleted((Void) result);
					}

				}.executeParallel();
				break;

			default:
				break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Resets only while still in MODE_MULTIPLE; setSelectionMode(MODE_SINGLE) sets the
			// field before finishing the mode, so that path does not run this reset again.
			if (selectionMode == MODE_MULTIPLE) {
				setSelectionMode(MODE_SINGLE);
				adapter.getSelectedItems().clear();
			}
		}
	}

	/**
	 * Switches the adapter between single and multiple selection. Entering MODE_MULTIPLE starts
	 * the action mode titled with the current selection count; leaving it finishes the action mode
	 * and, when SideBarApp.hasApi11, rebuilds the options menu.
	 */
	private void setSelectionMode(int mode) {
		selectionMode = mode;
		adapter.setMode(mode);
		notifyDataChanged();
		if (selectionMode == MODE_MULTIPLE) {
			// The host activity must be a BaseActivity for this cast.
			actionMode = ((BaseActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
			actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
		} else {
			if (actionMode != null)
				actionMode.finish();
			if (SideBarApp.hasApi11)
				((BaseActivity) getActivity()).invalidateOptionsMenu();
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_bar_editor_item, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Shows the add commands allowed for the bar's barType. Most branches only make entries
	 * visible: type 10 sets its entries from !restricted, and type 11 hides the divider entry. The
	 * apply entry is hidden for every type.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (bar == null)
			return;

		switch (bar.barType) {
		case 0:
			menu.findItem(R.id.add_folder).setVisible(true);
			menu.findItem(R.id.add_apps).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			menu.findItem(R.id.add_shortcut).setVisible(true);
			break;

		case 1:
			menu.findItem(R.id.add_settings).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			menu.findItem(R.id.add_shortcut).setVisible(true);
			break;
		case 2:
			menu.findItem(R.id.add_contacts).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			menu.findItem(R.id.add_shortcut).setVisible(true);
			break;
		case 3:
			menu.findItem(R.id.add_bookmarks).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			menu.findItem(R.id.add_shortcut).setVisible(true);
			break;
		case CATEGORY_BIG_BAR:
			menu.findItem(R.id.add_folder).setVisible(true);
			menu.findItem(R.id.add_settings).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			menu.findItem(R.id.add_extension).setVisible(true);
			break;
		case 10:
			menu.findItem(R.id.add_apps).setVisible(!restricted);
			menu.findItem(R.id.add_shortcut).setVisible(!restricted);
			menu.findItem(R.id.add_contacts).setVisible(!restricted);
			menu.findItem(R.id.add_bookmarks).setVisible(!restricted);
			menu.findItem(R.id.add_settings).setVisible(!restricted);
			break;

		case 11:
			menu.findItem(R.id.add_devider).setVisible(false);
			break;

		case 12:
			menu.findItem(R.id.add_folder).setVisible(true);
			menu.findItem(R.id.add_apps).setVisible(true);
			menu.findItem(R.id.add_shortcut).setVisible(true);
			menu.findItem(R.id.add_contacts).setVisible(true);
			menu.findItem(R.id.add_bookmarks).setVisible(true);
			menu.findItem(R.id.add_settings).setVisible(true);
			menu.findItem(R.id.add_widget).setVisible(true);
			break;
		}

		menu.findItem(R.id.apply).setVisible(false);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On a locked bar every command except apply only shows a toast. Folder, shortcut, widget,
	 * extension and divider commands open BillingActivity instead once reachedLimit is true, and
	 * then call showDialog whether or not the limit stopped them. The list-based commands check
	 * the limit later, in LoadItemsTask's callback.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (locked && id != R.id.apply) {
			Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
		} else if (id == R.id.add_folder) {
			if (reachedLimit())
				startActivity(new Intent(context, BillingActivity.class));
			else {
				Intent intent = new Intent(context, FolderActivity.class);
				// ie false marks a new folder; onItemAction sends true together with the folder's
				// key when editing.
				intent.putExtra("ie", false);
				intent.putExtra("folder_in_big_bar", bar.barType == CATEGORY_BIG_BAR);
				intent.putExtra("cat", bar.barType);
				startActivityForResult(intent, REQUEST_ADD_FOLDER);
			}

			showDialog(getActivity(), "ADD_ACTION", "Add Folder");
		} else if (id == R.id.apply) {
			applyChanges();
		} else if (id == R.id.add_shortcut) {
			if (reachedLimit())
				startActivity(new Intent(context, BillingActivity.class));
			else
				startActivityForResult(new Intent(context, ShortcutCreatorActivity.class),
						REQUEST_ADD_SHORTCUT);

			showDialog(getActivity(), "ADD_ACTION", "Add Shortcut");
		} else if (id == R.id.add_bookmarks) {
			loadItems(ITEMS_BOOKMARKS);
			showDialog(getActivity(), "ADD_ACTION", "Add Bookmark");
		} else if (id == R.id.add_contacts) {
			loadItems(ITEMS_CONTACTS);
			showDialog(getActivity(), "ADD_ACTION", "Add Contact");
		} else if (id == R.id.add_settings) {
			// On CATEGORY_BIG_BAR, kind 6 makes LoadItemsTask list helper actions instead of
			// settings.
			if (bar.barType == CATEGORY_BIG_BAR)
				loadItems(bar.barType);
			else
				loadItems(ITEMS_SETTINGS);
			showDialog(getActivity(), "ADD_ACTION", "Add Setting");
		} else if (id == R.id.add_apps) {
			loadItems(ITEMS_APPS);
			showDialog(getActivity(), "ADD_ACTION", "Add App");
		} else if (id == R.id.add_widget) {
			if (reachedLimit())
				startActivity(new Intent(context, BillingActivity.class));
			else
				addWidget();
			showDialog(getActivity(), "ADD_ACTION", "Add Widget");
		} else if (id == R.id.add_extension) {
			if (reachedLimit())
				startActivity(new Intent(context, BillingActivity.class));
			else
				addExtension();
			showDialog(getActivity(), "ADD_ACTION", "Add Extension");
		} else if (id == R.id.add_devider) {
			if (reachedLimit())
				startActivity(new Intent(context, BillingActivity.class));
			else
				openDividerCreator();
			showDialog(getActivity(), "ADD_ACTION", "Add divider");
		}
		return super.onOptionsItemSelected(item);
	}

	private void openDividerCreator() {
		startActivityForResult(new Intent(context, DeviderCreateActivity.class),
				ADD_DIVIDER_REQUEST);

	}

	/**
	 * Leaves multiple selection first so the action mode is finished, then closes the host
	 * activity.
	 */
	private void applyChanges() {
		if (selectionMode != MODE_SINGLE)
			setSelectionMode(MODE_SINGLE);
		getActivity().finish();
	}

	/**
	 * Routes each request code to its handler. For both widget requests, a non-OK result passes
	 * the returned intent to SidebarHelper.deleteWidgetId; OK results read EXTRA_APPWIDGET_ID with
	 * -1 as the default, which configureWidget and addWidgetItem reject.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_ADD_FOLDER) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				addFolder(data);
			}
		} else if (requestCode == REQUEST_EDIT_FOLDER) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				updateFolder(data);
			}
		} else if (requestCode == REQUEST_ADD_SHORTCUT) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				addShortcut(data);
			}
		} else if (requestCode == REQUEST_EDIT_ACTION) {
			// REQUEST_EDIT_ACTION only refreshes the list; no item is changed here.
			if (resultCode == Activity.RESULT_OK)
				notifyDataChanged();
		} else if (requestCode == REQUEST_PICK_WIDGET) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
							-1);
					// This branch serves both the system picker and the bind dialog, so
					// configureWidget runs after either.
					configureWidget(appWidgetId);
				} else
					Toast.makeText(context, R.string.creat_widget_error, Toast.LENGTH_SHORT)
							.show();
			} else {
				SidebarHelper.deleteWidgetId(widgetHost, data);
			}
		} else if (requestCode == REQUEST_CREATE_WIDGET) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getExtras() != null) {
					int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
							-1);
					addWidgetItem(appWidgetId);
				} else
					Toast.makeText(context, R.string.creat_widget_error, Toast.LENGTH_SHORT)
							.show();
			} else {
				SidebarHelper.deleteWidgetId(widgetHost, data);
			}
		} else if (requestCode == ADD_DIVIDER_REQUEST) {
			if (resultCode == Activity.RESULT_OK)
				addDivider(data);
		} else if (requestCode == REQUEST_EDIT_DIVIDER) {
			if (resultCode == Activity.RESULT_OK)
				updateDivider(data);
		}
	}

	/**
	 * Copies the editor's extras into the divider chosen in onClick and updates its row. Defaults
	 * are color -1, height 2, right alignment and default color on. When no divider is remembered,
	 * the result is ignored.
	 */
	private void updateDivider(Intent data) {
		if (divider != null) {
			divider.setText(data.getStringExtra(DeviderCreateActivity.EXTRA_NAME));
			divider.setColor(data.getIntExtra(DeviderCreateActivity.EXTRA_COLOR, -1));
			divider.setHeight(data.getIntExtra(DeviderCreateActivity.EXTRA_HEIGHT, 2));
			divider.setAlignRight(data.getBooleanExtra(DeviderCreateActivity.EXTRA_ALIGN, true));
			divider.setUseDefaultColor(data.getBooleanExtra(DeviderCreateActivity.EXTRA_IS_DEFAULT_COLOR, true));

			itemStore.updateAction(divider);
			notifyDataChanged();
			changed = true;
		}
	}

	/**
	 * Builds a divider from the same extras as updateDivider, stores it under the bar's group to
	 * get its row id, and puts it first with order -1. The local variable shadows the field, so a
	 * new divider is not the target of a later edit result.
	 */
	private void addDivider(Intent data) {
		DividerAction divider = new DividerAction();
		divider.setText(data.getStringExtra(DeviderCreateActivity.EXTRA_NAME));
		divider.setColor(data.getIntExtra(DeviderCreateActivity.EXTRA_COLOR, -1));
		divider.setHeight(data.getIntExtra(DeviderCreateActivity.EXTRA_HEIGHT, 2));
		divider.setAlignRight(data.getBooleanExtra(DeviderCreateActivity.EXTRA_ALIGN, true));
		divider.setUseDefaultColor(data.getBooleanExtra(DeviderCreateActivity.EXTRA_IS_DEFAULT_COLOR, true));
		divider.setOrder(-1);

		divider.setRowId(itemStore.insertAction(divider, bar.groupId));
		items.add(0, divider);
		notifyDataChanged();
		changed = true;
	}

	/**
	 * onActivityResult dispatches on these values, so each must differ from the others.
	 */
	private static final int REQUEST_ADD_FOLDER = 100;
	private static final int REQUEST_EDIT_FOLDER = 101;
	private static final int ADD_DIVIDER_REQUEST = 102;
	private static final int REQUEST_EDIT_DIVIDER = 103;
	private static final int REQUEST_ADD_SHORTCUT = 104;
	private static final int REQUEST_EDIT_ACTION = 1000;
	private static final int REQUEST_PICK_WIDGET = 2342;
	private static final int REQUEST_CREATE_WIDGET = 2343;

	/**
	 * Creates the widget manager and a host with the fixed APPWIDGET_HOST_ID on each call. From
	 * API 14 the app's own chooser is shown; below that the system picker.
	 */
	private void addWidget() {
		widgetManager = AppWidgetManager.getInstance(getActivity());
		widgetHost = new AppWidgetHost(getActivity(), R.id.APPWIDGET_HOST_ID);

		if (Build.VERSION.SDK_INT >= 14) {
			showWidgetPicker();
		} else {
			pickWidget();
		}
	}

	/**
	 * The chosen position indexes the extensions list captured here, and the new DashClockAction
	 * goes through addItem.
	 */
	private void addExtension() {
		final ArrayList<ExtensionManager.ExtensionListing> extensions = ExtensionManager.getInstance(getActivity()).getAvailableExtensions();
		DialogSelectExtensionAction.show(getFragmentManager(), extensions, new onBackSelectAction() {
			@Override
			public void onBackSelectPosition(int position) {
				DashClockAction extension = new DashClockAction();
				extension.setComponentName(extensions.get(position).componentName);
				addItem(extension);
			}
		});
	}

	/**
	 * -1 is the missing-id default from onActivityResult and only shows a toast.
	 */
	public void addWidgetItem(int appWidgetId) {
		if (appWidgetId != -1) {
			AppWidgetAction appWidgetAction = new AppWidgetAction();
			appWidgetAction.setWidgetId(appWidgetId);
			addItem(appWidgetAction);
		} else
			Toast.makeText(getActivity(), "Invalid Widget Id", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the standard shortcut extras. The name, icon and intent are stored first to get a
	 * shortcut id, which the action row then records; the shortcut goes first with order -1 and no
	 * renumbering.
	 */
	private void addShortcut(Intent intent) {
		ShortcutAction shortcut = new ShortcutAction();
		shortcut.setOrder(-1);

		String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		// getParcelableExtra yields null for a missing extra, and both casts accept null.
		Bitmap icon = (Bitmap) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		Intent data = (Intent) intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		shortcut.setShortcutId(itemStore.insertShortcut(name, icon, data));
		shortcut.setRowId(itemStore.insertAction(shortcut, bar.groupId));
		items.add(0, shortcut);

		notifyDataChanged();
		changed = true;
	}

	/**
	 * The folder type comes from the cat extra, falling back to the bar's type. The insert's row
	 * id serves as both row id and folder id, and the editor below receives it as id.
	 */
	private void addFolder(Intent data) {
		FolderAction folder = new FolderAction();
		folder.setFolderType(data.getIntExtra("cat", bar.barType));
		folder.setTag(data.getStringExtra("extra_folder_extra"));
		folder.onTagChanged(folder.getTag());
		folder.setOrder(-1);
		long folderId = itemStore.insertAction(folder, bar.groupId);
		folder.setFolderId(folderId);
		folder.setRowId(folderId);
		items.add(0, folder);
		notifyDataChanged();
		changed = true;

		// The editor opens straight away for a new folder, flagged with cat_new, unless
		// isGeneratedBarType is true for its type.
		if (!SidebarHelper.isGeneratedBarType(folder.getFolderType())) {
			Intent intent = new Intent(context, ActionEditorActivity.class);
			intent.putExtra("cat", folder.getFolderType());
			intent.putExtra("id", folder.getFolderId());
			intent.putExtra("cat_new", true);
			startActivityForResult(intent, REQUEST_EDIT_ACTION);
		}
	}

	/**
	 * Applies a new tag from FolderActivity to the folder chosen in onItemAction and stores it;
	 * when no folder is remembered, the result is dropped.
	 */
	private void updateFolder(Intent data) {
		if (folder != null) {
			folder.setTag(data.getStringExtra("extra_folder_extra"));
			folder.onTagChanged(folder.getTag());
			itemStore.updateAction(folder);
			notifyDataChanged();
			needsSave = true;
			changed = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The themed wrapper is kept in context and used later for toasts, dialogs, menus and
		// database access.
		context = new ContextThemeWrapper(getActivity(), R.style.SidebarApp);
		LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View inflate = layoutInflater.inflate(R.layout.activity_action_editor, container, false);

		// Without a bar the activity is finished, yet the view is still returned and no items are
		// loaded.
		if (bar == null) {
			Toast.makeText(getActivity(), R.string.open_edit_bar_error, Toast.LENGTH_LONG).show();
			getActivity().finish();
		}

		setHasOptionsMenu(true);

		itemStore = SidebarDatabase.getInstance(context);

		list = (TouchListView) inflate.findViewById(R.id.list_action);
		list.setEmptyView(inflate.findViewById(R.id.empty));
		emptyView = inflate.findViewById(R.id.empty_text);
		progressView = inflate.findViewById(R.id.empty_progress);

		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);

		if (bar != null) {
			if (bar.barType == 11)
				((TextView) emptyView).setText(R.string.warning_edit_item_bar_app_drawer);

			// locked must be set before setMode and loading, since setMode, fillItems and the
			// adapter setup read it.
			locked = SidebarHelper.isGeneratedBarType(bar.barType);
			// adapter is still null here, so setMode only sets the drag and drop listeners; option
			// visibility is applied when MSG_LOADED builds the adapter.
			setMode(bar.sortOrder, false);

			loadItemsAsync();
		}
		return inflate;
	}

	/**
	 * 
	 * @param mode
	 *            new selected mode
	 * @param save
	 *            whether to apply the mode to the loaded items
	 */
	public void setMode(int mode, boolean save) {
		// Stores the mode in bar.sortOrder first, and drag and drop are enabled only for
		// MODE_SORT. With save true and an adapter present, items are re-sorted for the mode, and
		// in MODE_SORT their orders are rewritten as 0..n-1.
		bar.sortOrder = mode;

		final boolean SORT_MODE = (mode == MODE_SORT);
		if (SORT_MODE) {
			list.setDragListener(this);
			list.setDropListener(this);
		} else {
			list.setDragListener(null);
			list.setDropListener(null);
		}

		if (adapter != null) {
			adapter.setOptionVisibility(SORT_MODE, !locked);

			if (save) {
				saveBar(mode);
				if (SORT_MODE) {
					renumberItems();
				}
			}
		}
	}

	/**
	 * Runs a popup menu choice for a folder row. Both branches assign the folder field, which the
	 * REQUEST_EDIT_FOLDER result later uses. Editing contents is refused with a toast for folder
	 * types that isGeneratedBarType reports.
	 */
	protected void onItemAction(int id, View anchor) {
		SidebarAction item = (SidebarAction) anchor.getTag();
		if (id == R.id.item_edit_item) {
			if (item.getActionId() == TYPE_FOLDER) {
				if ((folder = (FolderAction) item) != null) {
					if (!SidebarHelper.isGeneratedBarType(folder.getFolderType())) {
						Intent intent = new Intent(context, ActionEditorActivity.class);
						intent.putExtra("cat", folder.getFolderType());
						intent.putExtra("id", folder.getFolderId());
						startActivityForResult(intent, REQUEST_EDIT_ACTION);
					} else 
						Toast.makeText(context, R.string.warning_edit_folder, Toast.LENGTH_SHORT).show();
				}
			}
			
		} else if (id == R.id.item_edit_name_icon) {
			// Edit properties opens FolderActivity in edit mode with the folder's key.
			if ((folder = (FolderAction) item) != null) {
				Intent intent = new Intent(context, FolderActivity.class);
				intent.putExtra("ie", true);
				intent.putExtra("extra_folder_extra", folder.getKey());
				intent.putExtra("folder_in_big_bar", bar.barType == CATEGORY_BIG_BAR);
				intent.putExtra("cat", folder.getFolderType());
				startActivityForResult(intent, REQUEST_EDIT_FOLDER);
			}
		}

	}

	/**
	 * Builds a two-entry popup anchored at the row's edit button; the anchor's tag tells
	 * onItemAction which folder is meant.
	 */
	private void showItemMenu(final View anchor) {
		MenuBuilder popup = new MenuBuilder(context);

		MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				onItemAction(item.getItemId(), anchor);
				return false;
			}
		};

		popup.add(0, R.id.item_edit_item, 0, R.string.edit_item).setOnMenuItemClickListener(
				listener);
		popup.add(0, R.id.item_edit_name_icon, 0, R.string.edit_properties).setOnMenuItemClickListener(
				listener);

		MenuPopupHelper menu = new MenuPopupHelper(context, popup, anchor);

		menu.show();
	}

	@Override
	public void onDrag(int from, int to) {
	}

	@Override
	public void onDrop(int from, int to) {
		// Moves an item between list positions, then renumbers all orders; out-of-range or equal
		// positions are ignored. With 5 items, from 1 to 4 removes index 1, leaving 4 items, so to
		// equals the size and the item is appended; from 4 to 1 inserts at index 1.
		int max = items.size();
		if (from >= 0 && to >= 0 && to < max && from < max && from != to) {

			SidebarAction item = items.remove(from);

			if (from > to) {
				items.add(to, item);
			} else {
				if (to >= items.size()) {
					items.add(item);
				} else {
					items.add(to, item);
				}
			}

			// The first visible position is saved around adapter.setMode and restored so the
			// scroll position stays.
			int firstVisiblePosition = list.getFirstVisiblePosition();
			adapter.setMode(selectionMode);
			list.setSelection(firstVisiblePosition);

			renumberItems();
		}
	}

	private void loadItems(int categoryApps) {
		new LoadItemsTask(categoryApps).executeParallel();
	}

	/**
	 * Stores the item under the bar's group, puts it first with order -1, re-sorts items by the
	 * bar's sortOrder, and in MODE_SORT renumbers so each order matches its position after the
	 * sort.
	 */
	private void addItem(SidebarAction item) {
		item.setRowId(itemStore.insertAction(item, bar.groupId));
		item.setOrder(-1);
		items.add(0, item);

		saveBar(bar.sortOrder);
		if (bar.sortOrder == MODE_SORT) {
			renumberItems();
		}
		changed = true;
	}

	/**
	 * Writes each item's list position into its order, so for three items the orders become 0, 1
	 * and 2, and flags needsSave.
	 */
	private void renumberItems() {
		final int size = items.size();
		for (int i = 0; i < size; i++) {
			items.get(i).setOrder(i);
		}
		notifyDataChanged();
		needsSave = true;
	}

	private void notifyDataChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	/**
	 * Passes items to BarModel.sortItems with the given mode and then refreshes the adapter; a
	 * throwable is printed and skips the refresh.
	 */
	private void saveBar(int mode) {
		try {
			BarModel.sortItems(context, items, mode);
			notifyDataChanged();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads candidate items of one kind in the background, drops those already in the bar, and
	 * shows them in ItemSelectDialog; items the user picks are saved as a batch and appended to
	 * the list.
	 */
	private class LoadItemsTask extends ParallelAsyncTask {

		private ProgressDialog progressDialog;
		private ArrayList<SidebarAction> loaded;
		private final int kind;

		public LoadItemsTask(int categoryApps) {
			this.kind = categoryApps;
		}

		/**
		 * remove(Object) uses SidebarAction.equals and removes one matching candidate per existing
		 * item.
		 */
		private void removeExisting(ArrayList<SidebarAction> loaded) {
			for (SidebarAction i : items) {
				loaded.remove(i);
			}
		}

		protected ArrayList<SidebarAction> computeItems(Void... params) {

			switch (kind) {
			case ITEMS_APPS:
				try {
                    // If getLauncherApps throws, loaded stays the empty list from onPreExecute; if
                    // only the sort throws, the apps stay unsorted.
                    loaded = SidebarHelper.getLauncherApps(context);
					Collections.sort(loaded, new SidebarAction.LabelComparator(context));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				removeExisting(loaded);
				break;
			case ITEMS_SETTINGS:
				loaded = SidebarActionFactory.getAllActions(context);
				removeExisting(loaded);
				break;
			case ITEMS_CONTACTS:
				loaded = SidebarHelper.getContactsWithPhone(context);
				removeExisting(loaded);
				break;
			case ITEMS_BOOKMARKS:
				loaded = SidebarHelper.getEmptyList(context);
				removeExisting(loaded);
				break;
			case CATEGORY_BIG_BAR:
				loaded = SidebarActionFactory.getHelperActions(context);
				removeExisting(loaded);
				break;
			// Any other kind returns the empty list made in onPreExecute.
			default:
				break;
			}
			return loaded;
		}

		/**
		 * Runs on the main thread after computeItems.
		 */
		protected void onItemsLoaded(ArrayList<SidebarAction> loaded) {
			super.onPostExecute(loaded);

			progressDialog.dismiss();

			BarListener callback = new BarListener() {

				@Override
				public void onBarsLoaded(final ArrayList<SidebarAction> items) {

					// The limit check counts only rows already in the adapter, not the items just
					// chosen.
					if (reachedLimit())
						startActivity(new Intent(context, BillingActivity.class));
					else {
						new ParallelAsyncTask() {

							private final ProgressDialog progressDialog = new ProgressDialog(
									new ContextThemeWrapper(getActivity(), R.style.SidebarApp));

							protected Void saveItems(Void... params) {
								// All chosen items are written in one call on the background
								// thread before they join the list.
								itemStore.insertActions(items, bar.groupId, -1L);
								return null;
							}

							protected void onSaved(Void result) {
								try {
									// The callback's items parameter shadows the field, so the
									// outer list is reached through EditBarFragment.this.
									EditBarFragment.this.items.addAll(items);

									// Orders are assigned by position before the bar's sort runs;
									// icons are then loaded for the new rows.
									renumberItems();
									saveBar(bar.sortOrder);
									adapter.loadIcons(list);

									progressDialog.dismiss();
								} catch (Throwable t) {
									t.printStackTrace();
								}
							}

							@Override
							protected Object doInBackground(Object[] params) {
								return saveItems();
							}

							@Override
							protected void onPostExecute(Object result) {
								onSaved((Void) result);
							}

							@Override
							protected void onPreExecute() {
								progressDialog.setMessage(getString(R.string.save_data));
								progressDialog.setCancelable(false);
								progressDialog.show();
							}
						}.executeParallel();
					}
				}

				@Override
				public void onItemSelected(AppWidgetItem object) {
				}
			};

			ItemSelectDialog.showDialog(getFragmentManager(), loaded, callback);

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return computeItems();
		}

		@Override
		protected void onPostExecute(Object result) {
			onItemsLoaded((ArrayList<SidebarAction>) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// loaded is reset here on the main thread, so computeItems has a non-null list to fall
			// back on.
			loaded = new ArrayList<SidebarAction>();
			progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(),
					R.style.SidebarApp));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> p, View view, int position, long id) {
		SidebarAction item = adapter.getItem(position);
		if (item != null) {
			if (!locked) {
				if (selectionMode == MODE_SINGLE)
					setSelectionMode(MODE_MULTIPLE);
				adapter.toggleSelected(item);

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				checkBox.setChecked(!checkBox.isChecked());

				if (actionMode != null)
					actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
			} else {
				Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
			}

			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> p, View view, int position, long id) {
		// -1 is AdapterView.INVALID_POSITION.
		if (position == -1)
			return;
		SidebarAction item = adapter.getItem(position);
		if (item != null) {
			if (!locked) {
				if (selectionMode == MODE_SINGLE)
					setSelectionMode(MODE_MULTIPLE);
				adapter.toggleSelected(item);

				CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
				checkBox.setChecked(!checkBox.isChecked());
				if (actionMode != null)
					actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
			} else {
				Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Must be called before onCreateView, which reads bar and otherwise finishes the activity.
	 */
	public void setBar(BarModel bar) {
		this.bar = bar;
	}

	/**
	 * Handler() binds to the looper of the thread that creates the fragment, so messages posted
	 * from the loading thread run there and may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_LOADING:
				emptyView.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
				break;

			case MSG_LOADED:

				emptyView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);

				// The adapter wraps the shared items list, so later changes to items appear after
				// notifyDataChanged.
				adapter = new ActionAdapter(context, items);
				adapter.setOptionVisibility(bar.sortOrder == MODE_SORT, !locked);
				adapter.setMode(selectionMode);
				adapter.setClickListener(EditBarFragment.this);
				list.setAdapter(adapter);
				adapter.loadIcons(list);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Fills and sorts items on a plain thread, bracketed by MSG_LOADING and MSG_LOADED; on the
	 * first load saveBar's refresh does nothing, because the adapter does not exist until
	 * MSG_LOADED.
	 */
	private void loadItemsAsync() {
		new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(MSG_LOADING);
				fillItems();
				saveBar(bar.sortOrder);
				handler.sendEmptyMessage(MSG_LOADED);
			}
		}.start();
	}

	/**
	 * Editable bars read their rows from the database by groupId. Locked bars are filled from
	 * SidebarHelper queries chosen by barType 4, 5, 7, 8 or 9; any other locked type stays empty.
	 */
	private void fillItems() {
		if (!locked)
			items.addAll(itemStore.getActionsByBar(bar.groupId));
		else {
			switch (bar.barType) {
			case 4:
				try {
					items.addAll(SidebarHelper.getLauncherApps(context));
				} catch (Throwable t) {
					t.printStackTrace();
				}
				break;
			case 5:
				items.addAll(SidebarHelper.getEmptyList(context));
				break;
			case 7:
				items.addAll(SidebarHelper.getStarredContacts(context));
				break;
			case 8:
				items.addAll(SidebarHelper.getFrequentContacts(context));
				break;
			case 9:
				items.addAll(SidebarHelper.getRecentCommunications(context));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns true only when the adapter already holds more rows than the limit: 15 by default, 6
	 * for CATEGORY_BIG_BAR, and unlimited during the trial or with the premium or pro2 purchase.
	 * The beginner2 check runs last, so that purchase sets 30 whatever the earlier checks gave. A
	 * normal bar with 15 rows returns false; with 16 it returns true.
	 */
	private boolean reachedLimit() {
		int limit = 15;
		if (bar.barType == CATEGORY_BIG_BAR)
			limit = 6;

		if (SideBarApp.isInTrial(context)
				|| BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPremium) == BillingHelperSideBar.STATE_PURCHASED
				|| BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPro2) == BillingHelperSideBar.STATE_PURCHASED)
			limit = Integer.MAX_VALUE;

		if (BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuBeginner2) == BillingHelperSideBar.STATE_PURCHASED)
			limit = 30;

		return limit < adapter.getCount();
	}

}
