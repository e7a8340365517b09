/*
 * Robolectric tests of the launcher screen: the default bars a first run loads, the on/off row,
 * and the control list's rows. fresh takes the service intent queued at application start, resets
 * singletons, and installs four apps for the default bars to pick from. Each test then calls
 * launch, which on a first run polls until the app is enabled and the root check is stored. The
 * tests read the shadow application's queues of started and stopped services and activities, so
 * clearStarted is called before the clicks whose intents they check.
 */
package com.belrolia.sidebar.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.BarPlacement;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.GestureWidthDialog;
import com.belrolia.sidebar.util.AppPreferences;
import com.mivavan.about.About;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static com.belrolia.sidebar.TestSupport.clearStarted;
import static com.belrolia.sidebar.TestSupport.installApp;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private AppPreferences prefs;
    private SidebarDatabase db;
    /** Service intent SideBarApp.onCreate sent as the application started. */
    private Intent startedByApp;

    @Before
    public void fresh() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Read first, as the head of the started-service queue, before anything in the test can
        // start another service.
        startedByApp = shadowOf(app).getNextStartedService();
        resetSingletons();
        prefs = AppPreferences.getInstance(app);
        db = SidebarDatabase.getInstance(app);
        // Four installed apps: three are expected in the apps bar, and Gmail and Chrome in the
        // Google folder.
        installApp("com.google.android.gm", "Gmail");
        installApp("com.android.chrome", "Chrome");
        installApp("com.android.contacts", "Contacts");
        installApp("com.android.phone", "Phone");
    }

    /** Starts the launcher screen as the launcher does; on a first run waits for the default bars. */
    private MainActivity launch() throws Exception {
        // isLoadDataDefault is false until the defaults are loaded, so false here marks a first
        // run.
        boolean firstRun = !prefs.isLoadDataDefault();
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClass(app, MainActivity.class)).setup().get();
        // The first-run work finishes in the background, so waitFor polls until both the switch
        // and the root answer are in place; later launches skip the wait.
        if (firstRun) waitFor(() -> prefs.isEnabled() && rootChecked());
        // Runs pending main-looper tasks so the views show their final state before the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** The screen's background root check has stored its answer. */
    private boolean rootChecked() {
        // Only the key's presence is checked, so a stored false also counts as done.
        return android.preference.PreferenceManager.getDefaultSharedPreferences(app)
                .contains(app.getString(R.string.key_is_root_access_given));
    }

    private String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<String> packages(List<SidebarAction> actions) {
        List<String> out = new ArrayList<String>();
        // Only AppDetailsAction items carry a package; folders and other actions are skipped, and
        // the list keeps its order.
        for (SidebarAction s : actions)
            if (s instanceof AppDetailsAction) out.add(((AppDetailsAction) s).getPackageName());
        return out;
    }

    @Test
    public void startShowsScreenAndFirstRunLeavesThreeDefaultBars() throws Exception {
        // Application start is expected to have started SidebarService before any screen is
        // launched.
        assertEquals(SidebarService.class.getName(), startedByApp.getComponent().getClassName());

        MainActivity a = launch();

        // Apps list, app-drawer grid, settings/complex bar, in that order.
        ArrayList<BarModel> bars = db.getAllBars();
        assertEquals(3, bars.size());
        assertEquals(12, bars.get(0).barType);
        assertEquals(11, bars.get(1).barType);
        assertEquals(6, bars.get(2).barType);
        // The apps bar keeps the installed apps of its list, sorted by label.
        assertEquals(java.util.Arrays.asList("com.android.chrome", "com.android.contacts", "com.google.android.gm"),
                packages(db.getActionsByBar(bars.get(0).groupId)));
        // The grid: search, toggles, clock, two folders and the phone/contacts/browser dock cells.
        ArrayList<BarPlacement> grid = db.getActionItemsByBar(bars.get(1).groupId);
        assertEquals(11, grid.size());
        // Stays -1 if no grid item is labelled Google, and getChildActions is then asked for row
        // -1.
        long googleFolder = -1;
        for (BarPlacement p : grid)
            if ("Google".equals(p.getAction().getLabel(app))) googleFolder = p.getAction().getRowId();
        assertEquals(java.util.Arrays.asList("com.google.android.gm", "com.android.chrome"),
                packages(db.getChildActions(googleFolder)));
        // The settings bar: settings folder (9 toggles), contacts folder, recent apps.
        ArrayList<SidebarAction> complex = db.getActionsByBar(bars.get(2).groupId);
        assertEquals(3, complex.size());
        // complex.get(0) is the settings folder; its own children are counted here, not the bar's
        // items.
        assertEquals(9, db.getChildActions(complex.get(0).getRowId()).size());

        // The screen: root check done, switch on, the seven control rows, the bar count.
        assertTrue(rootChecked());
        assertTrue(prefs.isEnabled());
        assertEquals(app.getString(R.string.sidebar_on), text(a, R.id.text_on_off));
        ListView list = (ListView) a.findViewById(R.id.list_control);
        // Six rows that open a screen or dialog plus the support row, as eachRowOpensItsScreen
        // walks them.
        assertEquals(7, list.getAdapter().getCount());
        // Row 0's label is formatted with the bar count, 3 after the first run.
        assertEquals(app.getString(R.string.btn_manage_bars, 3),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_label)).getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && service.getAction() != null) service = shadowOf(app).getNextStartedService();
        assertEquals(SidebarService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void switchStopsPausedOrStartsSideBar() throws Exception {
        MainActivity a = launch();
        assertEquals(3, db.countBars());
        // Clears the intents queued by the launch, so the reads below see only what the clicks
        // send.
        clearStarted();

        // On and shown: the click turns it off and stops the service.
        a.findViewById(R.id.layout_control_sidebar).performClick();
        assertFalse(prefs.isEnabled());
        assertEquals(SidebarService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.sidebar_off), text(a, R.id.text_on_off));

        // Off: the click turns it on, starts the service and sends command 1 a second later.
        a.findViewById(R.id.layout_control_sidebar).performClick();
        assertTrue(prefs.isEnabled() && prefs.isShowSideBar());
        assertEquals(SidebarService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Advances the main looper one second so the delayed command is sent.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("cmd", -1));
        assertEquals(app.getString(R.string.sidebar_on), text(a, R.id.text_on_off));

        // On but hidden (paused): the click asks the service to show it again (command 6).
        prefs.setShowSideBar(false);
        clearStarted();
        a.findViewById(R.id.layout_control_sidebar).performClick();
        Intent show = shadowOf(app).getNextStartedService();
        assertEquals("action.update_sidebar", show.getAction());
        assertEquals(6, show.getIntExtra("cmd", -1));
        assertTrue(prefs.isEnabled());
        // The label shows the paused state.
        assertEquals(app.getString(R.string.sidebar_pause), text(a, R.id.text_on_off));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        MainActivity a = launch();
        ListView list = (ListView) a.findViewById(R.id.list_control);
        clearStarted();
        // Rows 0 to 5 in order; null marks row 2, which shows the gesture width dialog instead of
        // starting a screen.
        Class<?>[] screens = { BarEditorActivity.class, BarEditorPropertyActivity.class, null,
                BillingActivity.class, SettingActivity.class, About.class };
        for (int row = 0; row < screens.length; row++) {
            shadowOf(list).performItemClick(row);
            // Idling runs the click's work before the started-activity queue is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (screens[row] == null) {
                // No activity starts for row 2; the dialog's fragment is found by its tag instead.
                assertNull(next);
                assertNotNull(a.getSupportFragmentManager().findFragmentByTag(GestureWidthDialog.class.getSimpleName()));
            } else {
                assertEquals(screens[row].getName(), next.getComponent().getClassName());
            }
        }

        // Support: the support page for the free version, nothing once paid.
        shadowOf(list).performItemClick(6);
        Intent support = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals(app.getString(R.string.support_url), support.getDataString());
        // With beforeV2 set, the support row starts nothing.
        prefs.setBeforeV2(true);
        shadowOf(list).performItemClick(6);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
