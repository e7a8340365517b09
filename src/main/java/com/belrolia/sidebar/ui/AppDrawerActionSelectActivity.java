/*
 * Lets the user pick something to add to a sidebar's app drawer at a given point, such as an app,
 * contact, empty slot, shortcut, folder or widget, or, for a folder edit, opens the folder editor
 * and then refreshes the drawer. The activity binds to SidebarService on resume and passes the
 * chosen SidebarAction to the bar view's app drawer through that binder. Adding a widget allocates
 * an id from an AppWidgetHost, binds it, runs the provider's configure activity if it has one, and
 * only then adds it. Child activities report back through onActivityResult by request code, and
 * most paths end by finishing the activity.
 */
package com.belrolia.sidebar.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.callback.BarListener;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.ShortcutAction;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetItem;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.network.WidgetBinder;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.ItemSelectDialog;
import com.belrolia.sidebar.ui.widget.ListOptionDialog;
import com.belrolia.sidebar.ui.widget.SingleChoiceDialog;
import com.belrolia.sidebar.util.SidebarHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the dialog cancel and dismiss listeners so that closing any of its dialogs finishes
 * the activity and no empty transparent screen is left behind.
 */
public class AppDrawerActionSelectActivity extends BaseActivity implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    /**
     * Set only by the connection callbacks; onDestroy unbinds only when this is true.
     */
    private boolean serviceBound = false;
    private SidebarService.BarBinder serviceBinder;
    /**
     * Set only on the new-action path in onCreate, and passed to the drawer as the place to insert
     * the new action.
     */
    private Point selectedPoint;
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes SidebarService returns its BarBinder from onBind for this intent
            // action.
            serviceBinder = (SidebarService.BarBinder) service;
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };
    /**
     * Intent actions that choose between the two branches in onCreate.
     */
    private static final String ACTION_NEW_ACTION = "AppDrawerActionSelectActivity.ACTION_NEW_ACTION";
    private static final String ACTION_EDIT_FOLDER = "AppDrawerActionSelectActivity.ACTION_EDIT_FOLDER";
    private static final String SELECTED_POINT_X = "SELECTED_POINT_X";
    private static final String SELECTED_POINT_Y = "SELECTED_POINT_Y";
    /**
     * Request codes that onActivityResult switches on; the two widget codes are shared by the
     * picker, the bind dialog and the configure step.
     */
    private static final int RC_CREATE_FOLDER = 9001;
    private static final int RC_RENAME_FOLDER = 9002;
    private static final int RC_PICK_WIDGET = 9003;
    private static final int RC_PICK_CONFIGURE_WIDGET = 9004;
    private static final int RC_CREATE_SHORTCUT = 9005;
    /**
     * Stays -1 when the launching intent carries no "id_bar_grid" extra; it picks which bar view
     * receives the action.
     */
    private long barGridId = -1;

    /**
     * Asks the user through the system dialog for permission to bind the widget. The result
     * arrives under RC_PICK_WIDGET, the same code as the system picker, so onActivityResult then
     * goes on to configure the widget.
     */
    private void startWidgetBind(int appWidgetId, AppWidgetProviderInfo info) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, info.provider);
        startActivityForResult(intent, RC_PICK_WIDGET);
    }

    /**
     * Entry point for adding a new action. FLAG_ACTIVITY_NEW_TASK lets a non-activity context,
     * such as a service, start it.
     */
    public static void startNewAction(Context context, Point p, long barGrid) {
        Intent i = new Intent(context, AppDrawerActionSelectActivity.class).setAction(ACTION_NEW_ACTION);
        i.putExtra(SELECTED_POINT_X, p.x);
        i.putExtra(SELECTED_POINT_Y, p.y);
        Log.e("showSelect", "" + barGrid);
        i.putExtra("id_bar_grid", barGrid);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Entry point for editing a folder; onCreate uses the folder's row id to load it from the
     * database.
     */
    public static void startEditFolder(Context context, FolderAction action, long barId) {
        Intent i = new Intent(context, AppDrawerActionSelectActivity.class).setAction(ACTION_EDIT_FOLDER);
        i.putExtra("id", action.getRowId());
        i.putExtra("id_bar_grid", barId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Does nothing if the service is not yet connected or the bar view or drawer for barGridId is
     * missing. Binding is asynchronous, so an action chosen before onServiceConnected is dropped
     * without a message. Any exception thrown while adding shows a toast.
     */
    private void addDrawerAction(SidebarAction action) {
        try {
            if (serviceBound && serviceBinder != null && serviceBinder.getBarView(barGridId) != null
                    && serviceBinder.getBarView(barGridId).getAppDrawer() != null)
                serviceBinder.getBarView(barGridId).getAppDrawer().addAction(action, selectedPoint);
        } catch (Throwable th) {
            Toast.makeText(this, R.string.err_add_drawer_action, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If the provider declares a configure activity, launches it and waits for
     * RC_PICK_CONFIGURE_WIDGET. Otherwise it adds the widget right away. An id of -1, or one the
     * manager has no info for, only shows a toast.
     */
    private void configureWidget(int appWidgetId) {
        boolean valid = false;
        if (appWidgetId != -1) {
            final AppWidgetProviderInfo appWidgetInfo = widgetManager
                    .getAppWidgetInfo(appWidgetId);
            if (appWidgetInfo != null) {
                if (appWidgetInfo.configure != null) {
                    Intent createWidgetConfigIntent = new Intent(
                            AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    createWidgetConfigIntent.setComponent(appWidgetInfo.configure);
                    createWidgetConfigIntent.putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    startActivityForResult(createWidgetConfigIntent,
                            RC_PICK_CONFIGURE_WIDGET);
                } else {
                    addWidgetAction(appWidgetId);
                }
                // Counts as valid once provider info exists, even when the add is deferred to the
                // configure activity.
                valid = true;
            }
        }
        if (!valid)
            Toast.makeText(this, "Invalid Widget Id", Toast.LENGTH_SHORT)
                    .show();
    }

    /**
     * Returns this activity from inside anonymous listeners and the inner task, where a bare this
     * would point to the listener or task.
     */
    private AppDrawerActionSelectActivity getActivity() {
        return this;
    }

    /**
     * Both are created in startWidgetSelection and stay null until the user chooses the widget
     * entry. The widget result handling in onActivityResult uses widgetHost.
     */
    private AppWidgetManager widgetManager;
    private AppWidgetHost widgetHost;

    private void startWidgetSelection() {
        widgetManager = AppWidgetManager.getInstance(this);
        widgetHost = new AppWidgetHost(this, R.id.APPWIDGET_HOST_ID);

        // select a widget first
        if (Build.VERSION.SDK_INT >= 14) {
            showWidgetList();
        } else {
            launchWidgetPicker();
        }
    }

    /**
     * Groups installed providers into AppWidgetItems according to AppWidgetItem equality. The
     * first item of each group also adds a copy of itself as a child, so a group holds every
     * matching provider, including the first. If sorting throws, the list is shown in install
     * order.
     */
    private void showWidgetList() {
        ArrayList<AppWidgetItem> filteredProviders = new ArrayList<AppWidgetItem>();
        List<AppWidgetProviderInfo> widgets = widgetManager
                .getInstalledProviders();
        for (AppWidgetProviderInfo info : widgets) {
            AppWidgetItem newItem = new AppWidgetItem(info);

            if (filteredProviders.contains(newItem)) {
                // Already exists in list.
                filteredProviders.get(filteredProviders.indexOf(newItem))
                        .addChild(newItem);
            } else {
                newItem.addChild(new AppWidgetItem(info));

                filteredProviders.add(newItem);
            }
        }
        try {
            Collections.sort(filteredProviders, new AppWidgetItem.LabelComparator());
        } catch (Throwable th) {
            th.printStackTrace();
        }
        SingleChoiceDialog d = SingleChoiceDialog.newInstance(filteredProviders, new BarListener() {
            @SuppressLint("NewApi")
            @Override
            public void onItemSelected(AppWidgetItem item) {
                // A fresh host id is allocated for each selection, before the binding is known to
                // succeed.
                int wId = widgetHost.allocateAppWidgetId();

                // On API 16 and later, bindAppWidgetIdIfAllowed returns false when the app lacks
                // permission to bind. In that case the user is asked through the system bind
                // dialog.
                if (Build.VERSION.SDK_INT >= 16) {
                    if (widgetManager.bindAppWidgetIdIfAllowed(wId, item.info.provider)) {
                        configureWidget(wId);
                    } else {
                        startWidgetBind(wId, item.info);
                    }
                } else {
                    // Below API 16 binding goes through WidgetBinder, and configuration follows at
                    // once.
                    WidgetBinder.getInstance(getApplicationContext()).bindWidget(wId, item.info);
                    configureWidget(wId);
                }
            }

            @Override
            public void onBarsLoaded(ArrayList<SidebarAction> actions) {
            }
        });
        d.setCancelListener(this);
        d.show(getSupportFragmentManager(), SingleChoiceDialog.class.getSimpleName());
    }

    /**
     * Public so it can be reached from outside; on a valid id it adds the widget action and closes
     * the activity. This finish is the one that closes the successful widget paths, because
     * onActivityResult returns early for them.
     */
    public void addWidgetAction(int appWidgetId) {
        if (appWidgetId == -1) {
            // just in case...
            Toast.makeText(this, "Invalid Widget Id", Toast.LENGTH_SHORT).show();
        } else {
            AppWidgetAction action = new AppWidgetAction();
            action.setWidgetId(appWidgetId);
            addDrawerAction(action);
            finish();
        }
    }

    /**
     * Adds empty custom widget lists to the picker intent.
     *
     * @param intent of the PICKER
     */
    void putEmptyExtras(Intent intent) {
        // Empty custom-info and custom-extras lists tell the system picker there are no extra
        // app-specific entries to show.
        ArrayList<AppWidgetProviderInfo> info = new ArrayList<>();
        intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, info);
        ArrayList<Bundle> extras = new ArrayList<>();
        intent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, extras);
    }

    /**
     * Launches the system widget picker.
     */
    void launchWidgetPicker() {
        // The id is allocated before the picker opens; on failure onActivityResult releases it
        // through SidebarHelper.deleteWidgetId.
        int appWidgetId = widgetHost.allocateAppWidgetId();

        Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        putEmptyExtras(i);
        startActivityForResult(i, RC_PICK_WIDGET);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            // A new folder's type falls back to 11, the same category the creator is launched
            // with, and onTagChanged is called so the folder takes in the tag it was just given.
            case RC_CREATE_FOLDER:
                if (resultCode == RESULT_OK && intent != null) {
                    FolderAction folderAction = new FolderAction();
                    folderAction.setFolderType(intent.getIntExtra("cat", 11));
                    folderAction.setTag(intent.getStringExtra("extra_folder_extra"));
                    folderAction.onTagChanged(folderAction.getTag());
                    addDrawerAction(folderAction);
                }
                break;
            // Refreshes the drawer whatever the editor returned, so saved edits show up. Any error
            // here, including a missing binder, ends in a toast instead of a crash.
            case RC_RENAME_FOLDER:
                try {
                    if (serviceBinder.getBarView(barGridId) != null
                            && serviceBinder.getBarView(barGridId).getAppDrawer() != null)
                        serviceBinder.getBarView(barGridId).getAppDrawer().refresh();
                } catch (Throwable th) {
                    Toast.makeText(this, R.string.error_by_package_manager_die, Toast.LENGTH_LONG).show();
                }
                break;
            // Returns early so the activity stays open while a configure activity may run;
            // configureWidget or addWidgetAction finish it later.
            case RC_PICK_WIDGET:
                if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                    int val = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    configureWidget(val);
                    return;
                } else {
                    // On cancel or failure the allocated widget id is released, so host ids do not
                    // pile up.
                    SidebarHelper.deleteWidgetId(widgetHost, intent);
                    Toast.makeText(this, R.string.creat_widget_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case RC_PICK_CONFIGURE_WIDGET:
                if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                    addWidgetAction(intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
                    return;
                } else {
                    SidebarHelper.deleteWidgetId(widgetHost, intent);
                    Toast.makeText(this, R.string.creat_widget_error, Toast.LENGTH_SHORT).show();
                }
                break;
            // The shortcut's name, icon and intent are stored in the database, and the action
            // keeps only the returned row id. Order -1 comes before the drawer places it.
            case RC_CREATE_SHORTCUT:
                if (resultCode == RESULT_OK && intent != null && intent.getExtras() != null) {
                    ShortcutAction action = new ShortcutAction();
                    action.setOrder(-1);
                    String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    Bitmap icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
                    Intent shortcutIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                    action.setShortcutId(SidebarDatabase.getInstance(this).insertShortcut(name, icon, shortcutIntent));
                    addDrawerAction(action);
                }
                break;
            default:
                break;
        }
        // Reached by every path that did not return early, so the activity closes after each
        // folder and shortcut result and after a failed widget step.
        finish();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before branching because both the folder-edit and new-action paths need the target
        // bar.
        barGridId = getIntent().getLongExtra("id_bar_grid", -1);
        if (ACTION_EDIT_FOLDER.equals(getIntent().getAction())) {
            // This path keeps the see-through manifest theme and only opens the folder editor. It
            // waits for the editor's result, so it cannot use Theme.NoDisplay, which must finish
            // before onResume.
            super.onCreate(savedInstanceState);
            long id = getIntent().getLongExtra("id", -1);
            if (id != -1) {
                // Loads the folder by its row id and opens the editor with its type and folder id;
                // the editor's result comes back as RC_RENAME_FOLDER.
                FolderAction folderAction = SidebarDatabase.getInstance(this).getActionGroup(id);
                Intent intent = new Intent(this, ActionEditorActivity.class);
                intent.putExtra("cat", folderAction.getFolderType());
                intent.putExtra("id", folderAction.getFolderId());
                intent.putExtra("is_grid", true);
                startActivityForResult(intent, RC_RENAME_FOLDER);
            }
        } else {
            super.onCreate(savedInstanceState);
            // A transparent window makes only the option dialog visible over whatever was on
            // screen.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Coordinates default to 0 when the extras are missing.
            int x = getIntent().getIntExtra(SELECTED_POINT_X, 0);
            int y = getIntent().getIntExtra(SELECTED_POINT_Y, 0);
            selectedPoint = new Point(x, y);
            ListOptionDialog listOptionDialog = ListOptionDialog.newInstance(R.string.select_item,
                    R.array.app_drawer_entries,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Indexes follow the order of R.array.app_drawer_entries, so
                            // reordering that array changes what each entry does. Entries 5 and 6
                            // both open the folder creator.
                            switch (which) {
                                case 0:
                                    new LoadTask(LoadTask.ACTION_LAUNCHER).execute();
                                    break;
                                case 1:
                                    new LoadTask(LoadTask.ACTION_ALL).execute();
                                    break;
                                case 2:
                                    new LoadTask(LoadTask.ACTION_CONTACTS).execute();
                                    break;
                                case 3:
                                    new LoadTask(LoadTask.ACTION_EMPTY_ACTION).execute();
                                    break;
                                case 4:
                                    startActivityForResult(new Intent(getActivity(), ShortcutCreatorActivity.class), RC_CREATE_SHORTCUT);
                                    break;
                                case 5:
                                case 6:
                                    // Folders need the trial period or a purchased premium SKU;
                                    // otherwise the billing screen opens and this activity closes.
                                    if (SideBarApp.isInTrial(getActivity()) || BillingHelperSideBar.getPurchaseState(getActivity(), SideBarApp.skuPremium) == BillingHelperSideBar.STATE_PURCHASED) {
                                        Intent intent = new Intent(getActivity(), FolderActivity.class);
                                        intent.putExtra("ie", false);
                                        intent.putExtra("cat", 11);
                                        startActivityForResult(intent, RC_CREATE_FOLDER);
                                    } else {
                                        startActivity(new Intent(getActivity(), BillingActivity.class));
                                        finish();
                                    }
                                    break;
                                case 7:
                                    startWidgetSelection();
                                    break;
                                default:
                                    break;
                            }
                        }

                    }
            );
            listOptionDialog.setCancelListener(this);
            listOptionDialog.show(getSupportFragmentManager(), listOptionDialog.getClass().getSimpleName());
        }
    }

    /**
     * Unbinds only when the connection succeeded, because unbindService throws for a connection
     * that is not bound.
     */
    @Override
    protected void onDestroy() {
        if (serviceBound)
            unbindService(serviceConnection);
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Binding happens here, not in onCreate, so a connection that was lost is bound again when the
     * activity returns. BIND_AUTO_CREATE starts the service if it is not running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!serviceBound)
            bindService(new Intent(this, SidebarService.class).setAction("ACTION_BIND_SIDEBAR_VIEW"), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Loads a list of candidate actions off the UI thread. onPreExecute shows a blocking progress
     * dialog, doInBackground picks the source by mode, and onPostExecute sorts the list and shows
     * it for selection.
     */
    private class LoadTask extends AsyncTask<Void, Void, ArrayList<SidebarAction>> {
        /**
         * Mode values that loadItems switches on; the option menu passes 0 to 3.
         */
        public static final int ACTION_ALL = 1;
        public static final int ACTION_CONTACTS = 2;
        public static final int ACTION_EMPTY_ACTION = 3;
        public static final int ACTION_HELPER = 6;
        public static final int ACTION_LAUNCHER = 0;

        /**
         * Reset to an empty list in onPreExecute, so a mode with no case, or a launcher load that
         * throws, yields an empty list instead of null.
         */
        private ArrayList<SidebarAction> items;
        private ProgressDialog progressDialog;
        private final int mode;

        public LoadTask(int mode) {
            super();
            this.mode = mode;
        }

        /**
         * Runs on the background thread through doInBackground; each mode delegates to a factory
         * or helper that queries the system.
         */
        protected ArrayList<SidebarAction> loadItems(Void... params) {
            AppDrawerActionSelectActivity activity = getActivity();
            switch (mode) {
                case ACTION_ALL:
                    items = SidebarActionFactory.getAllActions(activity);
                    break;
                case ACTION_CONTACTS:
                    items = SidebarHelper.getContactsWithPhone(activity);
                    break;
                case ACTION_EMPTY_ACTION:
                    items = SidebarHelper.getEmptyList(activity);
                    break;
                case ACTION_HELPER:
                    items = SidebarActionFactory.getHelperActions(activity);
                    break;
                case ACTION_LAUNCHER:
                    try {
                        items = SidebarHelper.getLauncherApps(activity);
                    } catch (Throwable th) {
                        th.printStackTrace();
                        // This runs on the background thread, which has no Looper for a toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppDrawerActionSelectActivity.this, R.string.error_by_package_manager_die, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // The activity is closed after the launcher query fails, but the task
                        // still returns the empty list.
                        finish();
                    }
                    break;
                default:
                    break;
            }
            return items;
        }

        /**
         * Runs on the UI thread. If sorting by label throws, the items are shown unsorted.
         */
        protected void showItems(ArrayList<SidebarAction> items) {
            progressDialog.dismiss();
            try {
                Collections.sort(items, new SidebarAction.LabelComparator(getActivity()));
            } catch (Throwable th) {
                th.printStackTrace();
            }
            ItemSelectDialog dialog = ItemSelectDialog.newInstance(items, new BarListener() {
                @Override
                public void onBarsLoaded(ArrayList<SidebarAction> actions) {
                    // The dialog returns the chosen actions as a list, and only the first one is
                    // added before the activity closes.
                    addDrawerAction(actions.get(0));
                    finish();
                }
            }, true);
            // Dismissing the list without choosing anything also finishes the activity through
            // onDismiss.
            dialog.setDismissListener(getActivity());
            dialog.show(getSupportFragmentManager(), ItemSelectDialog.class.getSimpleName());
        }

        @Override
        protected ArrayList<SidebarAction> doInBackground(Void... params) {
            return loadItems(params);
        }

        @Override
        protected void onPostExecute(ArrayList<SidebarAction> result) {
            showItems(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            items = new ArrayList<SidebarAction>();
            // Not cancelable, so the user cannot close it while loading; showItems dismisses it
            // before showing the list.
            progressDialog = ProgressDialog.show(getActivity(), null, "Loading data please wait");
            progressDialog.setCancelable(false);
        }
    }


}
