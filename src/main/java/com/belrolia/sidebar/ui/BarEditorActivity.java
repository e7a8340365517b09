/*
 * Lists the stored sidebar bars and lets the user add, open, rename, hide or show, and delete
 * them. Bars are read from SidebarDatabase into the bars list that backs BarAdapter. Each change
 * is written back to the store and then announced to SidebarService through a Bundle whose "cmd"
 * int names the update. Adding a bar checks a purchase-based limit, places the new bar in the
 * first vertical gap found by findFreePosition, stores it and opens BarEditorPropertyActivity for
 * it. onResume reloads the list and sends command 1 to the service, and onPause sends command 2.
 */
package com.belrolia.sidebar.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.adapter.BarAdapter;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.ListOptionDialog;
import com.belrolia.sidebar.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BarEditorActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private AppPreferences settings;
    /**
     * Backs the adapter; reloadBars clears and refills it in place, so the adapter keeps the same
     * list object.
     */
    private final ArrayList<BarModel> bars = new ArrayList<BarModel>();
    private SidebarDatabase barStore;
    private BarAdapter adapter;
    private final Context context = this;

    private ListView listView;
    /**
     * Bar awaiting delete confirmation; set by confirmDelete and read when the confirmation
     * dialog's OK button is pressed.
     */
    private BarModel selectedBar;
    /**
     * Set from the "_isBar" extra; when true, onCreate opens the add-bar chooser at once.
     */
    private boolean isBarMode;

    // Returns a free offset for a new bar between the given bars, or -1 if none fits.
    private int findFreePosition(ArrayList<BarModel> list) {
        // Gaps are tried in this order: above the first bar, between neighbouring pairs up to the
        // second-to-last bar, below the last bar, then between the last two bars. The first gap
        // larger than barHeight + gap wins. The list is expected in ascending positionY order, as
        // filterByType returns it.
        int size = list.size();
        if (size == 0) {
            // With no bars the new bar goes to defaultPosition, 300.
            return defaultPosition;
        }
        if (size == 1) {
            BarModel bar1 = list.get(0);
            // Example: one bar at positionY 300 with gestureHeight 2000 has only 300 above it, not
            // more than 2010, so the space below is tried: 10000 - 2000 - 300 = 7700 > 2010,
            // giving 2000 + 300 + 10 = 2310.
            if (bar1.positionY > barHeight + gap) {
                return bar1.positionY - barHeight - gap;
            }

            if (screenHeight - bar1.gestureHeight - bar1.positionY > barHeight + gap) {
                return bar1.gestureHeight + bar1.positionY + gap;
            }
            return -1;
        }
        if (size >= 2) {
            for (int i = 0; i < size; i++) {
                BarModel bar1 = list.get(i);
                if (i == 0) {
                    // Room above the first bar: the new bar ends gap units above it.
                    if (bar1.positionY > barHeight + gap) {
                        return bar1.positionY - barHeight - gap;
                    }
                } else if (i == size - 1) {
                    // For the last bar, the space below it is checked before the gap between it
                    // and the bar before it.
                    if (screenHeight - bar1.positionY - bar1.gestureHeight > barHeight + gap) {
                        return bar1.positionY + bar1.gestureHeight + gap;
                    }

                    BarModel bar0 = list.get(i - 1);
                    if (bar1.positionY - bar0.positionY - bar0.gestureHeight > barHeight + gap) {
                        return bar0.positionY + bar0.gestureHeight + gap;
                    }

                } else {
                    BarModel bar0 = list.get(i - 1);
                    // The space between bar0's bottom edge and bar1's top must exceed barHeight +
                    // gap; the new bar then starts gap below bar0.
                    if (bar1.positionY - bar0.positionY - bar0.gestureHeight > barHeight + gap) {
                        return bar0.positionY + bar0.gestureHeight + gap;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Fixed layout values used by findFreePosition; nothing in this class changes them.
     */
    private int screenHeight = 10000;
    private int barHeight = 2000;
    private int defaultPosition = 300;
    private int gap = 10;

    /**
     * Orders bars by positionY, ascending.
     */
    public static class PositionComparator implements Comparator<BarModel> {
        /**
         * Compares instead of subtracting positions, so large values cannot overflow the result.
         */
        public int comparePosition(BarModel d0, BarModel d1) {
            return (d0.positionY > d1.positionY) ? 1 : (d0.positionY < d1.positionY) ? -1 : 0;
        }

        public int compare(BarModel object1, BarModel object2) {
            return comparePosition(object1, object2);
        }
    }

    /**
     * Keeps the bars whose orientation equals type and sorts them by positionY when two or more
     * remain, since findFreePosition relies on that order. A failing sort is swallowed and the
     * filtered order is kept.
     */
    private ArrayList<BarModel> filterByType(ArrayList<BarModel> list, int type) {
        ArrayList<BarModel> result = new ArrayList<BarModel>();
        for (BarModel bar : list) {
            if (bar.orientation == type) {
                result.add(bar);
            }
        }
        if (result.size() >= 2) {
            try {
                Collections.sort(result, new PositionComparator());
            } catch (Throwable e) {
            }
        }
        return result;
    }

    private void addBar(final int barType) {
        // Two bars by default; a trial, premium or pro1 purchase removes the limit.
        int maxBar = 2;
        if (SideBarApp.isInTrial(context) || BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPremium) == BillingHelperSideBar.STATE_PURCHASED
                || BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuPro1) == BillingHelperSideBar.STATE_PURCHASED) {
            maxBar = Integer.MAX_VALUE;
        }
        // This check runs last, so a beginner1 purchase sets the limit to 3 whatever the earlier
        // checks decided.
        if (BillingHelperSideBar.getPurchaseState(this, SideBarApp.skuBeginner1) == BillingHelperSideBar.STATE_PURCHASED) {
            maxBar = 3;
        }
        // At or above the limit the purchase screen opens instead of adding a bar.
        if (adapter.getCount() >= maxBar) {
            Intent intent = new Intent(context, BillingActivity.class);
            startActivity(intent);
        } else {

            BarModel bar = BarModel.createBar(this.getApplicationContext(), barType);
            assignPosition(bar);
            // Read before adapter.add, so the new bar's index is the old count, the end of the
            // list.
            bar.index = adapter.getCount();
            // The store's return value becomes groupId, which the editor screens receive as the
            // "id" extra.
            bar.groupId = barStore.insertBar(bar);
            adapter.add(bar);
            // The order is persisted and the service told before the property editor opens for the
            // new bar.
            saveAndNotify();
            openPropertyEditor(bar);
            logEvent(this, "ADD_BAR", "Bar " + barType, "Bar count: " + adapter.getCount());
        }
    }

    /**
     * Each item calls onMenuAction with the same button, whose tag must hold the BarModel of its
     * row.
     */
    private void showMoreMenu(final View button) {
        MenuBuilder popupMenu = new MenuBuilder(this);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onMenuAction(item.getItemId(), button);
                return false;
            }
        };
        popupMenu.add(Menu.NONE, R.id.item_hide_show_bar, 0, R.string.hideOrShow).setOnMenuItemClickListener(
                listener);
        popupMenu.add(Menu.NONE, R.id.item_rename, 0, R.string.rename).setOnMenuItemClickListener(
                listener);

        popupMenu.add(Menu.NONE, R.id.item_delete_bar, 0, R.string.delete).setOnMenuItemClickListener(
                listener);
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this, popupMenu, button);
        menuPopupHelper.show();
    }

    /**
     * Matches list entries with BarModel.equals, copies the new title onto each match and saves
     * the name. The service message is sent only while an adapter exists.
     */
    private void updateBar(BarModel b) {
        for (BarModel bar : bars) {
            if (bar.equals(b)) {
                bar.title = b.title;
                barStore.updateBarName(bar);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    // The service is told only when barState is not 1, the value the hide/show
                    // action toggles to.
                    if (bar.barState != 1) {
                        Bundle param = new Bundle();
                        param.putInt("cmd", 1);
                        param.putLong("id", (int) b.groupId);
                        SidebarService.sendBarUpdate(context, param);
                    }
                }
            }
        }
    }

    /**
     * Opens EditBarActivity for an existing bar, keyed by groupId under "id"; onResume refreshes
     * the list when the user returns.
     */
    private void openEditor(BarModel bar, boolean isNew) {

        Intent intent = new Intent(context, EditBarActivity.class);
        intent.putExtra("id", bar.groupId);
        startActivity(intent);
        logEvent(this.getApplicationContext(), "ADD_BAR", "Bar " + bar.barType);
    }

    /**
     * The bar is kept in a field because showDialog creates the dialog once through onCreateDialog
     * and reuses it, so its OK handler reads selectedBar at click time.
     */
    private void confirmDelete(BarModel bar) {
        selectedBar = bar;
        showDialog(1);
    }

    /**
     * Places a new bar among the bars with state 0. It first looks for a spot among orientation 0
     * bars, then among orientation 1 bars, and otherwise uses orientation 0 at defaultPosition.
     */
    private void assignPosition(BarModel bar) {
        // Same as barHeight, the height findFreePosition reserves for a new bar.
        bar.gestureHeight = 2000;

        ArrayList<BarModel> list0 = barStore.getBarsByState(0);
        int position = findFreePosition(filterByType(list0, 0));
        if (position != -1) {
            Log.e("position", "is " + position);
            bar.positionY = position;
            bar.orientation = 0;
        } else {
            int position1 = findFreePosition(filterByType(list0, 1));
            if (position1 != -1) {
                bar.orientation = 1;
                bar.positionY = position1;
            } else {
                bar.orientation = 0;
                bar.positionY = defaultPosition;
            }
        }
    }
    
    /**
     * BarEditorPropertyActivity reads this extra as a long, defaulting to -1 when it is absent.
     */
    private void openPropertyEditor(BarModel bar) {

        Intent intent = new Intent(context, BarEditorPropertyActivity.class);
        intent.putExtra("id", bar.groupId);
        startActivity(intent);
        logEvent(this.getApplicationContext(), "ADD_BAR", "Bar " + bar.barType);
    }

    private void showRenameDialog(final BarModel bar) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(bar.title);
        final EditText editText = new EditText(context);
        editText.setText(bar.title);

        builder.setView(editText);
        final BarModel finalBar = bar;
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                // An empty name only shows a toast; the title stays as it was and the dialog still
                // closes.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(context, R.string.name_bar_null, Toast.LENGTH_SHORT).show();
                } else {
                    // The title is set on the passed bar first, and updateBar copies it onto the
                    // matching list entry.
                    finalBar.title = text;
                    updateBar(finalBar);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel
            }
        });
        builder.show();
    }

    /**
     * Clears and refills the same list so the adapter shows changes made in the editor screens.
     */
    private void reloadBars() {
        bars.clear();
        bars.addAll(barStore.getAllBars());
        adapter.notifyDataSetChanged();
    }

    private void loadBars() {
        // Also sets barStore, so this must run before any other store use in onCreate.
        barStore = SidebarDatabase.getInstance(context);
        bars.addAll(barStore.getAllBars());
    }

    /**
     * Does nothing until the adapter exists, which also skips saving the order.
     */
    private void saveAndNotify() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            saveOrder();
            Bundle params = new Bundle();
            params.putInt("cmd", 3);
            SidebarService.sendSidebarUpdate(this, params);
        }
    }

    /**
     * Rewrites each bar's index to its list position, so bars are numbered 0, 1, 2 … in list order
     * with no gaps, then stores all of them.
     */
    private void saveOrder() {
        int index = 0;
        for (BarModel bar : bars) {
            bar.index = index;
            index++;
        }
        barStore.updateBars(bars);
    }

    protected void onMenuAction(int menuId, View button) {
        // The tag on the clicked more button holds that row's bar.
        BarModel bar = (BarModel) button.getTag();
        if (menuId == R.id.item_hide_show_bar) {
            for (BarModel ba : bars) {
                if (bar.equals(ba)) {
                    // A barState of 0 becomes 1 and any other value becomes 0. The toggle happens
                    // only if the bar is still in the list.
                    bar.barState = (bar.barState == 0) ? 1 : 0;
                    barStore.updateBarState(bar);
                }
            }
            // Runs even when no bar matched, so the order is saved and command 3 sent either way.
            saveAndNotify();
        } else if (menuId == R.id.item_delete_bar) {
            confirmDelete(bar);
        } else if (menuId == R.id.item_rename) {
            showRenameDialog(bar);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_more_bar) {
            showMoreMenu(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_editor);

        SideBarApp.showAds(this);
        settings = AppPreferences.getInstance(context);
        listView = (ListView) findViewById(R.id.list_action);

        listView.setEmptyView(findViewById(R.id.empty));
        Intent intent = getIntent();
        isBarMode = intent.getBooleanExtra("_isBar", false);
        loadBars();
        adapter = new BarAdapter(context, bars);
        adapter.setClickListener(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

        if (isBarMode) {
            // The dialog's which value is passed to addBar as the bar type.
            ListOptionDialog.showDialog(getSupportFragmentManager(), R.string.add_bar,
                    R.array.bar_entries_new, R.array.bar_entries_values_new,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addBar(which);
                        }
                    });
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    /**
     * Id 1 builds the delete confirmation used by confirmDelete; id 0 is a saving progress dialog
     * that cannot be cancelled.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle params) {
        switch (id) {
        case 1:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.confirmation_delete_bar)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (selectedBar != null) {
                                // Deletes by groupId in the store, removes the bar from the
                                // adapter, then renumbers and notifies through saveAndNotify.
                                barStore.deleteBar(selectedBar.groupId);
                                adapter.remove(selectedBar);
                                logEvent(getApplicationContext(), "ADD_BAR", "Bar " + selectedBar.barType, "Bar count: " + adapter.getCount());
                                saveAndNotify();
                            } else {
                                Toast.makeText(context, R.string.delete_bar_fail, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            return builder.create();
        case 0:
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setCancelable(false);
            dialog.setMessage(getString(R.string.saving));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_bar_editor, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (position <= adapter.getCount() && position >= 0) {

            BarModel bar = (BarModel) parent.getItemAtPosition(position);
            openEditor(bar, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == R.id.add_new_bar) {
            ListOptionDialog.showDialog(getSupportFragmentManager(), R.string.add_bar,
                    R.array.bar_entries_new, R.array.bar_entries_values_new,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            addBar(which);
                        }
                    });
        } else if (itemId == android.R.id.home) {
            finish();
        }
        // Returns true for every item, marking it handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Command 2 on pause pairs with command 1 sent in onResume.
        SidebarService.sendCommand(this, 2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads first, so edits made in EditBarActivity or BarEditorPropertyActivity appear
        // before the service is told to resume.
        reloadBars();
        SidebarService.sendCommand(this, 1);
    }
}
