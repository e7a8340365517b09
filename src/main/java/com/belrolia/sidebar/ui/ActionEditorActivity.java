/*
 * Edits the contents of one folder of sidebar actions: it lists the folder's items, lets the user
 * reorder them by drag and drop, select and delete them, and add new ones from pickers or the
 * shortcut creator. onCreate reads the "cat" and "id" extras and starts a thread that loads the
 * folder from the database and posts messages 10 and 11 to the handler, which swaps the progress
 * view for the list and builds the adapter. Additions go through LoadActionsTask, which fetches
 * candidates off the main thread, drops those already in items, and shows a picker whose selection
 * is stored and prepended. The shared items list is handed to the adapter, and changes to it are
 * followed by refreshAdapter. Pressing back renumbers the items and writes them in a parallel
 * task.
 */
package com.belrolia.sidebar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.adapter.ActionAdapter;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.callback.BarListener;
import com.belrolia.sidebar.model.ShortcutAction;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.ui.widget.ItemSelectDialog;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.TouchListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the list's click, long-click, drag and drop callbacks itself, so onCreate and message
 * 11 can register this activity as every listener.
 */
public class ActionEditorActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TouchListView.DragListener, TouchListView.DropListener {
    private final boolean editable = false;
    /**
     * Working list of the folder's actions. loadItems fills it on the loader thread before the
     * adapter exists; after that, drops, deletions and additions change it, and updatePositions
     * rewrites each item's order before saving.
     */
    private final ArrayList<SidebarAction> items = new ArrayList<SidebarAction>();
    private final Context context = this;
    /**
     * Set in onCreate before loadInBackground runs, because the loader thread calls it through
     * loadItems.
     */
    public SidebarDatabase dao;
    // 0: normal list, 1: items are being selected in the action mode
    public int mode = 0;
    /**
     * Created while the activity is constructed, so it runs on the main thread; the loader thread
     * sends 10 before loading, to show the spinner, and 11 after, to show the list, keeping all
     * view work on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    emptyText.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);

                    break;

                case 11:

                    // folder stays null when no id extra was given, and then the action bar keeps
                    // its default icon and title.
                    if (folder != null) {
                        getSupportActionBar().setIcon(SidebarHelper.getFolderIcon(ActionEditorActivity.this, folder.getFolderSubtype()));
                        getSupportActionBar()
                                .setTitle(getString(R.string.title_folder_app, folder.getFolderName()));
                    }
                    emptyText.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    // The adapter exists only after this message, so until then refreshAdapter and
                    // setMode skip it because of their null checks.
                    adapter = new ActionAdapter(ActionEditorActivity.this, items);
                    listView.setAdapter(adapter);
                    adapter.loadIcons(listView);
                    listView.setOnItemClickListener(ActionEditorActivity.this);
                    listView.setOnItemLongClickListener(ActionEditorActivity.this);

                    break;

                default:
                    break;
            }
        }
    };
    private TouchListView listView;
    private ActionAdapter adapter;
    private SidebarAction selectedItem;
    /**
     * From the "cat" extra. It picks which add items onPrepareOptionsMenu shows and which picker
     * add_settings opens; the value 10 also changes how dialog 4 removes an item.
     */
    private int category = 0;
    /**
     * -1 means no folder was requested; loadItems then leaves items empty and folder null.
     */
    private long actionId = -1;
    /**
     * Filled by loadItems; addShortcut, dialog 4 and the picker's save step all read its folder
     * id.
     */
    private FolderAction folder;
    /**
     * Started in setMode when mode becomes 1 and finished when it returns to 0.
     */
    private android.support.v7.view.ActionMode actionMode;
    private View emptyText;
    private View progressView;

    /**
     * type selects the candidate source in LoadActionsTask.loadActions, for example 0 for launcher
     * apps and 2 for contacts.
     */
    private void loadCategory(int type) {
        LoadActionsTask buttonsTask = new LoadActionsTask(type);
        buttonsTask.executeParallel(new Void[0]);
    }

    /**
     * Builds an action from the standard shortcut extras: the name, icon and intent are stored as
     * a shortcut row, the returned id is linked to a new ShortcutAction, and that action is saved
     * into the folder and put at the top of the list. Runs on the main thread.
     */
    private void addShortcut(Intent data) {
        ShortcutAction action = new ShortcutAction();
        action.setOrder(-1);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        android.content.Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        action.setShortcutId(dao.insertShortcut(name, icon, intent));
        dao.saveAction(action, -1, folder.getFolderId());
        items.add(0, action);
        refreshAdapter();
    }

