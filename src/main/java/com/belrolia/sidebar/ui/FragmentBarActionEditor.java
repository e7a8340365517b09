/*
 * Edits the list of actions on one sidebar bar. The fragment loads the bar's actions on a worker
 * thread and shows them through an ActionAdapter in a drag-sortable TouchListView. From there the
 * user can add, reorder, multi-select and delete actions. setBar must be called before the view is
 * created, because onCreateView reads mBar to choose the empty message, the sort mode and the
 * loader. New actions come from a picker dialog fed by LoadItemSelect or from activities whose
 * results arrive in onActivityResult; each is written to SideBarDb and then put into mAllActions,
 * the list the adapter shows. The public flags mRearranged and mAddedOrRemoved record changes to
 * order and membership.
 */
package com.belrolia.sidebar.ui;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuPopupHelperEx;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.MenuItem;
import com.android.vending.billing.BillingHelper;
import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.Analytics;
import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.adapter.ActionAdapter;
import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.interfaces.onBackSelectAction;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.ActionFactory;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.ShortcutAction;
import com.belrolia.sidebar.model.action.special.AppWidgetAction;
import com.belrolia.sidebar.model.action.special.AppWidgetActionCreator;
import com.belrolia.sidebar.model.action.special.DashClockAction;
import com.belrolia.sidebar.model.action.special.DividerAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.ui.dialog.DialogSelectAction;
import com.belrolia.sidebar.ui.dialog.DialogSelectAppWidgetAction;
import com.belrolia.sidebar.ui.dialog.DialogSelectExtensionAction;
import com.belrolia.sidebar.util.AsyncTaskCompat;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.util.setting.WidgetUtil;
import com.belrolia.sidebar.view.TouchListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own listener for row taps, long taps, the edit buttons inside rows (the
 * adapter gets it through setOnClickListener) and the list's drag and drop callbacks, so all of
 * these routes end up in the methods below.
 */
