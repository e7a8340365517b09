/*
 * Robolectric tests that drive BarEditorActivity as a user would, through its options menu, the
 * bar-type ListOptionDialog and each row's popup menu, then check the SidebarDatabase rows,
 * started activities and service intents that result. The helper open() builds a fully set-up
 * activity, popup() clicks a row's more button and picks a popup entry by its visible text, and
 * addBar() adds a bar of the type at a given dialog row. The first test walks one bar through add,
 * rename, hide and show, open and delete in that order, so each step relies on the state the step
 * before it left.
 */
package com.belrolia.sidebar.ui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.ui.widget.ListOptionDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static com.belrolia.sidebar.TestSupport.clearStarted;
import static com.belrolia.sidebar.TestSupport.insertWorkFolder;
import static com.belrolia.sidebar.TestSupport.idle;
import static com.belrolia.sidebar.TestSupport.nextServiceIntent;
import static com.belrolia.sidebar.TestSupport.enabledDatabase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BarEditorActivityTest {
    private Application app;
    private SidebarDatabase db;

    /**
     * Each test gets the database from enabledDatabase() and the Robolectric application before
     * any activity is built.
     */
    @Before
    public void fresh() throws Exception {
        db = enabledDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    private BarEditorActivity open() {
        return Robolectric.buildActivity(BarEditorActivity.class, new Intent(app, BarEditorActivity.class)).setup().get();
    }

    /** Opens the row's popup menu and clicks the entry with the given title. */
    private void popup(BarEditorActivity a, int row, int title) {
        ListView list = (ListView) a.findViewById(R.id.list_action);
        // ListView children exist only for visible rows, so the adapter position is turned into a
        // child index by subtracting the first visible position; with the list scrolled to the
        // top, row 0 is child 0.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.action_more_bar).performClick();
        idle();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        // The popup's content view is searched for its list rather than cast, since the ListView
        // may sit inside wrapper views.
        ListView menu = findList(window.getContentView());
        for (int i = 0; i < menu.getCount(); i++) {
            // Entries are matched by comparing each adapter item's toString() with the resolved
            // title string, so an item whose toString is not its title ends in the AssertionError
            // below.
            if (menu.getAdapter().getItem(i).toString().equals(a.getString(title))) {
                menu.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no popup entry " + a.getString(title));
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, else the first ListView
     * found in child order; a leaf that is not a ListView, or a tree without one, gives null.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        ListView l = null;
        for (int i = 0; v instanceof ViewGroup && l == null && i < ((ViewGroup) v).getChildCount(); i++)
            l = findList(((ViewGroup) v).getChildAt(i));
        return l;
    }

    /** Menu "add bar", then the given row of the bar-type dialog. */
    private void addBar(BarEditorActivity a, int row) {
        shadowOf(a).clickMenuItem(R.id.add_new_bar);
        idle();
        // The type dialog is found in the support fragment manager under its class's simple name
        // as tag.
        ListOptionDialog dialog = (ListOptionDialog) a.getSupportFragmentManager()
                .findFragmentByTag(ListOptionDialog.class.getSimpleName());
        ((ListView) dialog.getView().findViewById(R.id.list_string)).performItemClick(null, row, row);
        idle();
    }

    @Test
    public void addRenameHideDeleteAndOpenBar() {
        BarEditorActivity a = open();
        // Started activities are cleared first, so the started-activity read after the add sees
        // the property screen that the add opens.
        clearStarted();

        // Add a bar: menu "add bar", pick "complex list" (type 6) in the type dialog.
        addBar(a, 1);
        ArrayList<BarModel> bars = db.getAllBars();
        assertEquals(1, bars.size());
        // The new bar's groupId is the key every later step uses: the property screen's "id"
        // extra, the getBar lookups and the service intents.
        BarModel bar = bars.get(0);
        assertEquals(6, bar.barType);
        Intent property = shadowOf(app).getNextStartedActivity();
        assertEquals(BarEditorPropertyActivity.class.getName(), property.getComponent().getClassName());
        assertEquals(bar.groupId, property.getLongExtra("id", -1));
        // Adding a bar tells the service to update the whole sidebar with cmd 3.
        Intent told = nextServiceIntent("action.update_sidebar");
        assertEquals(3, told.getIntExtra("cmd", -1));

        // Rename through the row's popup.
        popup(a, 0, R.string.rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Work");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Work", db.getBar(bar.groupId).title);
        // A rename sends a per-bar update_bar intent with cmd 1 and the bar's groupId rather than
        // a whole-sidebar update.
        told = nextServiceIntent("action.update_bar");
        assertEquals(1, told.getIntExtra("cmd", -1));
        assertEquals(bar.groupId, told.getLongExtra("id", -1));

        // Hide, then show again.
        popup(a, 0, R.string.hideOrShow);
        // Hiding sets barState to 1, so the only bar drops out of the state-0 list; the second
        // toggle below restores 0.
        assertEquals(1, db.getBar(bar.groupId).barState);
        assertEquals(0, db.getBarsByState(0).size());
        assertEquals(3, nextServiceIntent("action.update_sidebar").getIntExtra("cmd", -1));
        popup(a, 0, R.string.hideOrShow);
        assertEquals(0, db.getBar(bar.groupId).barState);

        // A tap on the row opens the bar's editor.
        ListView list = (ListView) a.findViewById(R.id.list_action);
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditBarActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(bar.groupId, edit.getLongExtra("id", -1));

        // Delete after confirming.
        clearStarted();
        popup(a, 0, R.string.delete);
        // Robolectric's showDialog calls only onCreateDialog(int); Android calls (int, Bundle).
        assertEquals(Integer.valueOf(1), shadowOf(a).getLastShownDialogId());
        AlertDialog confirm = (AlertDialog) a.onCreateDialog(1, null);
        // show() comes before getButton, since an AlertDialog has no buttons until it is shown.
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db.getBar(bar.groupId));
        // The on-screen list reflects the deletion at once: its adapter is empty.
        assertEquals(0, list.getAdapter().getCount());
        assertNotNull(nextServiceIntent("action.update_sidebar"));
    }

    @Test
    public void deletingABarAlsoDeletesTheItemsOfItsFolders() {
        BarEditorActivity a = open();
        addBar(a, 1);
        BarModel bar = db.getAllBars().get(0);
        // The folder is created inside the new bar with two child items, giving the delete
        // something nested to remove.
        FolderAction folder = insertWorkFolder(db, bar.groupId);
        assertEquals(2, db.getChildActions(folder.getRowId()).size());

        popup(a, 0, R.string.delete);
        AlertDialog confirm = (AlertDialog) a.onCreateDialog(1, null);
        confirm.show();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db.getBar(bar.groupId));
        // The folder's children are gone too, not only the bar row.
        assertEquals(0, db.getChildActions(folder.getRowId()).size());
    }
}
