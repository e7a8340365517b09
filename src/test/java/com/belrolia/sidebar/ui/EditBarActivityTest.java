/*
 * Robolectric tests of EditBarActivity, whose ViewPager holds an items page (EditBarFragment) and
 * a theme page (ThemeBarEditorFragment), checking that edits reach SidebarDatabase and the
 * service. Bars are inserted straight into the database by type and opened with their row id in
 * the "id" extra; helpers then use waitFor until lists and dialogs are ready. Items are added
 * through the options menu's ItemSelectDialog, reordered by synthetic touch events on a row's drag
 * handle, and removed through the action mode a row click starts. Theme settings are stored as
 * each control changes, while the items page writes its new order when the screen is left.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.ItemArrayAdapter;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.model.action.ActionsTest;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.builtin.DividerAction;
import com.belrolia.sidebar.ui.widget.ColorPickerDialog;
import com.belrolia.sidebar.ui.widget.ItemSelectDialog;
import com.belrolia.sidebar.view.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static com.belrolia.sidebar.TestSupport.idle;
import static com.belrolia.sidebar.TestSupport.installApp;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static com.belrolia.sidebar.TestSupport.nextServiceIntent;
import static com.belrolia.sidebar.TestSupport.enabledDatabase;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditBarActivityTest {
    private Application app;
    private SidebarDatabase db;

    @Before
    public void fresh() throws Exception {
        db = enabledDatabase();
        app = RuntimeEnvironment.getApplication();
        // An installed app labelled Mail gives the app picker a row whose key starts with
        // "com.example.mail@".
        installApp("com.example.mail", "Mail");
    }

    private long newBar(int type) {
        // Returns the new bar's row id from insertBar, used as the "id" extra and for database
        // reads.
        return db.insertBar(BarModel.createBar(app, type));
    }

    private EditBarActivity open(long id) throws Exception {
        EditBarActivity a = Robolectric.buildActivity(EditBarActivity.class,
                new Intent(app, EditBarActivity.class).putExtra("id", id)).setup().get();
        // open() returns only once the items list has an adapter, so callers can read its rows at
        // once.
        waitFor(() -> list(a).getAdapter() != null);
        return a;
    }

    private static <T> T page(Activity a, Class<T> type) {
        // Returns the first fragment of the given class in the support fragment manager, or null
        // when none is attached; the rotation test relies on that null.
        for (Fragment f : ((EditBarActivity) a).getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    private static ListView list(Activity a) {
        return (ListView) page(a, EditBarFragment.class).getView().findViewById(R.id.list_action);
    }

    /** Opens the add menu entry's picker dialog, once its view is up. */
    private static ItemSelectDialog openPicker(EditBarActivity a, int menuId) throws Exception {
        shadowOf(a).clickMenuItem(menuId);
        // Both the fragment and its view must exist before the picker's list can be read.
        waitFor(() -> page(a, ItemSelectDialog.class) != null && page(a, ItemSelectDialog.class).getView() != null);
        return page(a, ItemSelectDialog.class);
    }

    /** Opens the add menu entry, ticks the first row whose key starts with keyPrefix, confirms with OK. */
    private void addFromPicker(EditBarActivity a, int menuId, String keyPrefix) throws Exception {
        EditBarFragment items = page(a, EditBarFragment.class);
        // The item count before the add is kept so the wait below can see exactly one new item.
        int before = items.items.size();
        View root = openPicker(a, menuId).getView();
        ListView picker = (ListView) root.findViewById(R.id.list_action);
        ItemArrayAdapter adapter = (ItemArrayAdapter) picker.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItemAt(i).getKey().startsWith(keyPrefix)) {
                picker.performItemClick(adapter.getView(i, null, picker), i, i);
                break;
            }
        root.findViewById(R.id.ok).performClick();
        // The add is complete once the page has one more item; waiting here keeps later
        // index-based checks from running early.
        waitFor(() -> items.items.size() == before + 1);
    }

    /** Moves a seek bar and lets go of its thumb. */
    private static void release(View page, int id, int progress) {
        SeekBar bar = (SeekBar) page.findViewById(id);
        bar.setProgress(progress);
        // setProgress alone reports a change not made by the user; calling onStopTrackingTouch
        // runs the release code, where these tests expect values to be saved.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** Drags the top row's handle onto the bottom row of the items page's list of rows. */
    private static ListView dragTopRowToBottom(EditBarActivity a, int rows) throws Exception {
        ListView list = list(a);
        waitFor(() -> list.getChildCount() == rows);
        View handle = list.getChildAt(0).findViewById(R.id.action_reorder);
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // The handle's rect starts in its own coordinates and is shifted into the list's, so the
        // touch lands at the handle's centre; a 48×48 handle at list offset (600, 10) gives the
        // point (624, 34).
        list.offsetDescendantRectToMyCoords(handle, r);
        View last = list.getChildAt(rows - 1);
        // The drop point is the vertical middle of the last row: a row with top 200 and height 100
        // gives y 250.
        float lastY = last.getTop() + last.getHeight() / 2f;
        // Down on the handle, a move to the last row and up there, all at the same x, make one
        // drag gesture.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY()));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, r.centerX(), lastY));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, r.centerX(), lastY));
        return list;
    }

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no modifier keys.
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    @Test
    public void itemsPageAddsReordersDeletesAndSaves() throws Exception {
        long id = newBar(12);
        EditBarActivity a = open(id);
        EditBarFragment page = page(a, EditBarFragment.class);

        addFromPicker(a, R.id.add_apps, "com.example.mail@");
        // The empty prefix adds the first entry the settings picker lists.
        addFromPicker(a, R.id.add_settings, "");
        SidebarAction app0 = page.items.get(0), setting = page.items.get(1);
        assertTrue(app0 instanceof AppDetailsAction);

        // Divider: the divider screen's result comes back to the page.
        shadowOf(a).clickMenuItem(R.id.add_devider);
        Intent toDivider = shadowOf(a).getNextStartedActivity();
        // The divider screen runs as its own activity from the intent the page started, and its
        // result intent is handed back to the page.
        DeviderCreateActivity divider = Robolectric.buildActivity(DeviderCreateActivity.class, toDivider).setup().get();
        ((EditText) divider.findViewById(R.id.label_devider)).setText("Tools");
        shadowOf(divider).clickMenuItem(R.id.apply);
        shadowOf(a).receiveResult(toDivider, Activity.RESULT_OK, shadowOf(divider).getResultIntent());
        assertEquals(3, page.items.size());
        assertEquals("Tools", ((DividerAction) page.items.get(0)).text);
        // Adds are written at once: the database already holds all three actions before the screen
        // is left.
        assertEquals(3, db.getActionsByBar(id).size());

        // Drag the divider's handle from the top row to the bottom row.
        ListView list = dragTopRowToBottom(a, 3);
        // After the drag the divider sits last while the app keeps index 0, so only the top row
        // moved.
        assertTrue(page.items.get(2) instanceof DividerAction);
        assertEquals(app0, page.items.get(0));

        // Select the setting and delete it in the action mode.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertNotNull(page.actionMode);
        page.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        waitFor(() -> page.items.size() == 2);
        assertFalse(page.items.contains(setting));

        // Leaving saves the new order and tells the service to reload the bar's items.
        while (shadowOf(app).getNextStartedService() != null) ;
        a.onBackPressed();
        waitFor(() -> a.isFinishing());
        ArrayList<SidebarAction> stored = db.getActionsByBar(id);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0) instanceof AppDetailsAction);
        assertTrue(stored.get(1) instanceof DividerAction);
        Intent told = nextServiceIntent("action.update_bar");
        // A reload of the bar's items uses cmd 2, unlike the cmd 1 a theme change sends.
        assertEquals(2, told.getIntExtra("cmd", -1));
        assertEquals(id, told.getLongExtra("id", -1));
    }

    @Test
    public void shortcutKeepsItsPlaceAfterASave() throws Exception {
        long id = newBar(12);
        EditBarActivity a = open(id);
        addFromPicker(a, R.id.add_apps, "com.example.mail@");
        shadowOf(a).clickMenuItem(R.id.add_shortcut);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // The shortcut picker's result carries a shortcut for a mail link, built by the folder
        // editor tests' helper.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, FolderEditorsTest.shortcut(new Intent(Intent.ACTION_VIEW, Uri.parse("mail://inbox"))));
        // The shortcut comes in on top; dragged below the app, it is saved second.
        dragTopRowToBottom(a, 2);
        a.onBackPressed();
        waitFor(() -> a.isFinishing());
        // The action at index 1 is checked by its action id, so the test holds only if the dragged
        // order was what got saved.
        assertEquals(100, db.getActionsByBar(id).get(1).getActionId());
    }

    @Test
    public void aPickerOpenWhenTheScreenRotatesCloses() throws Exception {
        long id = newBar(12);
        ActivityController<EditBarActivity> c = Robolectric.buildActivity(EditBarActivity.class,
                new Intent(app, EditBarActivity.class).putExtra("id", id)).setup();
        waitFor(() -> list(c.get()).getAdapter() != null);
        openPicker(c.get(), R.id.add_apps);
        // recreate() destroys the activity and builds a new one, as a rotation does; c.get() then
        // returns the new instance.
        c.recreate();
        idle();
        // The recreated picker has lost its items and its callback, so it is gone.
        assertNull(page(c.get(), ItemSelectDialog.class));
    }

    @Test
    public void pickedContactsKeepTheirNamesAndOneIsDeleted() throws Exception {
        // ActionsTest.Rows is cleared and filled with a name row and a data row per contact, Ann
        // for 1 and Bob for 2.
        ActionsTest.Rows.clear();
        for (long contact = 1; contact <= 2; contact++) {
            ActionsTest.Rows.put("com.android.contacts/contacts", ContactsContract.Contacts._ID, contact,
                    ContactsContract.Contacts.DISPLAY_NAME, contact == 1 ? "Ann" : "Bob");
            ActionsTest.Rows.put("com.android.contacts/data", ContactsContract.Data.CONTACT_ID, contact);
        }
        long id = newBar(12);
        EditBarActivity a = open(id);
        EditBarFragment page = page(a, EditBarFragment.class);
        // Keys "1@" and "2@" pick contact 1 and then contact 2.
        addFromPicker(a, R.id.add_contacts, "1@");
        addFromPicker(a, R.id.add_contacts, "2@");
        assertEquals(Arrays.asList("Ann", "Bob"), FolderEditorsTest.titles(page.items));
        // The picker no longer offers a contact already on the bar.
        ItemSelectDialog picker = openPicker(a, R.id.add_contacts);
        // With both contacts on the bar the picker lists nothing.
        assertEquals(0, ((ListView) picker.getView().findViewById(R.id.list_action)).getAdapter().getCount());
        picker.dismiss();

        ListView list = list(a);
        waitFor(() -> list.getChildCount() == 2);
        // Row 0 is Ann; deleting it through the action mode and leaving stores only Bob.
        list.performItemClick(list.getChildAt(0), 0, 0);
        page.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        waitFor(() -> page.items.size() == 1);
        a.onBackPressed();
        waitFor(() -> a.isFinishing());
        assertEquals(Arrays.asList("Bob"), FolderEditorsTest.titles(db.getActionsByBar(id)));
    }

    @Test
    public void themePageSavesLook() throws Exception {
        long id = newBar(12);
        EditBarActivity a = open(id);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        View v = page(a, ThemeBarEditorFragment.class).getView();

        Spinner theme = (Spinner) v.findViewById(R.id.spin_theme_item);
        // Whichever of positions 0 and 1 is not selected is chosen, so the selection really
        // changes.
        int other = theme.getSelectedItemPosition() == 0 ? 1 : 0;
        theme.setSelection(other);
        idle();
        // The theme is stored as soon as the selection is handled, as the chosen item's
        // themeValue.
        assertEquals(((ThemeConfig.ThemeItem) theme.getItemAtPosition(other)).themeValue, db.getBar(id).themeId);

        v.findViewById(R.id.icon_large).performClick();
        // The large icon size is stored as 2 and sends update_bar with cmd 1.
        assertEquals(2, db.getBar(id).iconSize);
        assertEquals(1, nextServiceIntent("action.update_bar").getIntExtra("cmd", -1));

        // Own colours: untick "default", pick a colour for the active icons.
        if (((CheckBox) v.findViewById(R.id.cb_custom_color_icon)).isChecked())
            v.findViewById(R.id.cb_custom_color_icon).performClick();
        // The checkbox is clicked only when ticked, so from here the bar uses its own colours
        // whatever the start state; the active colour then comes from the picker dialog.
        v.findViewById(R.id.bt_pick_color_active).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.colorPickerView1)).setColor(0xff3366cc);
        picker.findViewById(R.id.btOk).performClick();
        BarModel stored = db.getBar(id);
        assertFalse(stored.useDefaultIconColor);
        assertEquals(0xff3366cc, stored.iconColor);

        Spinner animation = (Spinner) v.findViewById(R.id.spin_animation);
        animation.setSelection(1);
        idle();
        assertEquals(1, db.getBar(id).getAnimation());
        // Each seek bar is saved on release; alpha is stored as the raw progress, and the width as
        // progress plus the minimum expand width, so 40 with a 100-pixel minimum gives 140.
        release(v, R.id.sbAnimation_speed, 1500);
        release(v, R.id.sbTran, 128);
        release(v, R.id.sbWidth, 40);
        stored = db.getBar(id);
        assertEquals(500, stored.getAnimDuration());
        assertEquals(128, stored.alpha);
        assertEquals(40 + (int) a.getResources().getDimension(R.dimen.sidebar_min_expand_width), stored.expandWidth);

        // The position button opens PositionHeightBarActivity for this bar.
        v.findViewById(R.id.btn_edit_position).performClick();
        Intent position = shadowOf(a).getNextStartedActivity();
        assertEquals(PositionHeightBarActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(id, position.getLongExtra("id", -1));
    }

    @Test
    public void openingTheThemePageChangesNothing() throws Exception {
        // A new bar of type 2 stores theme 1, which is not in that type's theme list.
        long id = newBar(2);
        // The bar already holds theme 1 before the page opens, so the check after viewing shows
        // the page wrote nothing back.
        assertEquals(1, db.getBar(id).themeId);
        EditBarActivity a = open(id);
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        assertEquals(1, db.getBar(id).themeId);

        // Nor does looking at an ordinary bar's theme page count as a change.
        EditBarActivity b = open(newBar(12));
        ((ViewPager) b.findViewById(R.id.viewPager)).setCurrentItem(1);
        idle();
        // settingsChanged stays false when the page was only shown.
        assertFalse(page(b, ThemeBarEditorFragment.class).settingsChanged);
    }

    @Test
    public void addMenuFollowsBarTypeAndFreeLimit() throws Exception {
        // Complex-list bar (6): folder, settings, widget; its extension entry exists for the menu code.
        long big = newBar(6);
        // Every known action is inserted into the bar, well over the six-item free limit this test
        // expects for type 6.
        db.insertActions(SidebarActionFactory.getAllActions(app), big, -1L);
        EditBarActivity a = open(big);
        Menu menu = shadowOf(a).getOptionsMenu();
        assertTrue(menu.findItem(R.id.add_folder).isVisible());
        assertTrue(menu.findItem(R.id.add_settings).isVisible());
        // For this type the app entry is hidden while the folder and settings entries show.
        assertFalse(menu.findItem(R.id.add_apps).isVisible());
        // Over the free limit of this bar type (6 items) a new folder leads to the purchase screen.
        shadowOf(a).clickMenuItem(R.id.add_folder);
        assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The app-drawer bar (11) fills itself: no divider, and adding is refused.
        EditBarActivity grid = open(newBar(11));
        // For type 11 the divider entry is hidden; clicking it anyway gives the not-editable toast
        // and starts no activity.
        assertFalse(shadowOf(grid).getOptionsMenu().findItem(R.id.add_devider).isVisible());
        shadowOf(grid).clickMenuItem(R.id.add_devider);
        assertEquals(grid.getString(R.string.not_edit_item_bar), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(grid).getNextStartedActivity());
    }
}