    /**
     * The mode value is not used; every mode change renumbers the list.
     */
    private void onModeChanged(int mode) {
        updatePositions();
    }

    /**
     * The three steps must stay in this order: message 10 is handled before loading starts and
     * message 11 only after items and folder are filled, since 11 reads both.
     */
    private void loadInBackground() {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(10);
                loadItems();
                handler.sendEmptyMessage(11);
            }
        }.start();

    }

    /**
     * With "is_grid" set, the action item stored under the id holds the FolderAction; otherwise
     * the id names an action group. The items are then sorted with OrderComparator, and a failing
     * sort is only logged, leaving them in the folder's own order.
     */
    private void loadItems() {
        if (actionId != -1) {
            boolean isGrid = getIntent().getBooleanExtra("is_grid", false);
            if (isGrid) {
                folder = (FolderAction) dao.getActionItem(actionId).getAction();
            } else {
                folder = dao.getActionGroup(actionId);
            }
            items.addAll(folder.getItems());
            try {
                Collections.sort(items, new SidebarAction.OrderComparator());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    // Nothing to do while an item is dragged; reordering happens on drop.
    @Override
    public void onDrag(int x, int y) {

    }

    /**
     * Does nothing before message 11 has created the adapter.
     */
    private void refreshAdapter() {
        if (adapter != null) {
            Log.e("aaaaaaaaa", adapter.getCount() + "     " + items.size());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows dialog 201 before starting, calls persist on a background thread and dismisses the
     * dialog afterwards. Any exception from dismissDialog is swallowed, which matters because
     * saveAndExit finishes the activity right after starting this task.
     */
    private void saveItems() {
        ParallelAsyncTask asyncTask = new ParallelAsyncTask() {

            protected Void saveInBackground(Void... params) {
                persist();
                return null;
            }

            protected void onSaved(Void result) {
                try {
                    dismissDialog(201);
                } catch (Throwable e) {
                }
            }

            // ParallelAsyncTask uses raw Object signatures, so these overrides cast and pass the
            // work on to the typed helpers above.
            @Override
            protected Object doInBackground(Object[] params) {
                return saveInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaved((Void) result);
            }

            @Override
            protected void onPreExecute() {
                showDialog(201);
            }

        };
        asyncTask.executeParallel(new Void[0]);
    }

    /**
     * In selection mode a back press only leaves selection mode; in normal mode the order is
     * renumbered, saved in the background, and the activity ends with RESULT_OK.
     */
    private void saveAndExit() {
        if (mode == 0) {
            updatePositions();
            saveItems();
            setResult(RESULT_OK);
            finish();
        } else {
            setMode(0);
        }
    }

    /**
     * Gives each item its current list index as its order, 0 to n-1, so the on-screen order is
     * what gets stored. For example, after dropping the item at index 3 onto index 0, that item
     * gets order 0 and the former first item gets 1. The sort then reapplies these numbers through
     * OrderComparator.
     */
    private void updatePositions() {
        final int n = items.size();
        int order = 0;
        for (int i = 0; i < n; i++) {
            items.get(i).setOrder(order);
            order++;
        }
        try {
            Collections.sort(items, new SidebarAction.OrderComparator());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The limit starts unlimited. Outside the trial and without either of the first two purchases
     * it becomes 15, and the third purchase sets it to 30 whatever the other checks gave. It
     * returns true only when the adapter holds more items than the limit: with a limit of 15, 15
     * items give false and 16 give true. The adapter must already exist.
     */
    private boolean isLimitReached() {
        int limit = Integer.MAX_VALUE;
        if (!SideBarApp.isInTrial(context)) {
            if (BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPremium) != BillingHelperSideBar.STATE_PURCHASED) {
                if (BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPro2) != BillingHelperSideBar.STATE_PURCHASED) {
                    limit = 15;
                }
            }
        }
        if (BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuBeginner2) == BillingHelperSideBar.STATE_PURCHASED) {
            limit = 30;
        }
        return limit < adapter.getCount();
    }

    /**
     * Besides storing the mode, it renumbers the items, passes the mode to the adapter and
     * refreshes the list. Entering 1 starts the action mode titled with the selected count.
     * Leaving 1 finishes it; its onDestroyActionMode then sees mode already 0 and does not call
     * back here. On API 11 and up the options menu is rebuilt so the search item follows the mode.
     */
    public void setMode(int mode) {
        this.mode = mode;
        onModeChanged(this.mode);
        if (adapter != null) {
            adapter.setMode(this.mode);
            refreshAdapter();
        }

        if (this.mode == 1) {
            actionMode = startSupportActionMode(new ActionModeCallback());
            actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
        } else if (actionMode != null) {
            actionMode.finish();
        }
        if (SideBarApp.hasApi11) {
            invalidateOptionsMenu();
        }
    }

    /**
     * dao, category and actionId must be set before loadInBackground, because the loader thread
     * reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_editor);
        SideBarApp.showAds(this);
        dao = SidebarDatabase.getInstance(context);
        category = getIntent().getIntExtra("cat", 0);
        actionId = getIntent().getLongExtra("id", -1);
        listView = ((TouchListView) findViewById(R.id.list_action));
        listView.setEmptyView(findViewById(R.id.empty));
        emptyText = findViewById(R.id.empty_text);
        progressView = findViewById(R.id.empty_progress);
        listView.setDragListener(this);
        listView.setDropListener(this);
        loadInBackground();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action_editor, menu);
        return true;
    }

    /**
     * Ignores out-of-range positions and drops onto the same slot. The item is removed and then
     * inserted at to. With 5 items, dropping 1 on 3 leaves 4 after removal, and inserting at 3
     * puts it at index 3; dropping 1 on 4 gives to equal to the new size, so it is appended. Order
     * fields are not touched here; updatePositions sets them on exit. The first visible position
     * is restored so the list does not jump.
     */
    @Override
    public void onDrop(int from, int to) {
        int count = items.size();
        if (from >= 0 && to >= 0 && to < count && from < count && from != to) {
            SidebarAction action = items.remove(from);
            if (from > to) {
                items.add(to, action);
            } else if (to >= items.size()) {
                items.add(action);
            } else {
                items.add(to, action);
            }

            int first = listView.getFirstVisiblePosition();
            adapter.setMode(mode);
            listView.setSelection(first);
            refreshAdapter();
        }
    }

    /**
     * Writes the whole list, including the order values set by updatePositions; runs on the
     * background thread of saveItems.
     */
    protected void persist() {
        dao.updateActions(items);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 103 is the request code that onOptionsItemSelected uses when opening
        // ShortcutCreatorActivity; a cancelled result or missing data adds nothing.
        if (requestCode == 103) {
            if (resultCode == RESULT_OK && data != null) {
                addShortcut(data);
            }
        }

    }

    @Override
    public void onBackPressed() {
        saveAndExit();
        super.onBackPressed();
    }

    /**
     * Dialog 201 is the saving spinner shown by saveItems, 200 a loading spinner, and 4 a
     * single-choice list whose first entry removes selectedItem; the dialog ids are used only
     * within this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final android.app.ProgressDialog progressDialog;
        switch (id) {
            case 201:
                progressDialog = new android.app.ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setCancelable(false);

                progressDialog.setMessage(getString(R.string.saving));
                break;
            case 200:
                progressDialog = new android.app.ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setCancelable(false);

                progressDialog.setMessage(getString(R.string.loading));
                break;
            case 4:
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.edit_shortcut_entries), -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // In category 10 the database is told through
                                        // onActionInserted with the folder id and the folder's
                                        // item list is replaced; in other categories the item
                                        // leaves only the in-memory list, and the change is
                                        // written later by persist.
                                        if (category == 10) {
                                            dao.onActionInserted(selectedItem, folder.getFolderId());
                                            items.remove(selectedItem);
                                            folder.setItems(items);
                                            refreshAdapter();
                                        } else if (selectedItem != null) {
                                            items.remove(selectedItem);
                                            refreshAdapter();
                                        }
                                        break;

                                    default:
                                        break;
                                }

                                dialog.dismiss();
                            }
                        });

                dialog = builder.create();

                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The first tap on an item enters selection mode; the tapped item is then toggled in the
     * adapter's selection and the row's checkbox is flipped by hand, so view and selection stay in
     * step.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != -1) {
            SidebarAction action = adapter.getItem(position);
            if (action != null) {
                if (mode == 0) {
                    setMode(1);
                }
                adapter.toggleSelected(action);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
                checkBox.setChecked(!checkBox.isChecked());
            }
        }

    }

    /**
     * Same toggling as a tap, and the action mode title is refreshed with the new count. It
     * returns true only when an item was found, which marks the long click as consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;
        if (mode == 0) {
            setMode(1);
        }
        SidebarAction action = adapter.getItem(position);
        if (action != null) {
            adapter.toggleSelected(action);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.check);
            checkBox.setChecked(!checkBox.isChecked());
            if (actionMode != null) {
                actionMode.setTitle(getString(R.string.selected, adapter.getSelectedItems().size()));
            }
            handled = true;
        }
        return handled;
    }

    /**
     * add_shortcut opens the billing screen once the item limit is exceeded, and otherwise opens
     * the shortcut creator with request 103. The other items map to loadCategory types: bookmarks
     * 3, contacts 2, apps 0, and settings reuses the current category, which is 1 or 6 when that
     * item is visible.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.add_shortcut) {
            if (isLimitReached()) {
                startActivity(new Intent(context, BillingActivity.class));
            } else {
                startActivityForResult(new Intent(this, ShortcutCreatorActivity.class), 103);
            }
        } else if (id == R.id.add_bookmarks) {
            loadCategory(3);
        } else if (id == R.id.add_contacts) {
            loadCategory(2);
        } else if (id == R.id.add_settings) {
            loadCategory(category);
        } else if (id == R.id.add_apps) {
            loadCategory(0);
        }

        return true;
    }

    /**
     * Only makes items visible per category; items not named here keep the visibility from the
     * menu resource. Search shows only in selection mode on SDK 8 and up, and apply is always
     * hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        switch (category) {
            case 10:
                menu.findItem(R.id.add_contacts).setVisible(true);
                menu.findItem(R.id.add_bookmarks).setVisible(true);
                menu.findItem(R.id.add_apps).setVisible(true);
                break;
            case 0:
                menu.findItem(R.id.add_apps).setVisible(true);
                menu.findItem(R.id.add_shortcut).setVisible(true);
                break;
            case 3:
                menu.findItem(R.id.add_bookmarks).setVisible(true);
                menu.findItem(R.id.add_shortcut).setVisible(true);
                break;
            case 2:
                menu.findItem(R.id.add_contacts).setVisible(true);
                menu.findItem(R.id.add_shortcut).setVisible(true);
                break;
            case 1:
            case 6:
                menu.findItem(R.id.add_settings).setVisible(true);
                menu.findItem(R.id.add_shortcut).setVisible(true);
                break;
            default:
                break;
        }

        menu.findItem(R.id.action_search).setVisible(
                Build.VERSION.SDK_INT >= 8 && mode == 1);

        menu.findItem(R.id.apply).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Supplies the delete and select-all menu for selection mode and returns to normal mode when
     * the action mode closes.
     */
    private class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {
        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
            // When the user closes the action mode, mode is still 1 and must be reset. When
            // setMode(0) finished it, mode is already 0, which keeps the two methods from calling
            // each other again.
            if (ActionEditorActivity.this.mode == 1) {
                setMode(0);
            }
        }

        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_action_mode_delete, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            // Delete shows a spinner at once, removes the selected actions from the database in
            // the background, then removes them from items, refreshes and clears the selection.
            // Select-all clears the selection when every item is already selected and otherwise
            // selects all items. Returning false leaves the click to other handlers.
            switch (item.getItemId()) {
                case R.id.delete:
                    final ProgressDialog progressDialog = ProgressDialog.show(ActionEditorActivity.this, null,
                            getString(R.string.delete_data));
                    ParallelAsyncTask asyncTask = new ParallelAsyncTask() {

                        protected Void deleteSelected(Void... params) {
                            if (adapter.getSelectedItems() != null) {
                                dao.deleteActions(adapter.getSelectedItems());
                            }
                            return null;
                        }

                        protected void onDeleted(Void result) {
                            items.removeAll(adapter.getSelectedItems());
                            refreshAdapter();
                            adapter.getSelectedItems().clear();

                            progressDialog.dismiss();
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            return deleteSelected((Void[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            onDeleted((Void) result);
                        }
                    };
                    asyncTask.executeParallel(new Void[0]);
                    break;
                case R.id.checkall:
                    if (adapter.getSelectedItems().size() == items.size()) {
                        adapter.getSelectedItems().clear();
                    } else {
                        adapter.getSelectedItems().clear();
                        adapter.getSelectedItems().addAll(items);
                    }
                    refreshAdapter();
                    break;

                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            return false;
        }
    }

    /**
     * onPreExecute shows a spinner, loadActions fetches candidates of one type off the main
     * thread, and onPostExecute closes the spinner and opens the picker.
     */
    private class LoadActionsTask extends ParallelAsyncTask {
        private final ProgressDialog progressDialog;
        private final int type;
        private ArrayList<SidebarAction> loadedItems;

        public LoadActionsTask(int type) {
            progressDialog = new ProgressDialog(context);
            this.type = type;
        }

        /**
         * Uses List.remove(Object), which relies on SidebarAction equality and removes one
         * matching candidate for each item already in the folder.
         */
        private void removeExisting(ArrayList<SidebarAction> loadedItems) {
            for (SidebarAction value : items) {
                loadedItems.remove(value);
            }
        }

        /**
         * Types 0, 1, 6, 2 and 3 take launcher apps, all actions, helper actions, contacts with a
         * phone number and getEmptyList. A failure loading apps yields an empty list; any other
         * type returns the empty list set in onPreExecute.
         */
        protected ArrayList<SidebarAction> loadActions(Void... params) {
            switch (type) {
                case 0:
                    try {
                        loadedItems = SidebarHelper.getLauncherApps(context);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        loadedItems = new ArrayList<SidebarAction>();
                    }
                    removeExisting(loadedItems);
                    break;
                case 1:
                    loadedItems = SidebarActionFactory.getAllActions(context);
                    removeExisting(loadedItems);
                    break;
                case 6:
                    loadedItems = SidebarActionFactory.getHelperActions(context);
                    removeExisting(loadedItems);
                    break;
                case 2:
                    loadedItems = SidebarHelper.getContactsWithPhone(context);
                    removeExisting(loadedItems);
                    break;
                case 3:
                    loadedItems = SidebarHelper.getEmptyList(context);
                    removeExisting(loadedItems);
                    break;
                default:
                    break;
            }

            return loadedItems;
        }

        /**
         * When the user confirms, the limit is checked against the count before the new items are
         * added. Accepted items are inserted into the folder in the database, then each is put at
         * index 0, so the last one selected ends on top: picking A then B gives B, A, followed by
         * the existing items.
         */
        protected void showPicker(final ArrayList<SidebarAction> loadedItems) {
            progressDialog.dismiss();
            BarListener barListener = new BarListener() {
                @Override
                public void onBarsLoaded(final ArrayList<SidebarAction> selected) {
                    if (isLimitReached()) {
                        startActivity(new Intent(context, BillingActivity.class));
                    } else {
                        ParallelAsyncTask task = new ParallelAsyncTask() {
                            final ProgressDialog saveDialog = new ProgressDialog(context);


                            protected Void saveSelected(Void... params) {
                                dao.insertActions(selected, -1, folder.getFolderId());
                                return null;

                            }

                            protected void onSelectedSaved(Void result) {
                                for (SidebarAction action : selected) {
                                    items.add(0, action);
                                }
                                adapter.loadIcons(listView);
                                refreshAdapter();
                                saveDialog.dismiss();
                            }

                            @Override
                            protected Object doInBackground(Object[] params) {
                                return saveSelected((Void[]) params);
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                onSelectedSaved((Void) result);
                            }

                            @Override
                            protected void onPreExecute() {
                                saveDialog.setMessage(getString(R.string.save_data));
                                saveDialog.setCancelable(false);
                                saveDialog.show();

                            }
                        };
                        task.executeParallel(new Void[0]);

                    }
                }
            };
            ItemSelectDialog.showDialog(getSupportFragmentManager(), loadedItems, barListener);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadActions((Void[]) params);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(Object result) {
            showPicker((ArrayList<SidebarAction>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reset here so an unknown type returns an empty list rather than null or an earlier
            // result.
            loadedItems = new ArrayList<SidebarAction>();
            progressDialog.setMessage("Loading data please wait");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }


    }
}