public class FragmentBarActionEditor extends SherlockFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CONST, TouchListView.DragListener,
        TouchListView.DropListener {

    /**
     * Request codes for startActivityForResult; onActivityResult tells results apart only by these
     * values, so each must stay distinct.
     */
    private static final int ACTIVITY_NEW_FOLDER = 100;
    private static final int ACTIVITY_EDIT_FOLDER = 101;
    private static final int ACTIVITY_NEW_DEVIDER = 102;
    private static final int ACTIVITY_EDIT_DEVIDER = 103;
    private static final int ACTIVITY_NEW_SHORTCUT = 104;
    private static final int ACTIVITY_RESULT_ADD_ITEM_TO_FOLDER = 1000;
    /**
     * The widget flows share these two codes: both the bind-permission request and the pre-14
     * system picker come back as REQUEST_PICK_APPWIDGET, and the widget's configure activity comes
     * back as REQUEST_CREATE_APPWIDGET.
     */
    private static final int REQUEST_PICK_APPWIDGET = 2342;
    private static final int REQUEST_CREATE_APPWIDGET = 2343;
    /**
     * Message codes sent from the loading thread to mHandler, which shows the progress view at the
     * start and builds the adapter at the end.
     */
    protected static final int START_LOAD_ITEM = 10;
    protected static final int STOP_LOAD_ITEM = 11;
    private static final int DIALOG_LOADING = 200;
    private static final int DIALOG_SAVING = 201;
    private static final int DELETE_ACTION = 202;
    private TouchListView mListView;
    private View mEmptyText;
    private View mEmptyProgress;
    private Bar mBar;
    /**
     * The adapter is built over this same list object, so any change here must be followed by
     * notifyDataSetChanged. loadData fills it on a worker thread, and after loading it is changed
     * only from UI-thread callbacks.
     */
    public final ArrayList<Action> mAllActions = new ArrayList<Action>();
    private ActionAdapter mAdapter;
    private SideBarDb mDb;
    private Context context;
    public ActionMode action_mode;
    /**
     * 0 is normal editing; 1 is selection mode, in which an ActionMode with delete and check-all
     * is shown (see setMode).
     */
    private int mMode = 0;
    private AppWidgetManager mAppWidgetManager;
    private AppWidgetHost mAppWidgetHost;
    /**
     * Folder picked last from a row's popup menu; editFolder applies FolderActivity's result to
     * it.
     */
    private FolderAction mFolderAction;
    /**
     * Set from the bar type in onCreateView. While true, menu additions, taps and long taps only
     * show a toast, and loadData reads from Util loaders instead of the database.
     */
    private boolean mIsSpecial = true;
    /**
     * Divider whose edit button was clicked last; the ACTIVITY_EDIT_DEVIDER result is written back
     * into it.
     */
    private DividerAction mDeviderAction;
    public boolean mRearranged = false;
    public boolean mAddedOrRemoved = false;
    /**
     * When true, bars of type 10 hide the app, shortcut, contact, bookmark and setting additions
     * in onPrepareOptionsMenu.
     */
    private boolean mIsAddMixItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_action_editor, container, false);

        // Without a bar, the fragment shows an error and closes the host activity. The rest of the
        // method still runs, but the mBar check below skips the setup that needs the bar.
        if (mBar == null) {
            Toast.makeText(getSherlockActivity(), R.string.open_edit_bar_error, Toast.LENGTH_LONG).show();
            getSherlockActivity().finish();
        }
        // Kept as a field because background tasks and callbacks use it after this method returns.
        context = getActivity();
        setHasOptionsMenu(true);
        mDb = SideBarDb.getInstance(context);

        mListView = (TouchListView) view.findViewById(R.id.list_action);
        // The list shows the empty container while it has no adapter or no rows; inside it,
        // mHandler switches between the progress view and the text during loading.
        mListView.setEmptyView(view.findViewById(R.id.empty));
        mEmptyText = view.findViewById(R.id.empty_text);
        mEmptyProgress = view.findViewById(R.id.empty_progress);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);

        if (mBar != null) {
            // Type 11 bars get their own empty-list message.
            if (mBar.mType == 11) {
                ((TextView) mEmptyText).setText(R.string.warning_edit_item_bar_app_drawer);
            }
            // Must be set before loading, because loadData and the adapter's edit flag both depend
            // on it.
            mIsSpecial = Util.isFolderSpecial(mBar.mType);
            // need_sort is false because nothing is loaded yet; the loader thread sorts after
            // loading, and the adapter does not exist yet, so only the drag listeners are set
            // here.
            setDrapDropListView(mBar.mSortOrder, false);
            loadDataAsync();
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        // onPrepareOptionsMenu then sets the visibility of the add items for the bar's type.
        inflater.inflate(R.menu.menu_bar_editor_item, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        if (mBar != null) {
            // Each bar type turns on its own set of add items; for example, type 1 shows settings,
            // widget and shortcut. Types with no case keep the menu as inflated, apart from apply.
            switch (mBar.mType) {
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
                case 6: {
                    menu.findItem(R.id.add_folder).setVisible(true);
                    menu.findItem(R.id.add_settings).setVisible(true);
                    menu.findItem(R.id.add_widget).setVisible(true);
                    menu.findItem(R.id.add_extension).setVisible(true);
                    break;
                }
                case 12: {
                    menu.findItem(R.id.add_folder).setVisible(true);
                    menu.findItem(R.id.add_apps).setVisible(true);
                    menu.findItem(R.id.add_shortcut).setVisible(true);
                    menu.findItem(R.id.add_contacts).setVisible(true);
                    menu.findItem(R.id.add_bookmarks).setVisible(true);
                    menu.findItem(R.id.add_settings).setVisible(true);
                    menu.findItem(R.id.add_widget).setVisible(true);
                    break;
                }
                case 10: {
                    // Type 10 turns its items off rather than on when mIsAddMixItem is set, so the
                    // same menu serves both states.
                    menu.findItem(R.id.add_apps).setVisible(!mIsAddMixItem);
                    menu.findItem(R.id.add_shortcut).setVisible(!mIsAddMixItem);
                    menu.findItem(R.id.add_contacts).setVisible(!mIsAddMixItem);
                    menu.findItem(R.id.add_bookmarks).setVisible(!mIsAddMixItem);
                    menu.findItem(R.id.add_settings).setVisible(!mIsAddMixItem);
                    break;
                }
                case 11:
                    menu.findItem(R.id.add_devider).setVisible(false);
                    break;
            }
            // Apply is hidden for every bar, whatever its type.
            menu.findItem(R.id.apply).setVisible(false);
            super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // On special bars every item except apply ends here with a toast, so none of the add
        // branches below runs for them.
        if (mIsSpecial && id != R.id.apply) {
            Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.add_folder) {
            // checkLimitItem returning true sends the user to the billing screen instead of the
            // folder editor; the analytics event is sent in both cases.
            if (checkLimitItem()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                Intent intent = new Intent(context, FolderActivity.class);
                intent.putExtra("ie", false);
                // FolderActivity is told whether the folder belongs to a type 6 bar and which bar
                // type it is created under.
                intent.putExtra("folder_in_big_bar", mBar.mType == 6);
                intent.putExtra("cat", mBar.mType);
                startActivityForResult(intent, ACTIVITY_NEW_FOLDER);
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Folder");
        } else if (id == R.id.apply) {
            applySaveItem();
        } else if (id == R.id.add_shortcut) {
            if (checkLimitItem()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                Intent intent = new Intent(context, ShortcutCreatorActivity.class);
                startActivityForResult(intent, ACTIVITY_NEW_SHORTCUT);
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Shortcut");
        } else if (id == R.id.add_bookmarks) {
            // Bookmarks, contacts, settings and apps go through LoadItemSelect. Its key must match
            // a case in doInBackground: 3, 2, 1 or 6, and 0.
            loadDataSelect(3);
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Bookmark");
        } else if (id == R.id.add_contacts) {
            loadDataSelect(2);
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Contact");
        } else if (id == R.id.add_settings) {
            // Type 6 bars load their own settings list (case 6 in LoadItemSelect) instead of the
            // common one.
            if (mBar.mType == 6) {
                loadDataSelect(mBar.mType);
            } else {
                loadDataSelect(1);
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Setting");
        } else if (id == R.id.add_apps) {
            loadDataSelect(0);
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add App");
        } else if (id == R.id.add_widget) {
            if (checkLimitItem()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                addWidget();
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Widget");
        } else if (id == R.id.add_extension) {
            if (checkLimitItem()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                addExtension();
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add Extension");
        } else if (id == R.id.add_devider) {
            if (checkLimitItem()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                addDevider();
            }
            Analytics.sendEvent(getActivity(), "ADD_ACTION", "Add divider");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when the bar already holds more items than the limit. The limit is 6 on type 6
     * bars and 15 on others, unlimited in trial or with either premium purchase, and 30 with the
     * beginner purchase. The beginner check runs last, so it overrides the unlimited value when
     * both apply. Example: a type 0 bar with no purchase and 16 rows gives 15 < 16, which is true,
     * so the user is sent to billing; with 15 rows it gives false.
     */
    private boolean checkLimitItem() {
        int maxItems = 6;
        if (mBar.mType != 6) {
            maxItems = 15;
        }
        if (SideBarApp.isTrial(context)
                || BillingHelper.getPurchaseState(context, SideBarApp.IAP_PREMIUM) == BillingHelper.STATE_PURCHASED
                || BillingHelper.getPurchaseState(context, SideBarApp.IAP_PRO2) == BillingHelper.STATE_PURCHASED) {
            maxItems = Integer.MAX_VALUE;
        }
        if (BillingHelper.getPurchaseState(context, SideBarApp.IAP_BEGINER2) == BillingHelper.STATE_PURCHASED) {
            maxItems = 30;
        }
        // Counts rows through mAdapter, which exists only after loading has finished.
        return maxItems < mAdapter.getCount();
    }

    private void addDevider() {
        Intent intent = new Intent(context, DeviderCreateActivity.class);
        startActivityForResult(intent, ACTIVITY_NEW_DEVIDER);
    }

    private void editDevider() {
        Intent intent = new Intent(context, DeviderCreateActivity.class);
        // The divider's database id lets DeviderCreateActivity open the existing divider for
        // editing.
        intent.putExtra("id", mDeviderAction.getIdDb());
        startActivityForResult(intent, ACTIVITY_EDIT_DEVIDER);
    }

    /**
     * Builds a divider from the creator's extras. Missing extras fall back to color -1, height 2,
     * right alignment and default color. The divider is stored in the database and placed at the
     * top of the list. Unlike addNewAction, it is not sorted or renumbered.
     */
    private void newDevider(Intent data) {
        DividerAction devider = new DividerAction();
        devider.setLabel(data.getStringExtra(DeviderCreateActivity.EXTRA_NAME));
        devider.setColor(data.getIntExtra(DeviderCreateActivity.EXTRA_COLOR, -1));
        devider.setDividerHeight(data.getIntExtra(DeviderCreateActivity.EXTRA_HEIGHT, 2));
        devider.setRightAligment(data.getBooleanExtra(DeviderCreateActivity.EXTRA_AGLIMENT, true));
        devider.setDefault_color(data.getBooleanExtra(DeviderCreateActivity.EXTRA_DEFAULT_COLOR, true));
        devider.setOrder(-1);
        // The insert returns the row id, which has to be set on the object so later updates and
        // deletes find its row.
        long idDB = mDb.insertActionToBar(devider, mBar.mId);
        devider.setIdDb(idDB);
        mAllActions.add(0, devider);
        notifyDataSetChanged();
        mAddedOrRemoved = true;
    }

    private void editDevider(Intent data) {
        // If no divider was chosen through its edit button, the result is dropped.
        if (mDeviderAction != null) {
            mDeviderAction.setLabel(data.getStringExtra(DeviderCreateActivity.EXTRA_NAME));
            mDeviderAction.setColor(data.getIntExtra(DeviderCreateActivity.EXTRA_COLOR, -1));
            mDeviderAction.setDividerHeight(data.getIntExtra(DeviderCreateActivity.EXTRA_HEIGHT, 2));
            mDeviderAction.setRightAligment(data.getBooleanExtra(DeviderCreateActivity.EXTRA_AGLIMENT, true));
            mDeviderAction.setDefault_color(data.getBooleanExtra(DeviderCreateActivity.EXTRA_DEFAULT_COLOR, true));
            // Only the extra data of the action row is rewritten; the divider's position in the
            // list stays the same.
            mDb.updateExtraAction(mDeviderAction);
            notifyDataSetChanged();
            mAddedOrRemoved = true;
        }
    }

    private void addExtension() {
        ExtensionManager em = ExtensionManager.getInstance(getActivity());
        // Kept final so the callback can map the chosen position back into this same list.
        final ArrayList<ExtensionManager.ExtensionListing> extensions = em.getAvailableExtensions();
        DialogSelectExtensionAction.show(getFragmentManager(), extensions, new onBackSelectAction() {

            @Override
            public void onBackSelectPosition(int position) {
                onSelectExtension(extensions.get(position));
            }

            @Override
            public void onBackSelect(ArrayList<Action> list) {
            }
        });
    }

    protected void onSelectExtension(ExtensionManager.ExtensionListing extension) {
        // A listing without a component name cannot be stored, so nothing is added for it.
        if (extension != null && extension.componentName != null) {
            DashClockAction action = new DashClockAction();
            action.setComponentName(extension.componentName);
            addNewAction(action);
        }
    }

    /**
     * Stores the action, gives it order -1 and puts it at index 0, then re-sorts by the bar's sort
     * order. With manual order (0) it also renumbers every item by position; for example, [A(0),
     * B(1)] plus X becomes [X, A, B], and reassignOrder gives 0, 1, 2.
     */
    private void addNewAction(Action action) {
        final long id = mDb.insertActionToBar(action, mBar.mId);
        action.setIdDb(id);
        action.setOrder(-1);
        mAllActions.add(0, action);
        sortAdapter(mBar.mSortOrder);
        if (mBar.mSortOrder == 0) {
            reassignOrder();
        }
        mAddedOrRemoved = true;
    }

    /**
     * The manager and host are created again on each add, and the widget callbacks later use these
     * fields, so they must be set before either picker runs. API 14 and later use the in-app
     * widget list; older releases use the system picker.
     */
    private void addWidget() {
        mAppWidgetManager = AppWidgetManager.getInstance(getActivity());
        mAppWidgetHost = new AppWidgetHost(getActivity(), R.id.APPWIDGET_HOST_ID);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            selectWidget();
        } else {
            selectWidgetAndroidUnder14();
        }
    }

    @SuppressLint("NewApi")
    void selectWidget() {
        List<AppWidgetProviderInfo> infoList = mAppWidgetManager.getInstalledProviders();
        ArrayList<AppWidgetActionCreator> listWidget = new ArrayList<AppWidgetActionCreator>();
        float dp = context.getResources().getDimension(R.dimen.size_1dp);
        for (AppWidgetProviderInfo info : infoList) {
            final AppWidgetActionCreator app = new AppWidgetActionCreator(info);
            if (listWidget.contains(app)) {
                final AppWidgetActionCreator parent = listWidget.get(listWidget.indexOf(app));
                if (mBar.mType != 6) {
                    if (app.supportSmallBar(dp)) {
                        parent.setChild(app);
                    }
                } else {
                    parent.setChild(app);
                }
            } else {
                final AppWidgetActionCreator my = new AppWidgetActionCreator(info);
                if (mBar.mType != 6) {
                    if (my.supportSmallBar(dp)) {
                        app.setChild(my);
                    }
                    // A provider that fails the size test is not added, so a later equal provider
                    // that passes starts a new group instead of joining one.
                    if (app.supportSmallBar(dp)) {
                        listWidget.add(app);
                    }
                } else {
                    app.setChild(my);
                    listWidget.add(app);
                }
            }
        }
        try {
            final AppWidgetActionCreator.NameWidgetSorter nameSorter = new AppWidgetActionCreator.NameWidgetSorter();
            // If sorting fails, the error is logged and the dialog shows the list in provider
            // order.
            Collections.sort(listWidget, nameSorter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        DialogSelectAppWidgetAction.show(getFragmentManager(), listWidget, new onBackSelectAction() {

            @SuppressLint("NewApi")
            @Override
            public void onBackSelectWidget(AppWidgetActionCreator appWidget) {
                // Each selection gets a fresh widget id from the host. On API 16 and later the
                // widget is bound directly when the app already has permission; otherwise the bind
                // dialog is shown. Older releases bind through WidgetUtil. All paths end in
                // configureWidget.
                int appWidgetId = mAppWidgetHost.allocateAppWidgetId();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Try to bind widget now.
                    boolean nowWidget = mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidget.mWidget.provider);
                    if (nowWidget) {
                        // Yup, we can start config it now.
                        configureWidget(appWidgetId);
                    } else {
                        // No, we have to request permission.
                        requestPermisson(appWidgetId, appWidget.mWidget);
                    }
                } else {
                    WidgetUtil.getInstance(context).bindWidgetUnder15(appWidgetId, appWidget.mWidget);
                    configureWidget(appWidgetId);
                }
            }

            @Override
            public void onBackSelect(ArrayList<Action> list) {
            }
        });
    }

    @SuppressLint("NewApi")
    private void requestPermisson(int appWidgetId, AppWidgetProviderInfo widget) {
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_BIND);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, widget.provider);
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /**
     * Before API 14 the system widget picker is used with a widget id allocated here; the picked
     * id comes back in the result extras.
     */
    void selectWidgetAndroidUnder14() {
        int appWidgetId = this.mAppWidgetHost.allocateAppWidgetId();
        Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
        pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        addEmptyData(pickIntent);
        startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
    }

    /**
     * Attaches empty custom-info and custom-extras lists, so the picker adds no entries of its own
     * to the installed providers.
     */
    void addEmptyData(Intent pickIntent) {
        ArrayList<AppWidgetProviderInfo> customInfo = new ArrayList<AppWidgetProviderInfo>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);
        ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
        pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);
    }

    private void applySaveItem() {
        // Leaves selection mode first, so its action mode is closed and the menu restored before
        // the host activity finishes.
        if (mMode != 0) {
            setMode(0);
        }
        getSherlockActivity().finish();
    }

    /**
     * catFolderContact picks the source list: 0 apps, 1 settings, 2 contacts, 3 bookmarks, 6 the
     * type 6 settings.
     */
    private void loadDataSelect(int catFolderContact) {
        LoadItemSelect load = new LoadItemSelect(catFolderContact);
        load.executeParalel();
    }

    /**
     * Loads candidate actions off the UI thread, removes those already on the bar and shows them
     * in DialogSelectAction. The user's choice is saved by a second task started from the dialog
     * callback.
     */
    private class LoadItemSelect extends AsyncTaskCompat<Void, Void, ArrayList<Action>> {
        private final int key_cat;
        private ArrayList<Action> mList;
        /**
         * The dialog is built with the activity when the task is constructed, so the task must be
         * created while the fragment is attached.
         */
        private final ProgressDialog progreess = new ProgressDialog(getActivity());

        public LoadItemSelect(int key_cat) {
            this.key_cat = key_cat;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset before loading, so a key with no case returns this empty list.
            mList = new ArrayList<Action>();
            progreess.setMessage(getString(R.string.load_data));
            progreess.setCancelable(false);
            progreess.show();
        }

        @Override
        protected ArrayList<Action> doInBackground(Void... params) {
            switch (key_cat) {
                case 0: {
                    mList = Util.loadAllApp(context);
                    try {
                        // If sorting fails, the apps stay in load order; the filter below still
                        // runs.
                        Collections.sort(mList, new Action.NameSorter(context));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    filterList(mList);
                    break;

                }

                case 1: {
                    mList = ActionFactory.getListSetting(context);
                    filterList(mList);
                    break;

                }

                case 3: {
                    mList = Util.getBookMark(context);
                    filterList(mList);
                    break;

                }

                case 2: {
                    mList = Util.getListContact(context);
                    filterList(mList);
                    break;

                }

                case 6: {
                    mList = ActionFactory.getListSettingSpecial(context);
                    filterList(mList);
                    break;
                }
            }
            return mList;
        }

        /**
         * Removes every action already on the bar from the candidates. Matching uses equals, and
         * remove(Object) drops one match per call; for example, candidates [A, B, C] with bar [B]
         * become [A, C].
         */
        private void filterList(ArrayList<Action> mList) {
            for (Action action : mAllActions) {
                mList.remove(action);
            }
        }

        @Override
        protected void onPostExecute(final ArrayList<Action> result) {
            super.onPostExecute(result);
            progreess.dismiss();
            onBackSelectAction callBack = new onBackSelectAction() {

                @Override
                public void onBackSelectPosition(int position) {

                }

                @Override
                public void onBackSelect(final ArrayList<Action> list) {
                    // The limit is checked again when the selection is confirmed, because items
                    // may have been added while the dialog was open.
                    if (checkLimitItem()) {
                        startActivity(new Intent(context, BillingActivity.class));
                    } else {
                        new AsyncTaskCompat<Void, Void, Void>() {

                            private final ProgressDialog progreess = new ProgressDialog(getActivity());

                            @Override
                            protected void onPreExecute() {
                                progreess.setMessage(getString(R.string.save_data));
                                progreess.setCancelable(false);
                                progreess.show();
                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // The whole selection is written to the database in the
                                // background; the list and adapter are changed only in
                                // onPostExecute, on the UI thread.
                                mDb.setListActionToBar(list, mBar.mId, -1L);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                // The chosen items are appended, numbered by position, re-sorted
                                // by the bar's sort order, and then their icons are loaded.
                                mAllActions.addAll(list);
                                reassignOrder();
                                sortAdapter(mBar.mSortOrder);
                                mAdapter.loadIconAsync(mListView);
                                progreess.dismiss();
                            }

                        }.executeParalel();
                    }
                }

            };
            DialogSelectAction.show(getFragmentManager(), result, callBack);

        }

    }

    /**
     * Switches the adapter between normal and selection display. Entering mode 1 starts the
     * delete/check-all action mode, titled with the current number of selected items. Leaving it
     * finishes that mode and rebuilds the options menu.
     */
    private void setMode(int key_mode) {
        mMode = key_mode;
        mAdapter.setMode(key_mode);
        notifyDataSetChanged();
        if (mMode == 1) {
            action_mode = getSherlockActivity().startActionMode(new AnActionMod());
            action_mode.setTitle(getString(R.string.selected, mAdapter.getListCheck().size()));
        } else {
            if (action_mode != null) {
                action_mode.finish();
            }
            getSherlockActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Public so the sort style can be changed from outside. Drag and drop is enabled only for
     * manual order (style 0). With need_sort set, the list is re-sorted and, in manual order,
     * renumbered so the stored order follows the new positions.
     */
    public void setDrapDropListView(int style_sort, boolean need_sort) {
        this.mBar.mSortOrder = style_sort;
        boolean isSortItem = style_sort == 0;
        if (isSortItem) {
            mListView.setDragListener(this);
            mListView.setDropListener(this);
        } else {
            mListView.setDragListener(null);
            mListView.setDropListener(null);
        }

        if (mAdapter != null) {
            // The second flag is true only on bars that are not special.
            mAdapter.setEdit(isSortItem, mIsSpecial ? false : true);
            if (need_sort) {
                sortAdapter(style_sort);
                if (isSortItem) {
                    reassignOrder();
                }
            }
        }

    }

    private void sortAdapter(int style_sort) {
        try {
            // Sorts mAllActions in place. Errors are logged and the list is left in its current
            // order.
            Bar.sortActions(context, mAllActions, style_sort);
            notifyDataSetChanged();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets each action's order to its index; for example, [C, A, B] gets C=0, A=1, B=2. It then
     * refreshes the list and marks the bar as rearranged.
     */
    private void reassignOrder() {
        int size = mAllActions.size();
        for (int i = 0; i < size; ++i) {
            Action action = mAllActions.get(i);
            action.setOrder(i);
        }
        notifyDataSetChanged();
        mRearranged = true;
    }

    /**
     * Loads on a plain thread and reports to the UI through mHandler. The adapter is created only
     * on STOP_LOAD_ITEM, so until then notifyDataSetChanged does nothing.
     */
    private void loadDataAsync() {
        new Thread() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(START_LOAD_ITEM);
                loadData();
                sortAdapter(mBar.mSortOrder);
                mHandler.sendEmptyMessage(STOP_LOAD_ITEM);
            }
        }.start();
    }

    /**
     * Normal bars read their stored actions from the database. Special bars load from Util by
     * type: 4 apps, 7 favourite contacts, 8 frequent contacts, 9 recent contacts and 5 bookmarks.
     * Other special types load nothing, so the list stays empty.
     */
    private void loadData() {
        if (!mIsSpecial) {
            mAllActions.addAll(mDb.getActionInBar(mBar.mId));
        } else {
            switch (mBar.mType) {
                case 4: {
                    mAllActions.addAll(Util.loadAllApp(context));
                }
                    break;
                case 7: {
                    mAllActions.addAll(Util.getListFavoriteContact(context));
                }
                    break;
                case 8: {
                    mAllActions.addAll(Util.getListFrequentContact(context));
                }
                    break;
                case 9: {
                    mAllActions.addAll(Util.getListRecentContact(context));
                }
                    break;
                case 5: {
                    mAllActions.addAll(Util.getBookMark(context));
                }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes each result by request code. Cancelled results are ignored, except for the two
        // widget codes, which give the allocated id back.
        if (requestCode == ACTIVITY_NEW_FOLDER) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                newFolder(data);
            }
        } else if (requestCode == ACTIVITY_EDIT_FOLDER) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                editFolder(data);
            }
        } else if (requestCode == ACTIVITY_NEW_SHORTCUT) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                onNewShortcut(data);
            }
        } else if (requestCode == ACTIVITY_RESULT_ADD_ITEM_TO_FOLDER) {
            // The folder editor stores its own changes, so the list only needs a redraw here.
            if (resultCode == getActivity().RESULT_OK) {
                notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_PICK_APPWIDGET) {
            if (resultCode == getActivity().RESULT_OK) {
                // A result without extras has no widget id to continue with.
                if (data == null || data.getExtras() == null) {
                    Toast.makeText(context, R.string.creat_widget_error, Toast.LENGTH_SHORT).show();
                } else {
                    // A missing id reads as -1, which configureWidget rejects with a toast.
                    int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    configureWidget(appWidgetId);
                }
            } else {
                // On cancel, the host and result are passed to SidebarHelper to remove the widget
                // id that was allocated for this attempt.
                SidebarHelper.deleteWidgetId(mAppWidgetHost, data);
            }
        } else if (requestCode == REQUEST_CREATE_APPWIDGET) {
            if (resultCode == getActivity().RESULT_OK) {
                if (data == null || data.getExtras() == null) {
                    Toast.makeText(context, R.string.creat_widget_error, Toast.LENGTH_SHORT).show();
                } else {
                    int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                    // The widget has been configured, so it is added to the bar now.
                    createWidget(appWidgetId);
                }
            } else {
                SidebarHelper.deleteWidgetId(mAppWidgetHost, data);
            }
        } else if (requestCode == ACTIVITY_NEW_DEVIDER) {
            if (resultCode == getActivity().RESULT_OK) {
                newDevider(data);
            }
        } else if (requestCode == ACTIVITY_EDIT_DEVIDER) {
            if (resultCode == getActivity().RESULT_OK) {
                editDevider(data);
            }
        }
    }

    /**
     * Stores a widget id as an AppWidgetAction through addNewAction, so it is saved, sorted and
     * numbered like other additions; -1 is reported as invalid.
     */
    public void createWidget(int appWidgetId) {
        if (appWidgetId == -1) {
            Toast.makeText(getActivity(), "Invalid Widget Id", Toast.LENGTH_SHORT).show();
        } else {
            AppWidgetAction action = new AppWidgetAction();
            action.setWidgetId(appWidgetId);
            addNewAction(action);
        }
    }

    /**
     * Looks up the bound widget's provider and checks that it fits the bar. If the provider has a
     * configure activity, that activity runs first; otherwise the action is created at once. A
     * widget that does not fit has its id deleted from the host, so it is not left allocated.
     */
    private void configureWidget(int appWidgetId) {
        if (appWidgetId == -1) {
            Toast.makeText(getActivity(), "Invalid Widget Id", Toast.LENGTH_SHORT).show();
        } else {
            AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            if (verifyWidgetForBar(appWidgetInfo)) {
                if (appWidgetInfo.configure != null) {
                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
                    intent.setComponent(appWidgetInfo.configure);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
                } else {
                    createWidget(appWidgetId);
                }
            } else {
                mAppWidgetHost.deleteAppWidgetId(appWidgetId);
            }
        }
    }

    /**
     * Returns false when the bar or provider info is missing. Bars other than type 6 also reject
     * widgets wider than max_widget_width; for example, a 250 px minWidth against a 200 px limit
     * shows a warning and returns false. Type 6 bars accept any width.
     */
    private boolean verifyWidgetForBar(AppWidgetProviderInfo appWidgetInfo) {
        if (mBar == null || appWidgetInfo == null)
            return false;

        if (mBar.mType != 6) {
            int maxWidth = getResources().getDimensionPixelSize(R.dimen.max_widget_width);
            Util.log(this, "configureWidget: %s %s", appWidgetInfo.minWidth, maxWidth);
            if (appWidgetInfo.minWidth > maxWidth) {
                Toast.makeText(getActivity(), R.string.widget_too_large_warning, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    private void newFolder(Intent data) {
        FolderAction folder = new FolderAction();
        // The folder's style defaults to the bar type when the result has no "cat" extra.
        folder.setStyle(data.getIntExtra("cat", mBar.mType));
        folder.setExtra(data.getStringExtra("extra_folder_extra"));
        // The flattened extra string is unpacked into the folder's fields before the insert, so
        // the saved row matches the editor's settings.
        folder.unflatten(folder.getExtra());
        folder.setOrder(-1);
        long idDB = mDb.insertActionToBar(folder, mBar.mId);
        // The database row id is used as both the folder id and the action id.
        folder.setFolderId(idDB);
        folder.setIdDb(idDB);
        mAllActions.add(0, folder);
        notifyDataSetChanged();
        mAddedOrRemoved = true;
        // Folders that are not special are opened in ActionEditorActivity straight away so the
        // user can fill them; "cat_new" marks the folder as new.
        if (!Util.isFolderSpecial(folder.getStyle())) {
            Intent intent = new Intent(context, ActionEditorActivity.class);
            intent.putExtra("cat", folder.getStyle());
            intent.putExtra("id", folder.getFolderId());
            intent.putExtra("cat_new", true);
            startActivityForResult(intent, ACTIVITY_RESULT_ADD_ITEM_TO_FOLDER);
        }
    }

    /**
     * Two writes happen in order: the shortcut's name, icon and launch intent are stored first,
     * and the action row then refers to the new shortcut id.
     */
    private void onNewShortcut(Intent data) {
        ShortcutAction action = new ShortcutAction();
        action.setOrder(-1);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Intent launchIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        long sid = mDb.insertShortcut(name, icon, launchIntent);
        action.setShortcutId(sid);
        long idDB = mDb.insertActionToBar(action, mBar.mId);
        action.setIdDb(idDB);
        mAllActions.add(0, action);
        notifyDataSetChanged();
        mAddedOrRemoved = true;
    }

    /**
     * Applies FolderActivity's edited extra to the folder picked from the popup and saves it. Both
     * change flags are set.
     */
    private void editFolder(Intent data) {
        if (mFolderAction != null) {
            mFolderAction.setExtra(data.getStringExtra("extra_folder_extra"));
            mFolderAction.unflatten(mFolderAction.getExtra());
            mDb.updateExtraAction(mFolderAction);
            notifyDataSetChanged();
            mRearranged = true;
            mAddedOrRemoved = true;
        }
    }

    /**
     * Action-mode callback for selection mode: delete removes the checked actions, and checkall
     * selects or clears them all.
     */
    private class AnActionMod implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
            getSherlockActivity().getSupportMenuInflater().inflate(R.menu.menu_action_mode_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, com.actionbarsherlock.view.Menu menu) {
            // Returning false tells the action mode that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // The database delete runs in the background. The in-memory removal and the
                    // finishing of the action mode wait for onPostExecute, so the list changes
                    // only on the UI thread.
                    final ProgressDialog progreess = ProgressDialog.show(getActivity(), null, getString(R.string.delete_data));
                    new AsyncTaskCompat<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            if (mAdapter.getListCheck() != null) {
                                mDb.deleteListAction(mAdapter.getListCheck());
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Uses the adapter's checked list, which is cleared when the action
                            // mode closes in onDestroyActionMode.
                            mAllActions.removeAll(mAdapter.getListCheck());
                            mAddedOrRemoved = true;
                            notifyDataSetChanged();
                            progreess.dismiss();
                            if (action_mode != null) {
                                action_mode.finish();
                            }
                        }

                    }.executeParalel();
                    break;
                case R.id.checkall:
                    // Works as a toggle: if every action is checked, all are cleared; otherwise
                    // the selection is replaced with all actions. For example, 3 of 5 checked
                    // becomes 5 of 5.
                    if (mAdapter.getListCheck().size() == mAllActions.size()) {
                        mAdapter.getListCheck().clear();
                    } else {
                        mAdapter.getListCheck().clear();
                        mAdapter.getListCheck().addAll(mAllActions);
                    }
                    notifyDataSetChanged();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Cleans up only while selection mode is still on, for example when the user closes
            // the action mode. setMode(0) sets mMode to 0 before it finishes the action mode.
            if (mMode == 1) {
                setMode(0);
                mAdapter.getListCheck().clear();
            }
        }

    }

    /**
     * Safe to call before loading ends, when there is no adapter yet.
     */
    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Created when the fragment is constructed, so it uses the looper of that thread. The loader
     * thread uses it to change views on the UI thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_LOAD_ITEM:
                    mEmptyText.setVisibility(View.GONE);
                    mEmptyProgress.setVisibility(View.VISIBLE);
                    break;
                case STOP_LOAD_ITEM:
                    mEmptyText.setVisibility(View.VISIBLE);
                    mEmptyProgress.setVisibility(View.GONE);
                    // The adapter is built over mAllActions itself, so it shows later changes once
                    // notified. Its edit state, mode and click listener are copied from the
                    // fragment's current state.
                    mAdapter = new ActionAdapter(context, mAllActions);
                    mAdapter.setEdit(mBar.mSortOrder == 0, mIsSpecial ? false : true);
                    mAdapter.setMode(mMode);
                    mAdapter.setOnClickListener(FragmentBarActionEditor.this);
                    mListView.setAdapter(mAdapter);
                    mAdapter.loadIconAsync(mListView);
                    break;
            }
        }
    };

    /**
     * Nothing happens while dragging; the list is changed only on drop.
     */
    @Override
    public void drag(int from, int to) {
    }

    /**
     * Moves an item by removing it and inserting it at the target, only for distinct indices in
     * range. For example, [A,B,C,D] from 1 to 3 removes B, and since 3 is not less than the new
     * size 3, B is appended: [A,C,D,B]. From 3 to 0 gives [D,A,B,C]. The scroll position is kept
     * and the order is renumbered.
     */
    @Override
    public void drop(int from, int to) {
        int size = mAllActions.size();
        if (from >= 0 && to >= 0 &&
                (to < size) && (from < size) && from != to) {
            Action app = mAllActions.remove(from);
            if (from > to) {
                mAllActions.add(to, app);
            } else {
                if (to >= mAllActions.size()) {
                    mAllActions.add(app);
                } else {
                    mAllActions.add(to, app);
                }
            }
            int listSelectedPos = mListView.getFirstVisiblePosition();
            mAdapter.setMode(mMode);
            mListView.setSelection(listSelectedPos);
            reassignOrder();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // On special bars a tap only shows a toast. Otherwise the first tap enters selection mode,
        // and each tap toggles the action in the checked list and flips the row's checkbox
        // directly. The action mode title then shows the new count.
        if (position != AdapterView.INVALID_POSITION) {
            Action action = mAdapter.getItem(position);
            if (action != null) {
                if (mIsSpecial) {
                    Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
                } else {
                    if (mMode == 0) {
                        setMode(1);
                    }
                    mAdapter.setListCheck(action);
                    CheckBox check = (CheckBox) view.findViewById(R.id.check);
                    boolean isCheck = check.isChecked();
                    check.setChecked(!isCheck);
                    if (action_mode != null) {
                        action_mode.setTitle(getString(R.string.selected, mAdapter.getListCheck().size()));
                    }
                }
            }
        }
    }

    /**
     * Shows a popup anchored at the row's edit button with "edit items" and "edit properties". The
     * view's tag carries the folder action to onPopupItemSelected.
     */
    private void showMoreFolder(final View v) {
        MenuBuilder builder = new MenuBuilder(getSherlockActivity());
        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onPopupItemSelected(item.getItemId(), v);
                return false;
            }
        };
        builder.add(0, R.id.item_edit_item, 0, R.string.edit_item).setOnMenuItemClickListener(menuItemClickListener);
        builder.add(0, R.id.item_edit_name_icon, 0, R.string.edit_properties).setOnMenuItemClickListener(menuItemClickListener);

        MenuPopupHelperEx helper = new MenuPopupHelperEx(getSherlockActivity(), builder, v, false);
        helper.show();
    }

    protected void onPopupItemSelected(int id, View v) {
        Action action = (Action) v.getTag();
        if (id == R.id.item_edit_item) {
            // Only actions with id 99999 are handled here, and they are used as folders. Special
            // folders cannot have their contents edited and get a warning instead.
            if (action.getId() == 99999) {
                mFolderAction = (FolderAction) action;
                if (mFolderAction != null) {
                    if (!Util.isFolderSpecial(mFolderAction.getStyle())) {
                        Intent intent = new Intent(context, ActionEditorActivity.class);
                        intent.putExtra("cat", mFolderAction.getStyle());
                        intent.putExtra("id", mFolderAction.getFolderId());
                        startActivityForResult(intent, ACTIVITY_RESULT_ADD_ITEM_TO_FOLDER);
                    } else {
                        Toast.makeText(context, R.string.warning_edit_folder, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else if (id == R.id.item_edit_name_icon) {
            mFolderAction = (FolderAction) action;
            if (mFolderAction != null) {
                Intent intent = new Intent(context, FolderActivity.class);
                // "ie" is true here and false when a folder is created, and the folder's current
                // settings go along flattened. The result returns as ACTIVITY_EDIT_FOLDER.
                intent.putExtra("ie", true);
                intent.putExtra("extra_folder_extra", mFolderAction.flatten());
                intent.putExtra("folder_in_big_bar", mBar.mType == 6);
                intent.putExtra("cat", mFolderAction.getStyle());
                startActivityForResult(intent, ACTIVITY_EDIT_FOLDER);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Same selection toggle as a tap, but the action mode title is not updated. Returning true
        // consumes the long press.
        Action action = mAdapter.getItem(position);
        if (action != null) {
            if (mIsSpecial) {
                Toast.makeText(context, R.string.not_edit_item_bar, Toast.LENGTH_SHORT).show();
            } else {
                if (mMode == 0) {
                    setMode(1);
                }
                mAdapter.setListCheck(action);
                CheckBox check = (CheckBox) view.findViewById(R.id.check);
                boolean isCheck = check.isChecked();
                check.setChecked(!isCheck);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Handles only the edit button inside a row; the row's Action is read from the view tag.
        // Id 99999 opens the folder popup, 28 opens the extension's settings activity, and 31
        // opens the divider editor. If the settings activity cannot be started, a toast is shown.
        if (v.getId() == R.id.edit_item) {
            Action action = (Action) v.getTag();
            if (action.getId() == 99999) {
                showMoreFolder(v);
            } else if (action.getId() == 28) {
                DashClockAction dashclock = (DashClockAction) action;
                try {
                    startActivity(new Intent()
                            .setComponent(dashclock.getExtensionListing(getActivity()).settingsActivity)
                                    .putExtra("com.google.android.apps.dashclock.extra.FROM_DASHCLOCK_SETTINGS",
                                            true));
                } catch (Throwable e) {
                    Toast.makeText(context, R.string.extension_setting_launch_error, Toast.LENGTH_SHORT).show();
                }
            } else if (action.getId() == 31) {
                mDeviderAction = (DividerAction) action;
                editDevider();
            }
        }
    }

    /**
     * Must be called before onCreateView, which checks mBar and closes the host activity when it
     * is missing.
     */
    public void setBar(Bar bar) {
        mBar = bar;
    }
}
