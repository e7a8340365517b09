/*
 * Robolectric tests of the settings screen: two preference changes checked on the service, and a
 * round trip of backup, deleting a bar, and restore. firstRun mounts external storage, runs the
 * first start and creates SidebarService. click finds a preference's row by identity and clicks
 * it. The backup test saves to the SideBar folder, changes the database and a preference, then
 * restores through RestoreActivity and compares the bar's items and the notification icon with
 * what was saved.
 */
package com.belrolia.sidebar.ui;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.preference.Preference;
import android.view.WindowManager;
import android.widget.ListView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.view.GestureView;
import com.mivavan.pref.StringPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.belrolia.sidebar.TestSupport.deliver;
import static com.belrolia.sidebar.TestSupport.insertWorkFolder;
import static com.belrolia.sidebar.TestSupport.launchFirstRun;
import static com.belrolia.sidebar.TestSupport.nextStarted;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static com.belrolia.sidebar.TestSupport.settle;
import static com.belrolia.sidebar.TestSupport.strips;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen, and backup to the SideBar folder then restore through RestoreActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {
    private Application app;
    private ServiceController<SidebarService> service;

    /** A new user's first start: default bars are loaded, the app enabled and the service started. */
    @Before
    public void firstRun() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Storage is reported as mounted so the backup can write to the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launchFirstRun();
        service = Robolectric.buildService(SidebarService.class).create();
        deliver(service);
    }

    /** Clicks the preference's row in the settings list, as a tap does. */
    private static void click(SettingActivity a, int key) {
        Preference p = a.findPreference(a.getString(key));
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are compared by identity with the preference found by its key; a key with no
            // row fails the test.
            if (list.getAdapter().getItem(i) == p) {
                // No view is passed, because the click is dispatched by position alone.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + a.getString(key));
    }

    @Test
    public void settingChangesReachTheService() throws Exception {
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(a, R.string.key_hide_on_lockscreen);
        click(a, R.string.key_show_persistent_notification);
        deliver(service);

        for (GestureView v : strips()) {
            // After the two clicks every strip is expected to use TYPE_SYSTEM_ALERT.
            assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, ((WindowManager.LayoutParams) v.getLayoutParams()).type);
        }
        // Checked so the loop above cannot pass on an empty list.
        assertFalse(strips().isEmpty());
        // Turning the persistent notification off is expected to take the service out of the
        // foreground.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    /** Action ids of a bar's items, a folder followed by its own items in brackets. */
    private static String items(ArrayList<SidebarAction> actions) {
        StringBuilder s = new StringBuilder();
        for (SidebarAction a : actions) {
            s.append(a.getActionId()).append(' ');
            // Recurses into folders, e.g. folder 99999 holding items 2 and 3 gives "99999 [2 3 ]
            // ".
            if (a instanceof FolderAction) s.append('[').append(items(((FolderAction) a).getItems())).append("] ");
        }
        return s.toString();
    }

    private static BarModel byTitle(SidebarDatabase db, String title) {
        // Returns the first bar with this title, or null when none has it.
        for (BarModel b : db.getAllBars()) if (title.equals(b.title)) return b;
        return null;
    }

    @Test
    public void backupThenDeleteBarThenRestoreBringsBarAndItemsBack() throws Exception {
        SidebarDatabase db = SidebarDatabase.getInstance(app);
        BarModel bar = db.getBarsByState(0).get(0);
        bar.title = "Kept bar";
        db.updateBarName(bar);
        // The folder makes the comparison cover nested items too.
        FolderAction folder = insertWorkFolder(db, bar.groupId);
        String before = items(db.getActionsByBar(bar.groupId));
        // Icon 1 goes into the backup; it is changed to 2 later, to show that restore brings 1
        // back.
        new StringPref(app, R.string.key_notification_icon).setString("1");

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.string.key_backup);
        File dir = new File(Environment.getExternalStorageDirectory(), "SideBar");
        // The backup runs in the background: wait for the first file, then settle the remaining
        // tasks before counting files.
        waitFor(() -> dir.list() != null && dir.list().length > 0);
        for (int i = 0; i < 10; i++) settle();
        // Exactly one backup file, with the .sidebar extension.
        assertEquals(1, dir.list().length);
        assertTrue(dir.list()[0].endsWith(".sidebar"));

        db.deleteBar(bar.groupId);
        new StringPref(app, R.string.key_notification_icon).setString("2");
        assertNull(byTitle(db, "Kept bar"));

        click(settings, R.string.key_restore);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), started.getComponent().getClassName());
        RestoreActivity restore = Robolectric.buildActivity(RestoreActivity.class, started).setup().get();
        ListView files = (ListView) restore.findViewById(R.id.list_view_restore);
        waitFor(() -> files.getAdapter().getCount() > 0);
        // Selects the first backup in the list, then confirms.
        files.performItemClick(null, 0, 0);
        restore.findViewById(R.id.ok_restore).performClick();
        // The restore ends by starting the launch screen again.
        waitFor(() -> nextStarted(MainActivity.class) != null);

        // Found by title because the restored bar is expected to get a new groupId, which the
        // strip checks below confirm.
        BarModel back = byTitle(db, "Kept bar");
        assertNotNull(back);
        assertEquals(before, items(db.getActionsByBar(back.groupId)));
        // The second argument is only the failure message; this makes sure the work folder was
        // part of the comparison.
        assertTrue(before, before.contains("99999 [2 3 ]"));
        assertEquals(1, AppPreferences.getInstance(app).getNotificationIcon());
        // The settings screen must still set up after the restore.
        Robolectric.buildActivity(SettingActivity.class).setup();

        // The restore has the service reload: the strips show the restored bars (the restored
        // notification shows the battery level, which a device always broadcasts).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
        deliver(service);
        List<Long> shown = new ArrayList<Long>();
        for (GestureView v : strips()) shown.add(v.getBar().groupId);
        assertTrue(shown.contains(back.groupId));
        // The deleted bar's old id is no longer shown.
        assertFalse(shown.contains(bar.groupId));
    }
}
