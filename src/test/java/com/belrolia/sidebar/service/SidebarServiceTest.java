/*
 * Robolectric tests drive the side bar from first launch to open bars by sending service commands,
 * bar updates and raw touch or key events, then checking window widths, visibility and shown text.
 * Each test first calls startApp, which sets the app and controller fields that every helper
 * relies on. deliverStartedServices hands queued start intents to the service, and stepUntil
 * advances the main looper clock in 100 ms rounds until a condition holds, so delayed posts and
 * animations finish. Strips and bar windows are found by bar title in the shadow window manager's
 * view list. WeatherExtension.title is static state that the extension test changes between
 * updates.
 */
package com.belrolia.sidebar.service;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.ListBar;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.ui.ActionHandler;
import com.belrolia.sidebar.ui.EditBarActivity;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.view.GestureView;
import com.belrolia.sidebar.view.HintView;
import com.belrolia.sidebar.view.SidebarView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.belrolia.sidebar.TestSupport.barsLoaded;
import static com.belrolia.sidebar.TestSupport.deliver;
import static com.belrolia.sidebar.TestSupport.installApp;
import static com.belrolia.sidebar.TestSupport.launchFirstRun;
import static com.belrolia.sidebar.TestSupport.nextStarted;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.strips;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The side bar from the app's start: MainActivity's first run stores the default bars (Apps list
 * on the left, App Drawer grid on the left, Hybrid bar on the right) and enables the app, then
 * SidebarService puts up their edge strips and opens them on a gesture.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarServiceTest {
    /**
     * Set by startApp; every title lookup, preference read and window query below goes through it,
     * so it is null until a test calls startApp.
     */
    private Application app;
    /**
     * Built in startApp with create only; deliver(controller) later feeds it the start intents,
     * and destroy in the last test tears it down.
     */
    private ServiceController<SidebarService> controller;

    /** Installs Chrome, runs MainActivity's first run (default bars, app enabled), starts the service with its commands. */
    private SidebarService startApp() throws Exception {
        // Comes first, ahead of every getInstance call in this method and in the test body.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Installed before launchFirstRun; later tests look for the label Chrome inside the Apps
        // and App Drawer bars and expect a tap to start its Main component.
        installApp("com.android.chrome", "Chrome");
        launchFirstRun();
        assertTrue(AppPreferences.getInstance(app).isEnabled());
        // Only onCreate runs here; the commands queued by the first run reach the service in
        // deliverStartedServices.
        controller = Robolectric.buildService(SidebarService.class).create();
        deliverStartedServices();
        return controller.get();
    }

    @Test
    public void startShowsAStripForEachEnabledBar() throws Exception {
        SidebarService service = startApp();
        // The bars stored with state 0; a bar set to state 1 in a later test loses its strip on
        // reload, so here all three defaults should have one.
        List<BarModel> bars = SidebarDatabase.getInstance(app).getBarsByState(0);
        assertEquals(3, bars.size());
        assertEquals(3, strips().size());
        for (BarModel bar : bars) {
            GestureView strip = strip(bar.getTitle(app));
            assertEquals(View.VISIBLE, strip.getVisibility());
            assertEquals(bar.groupId, strip.getBar().groupId);
            // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so a strip whose
            // gravity is LEFT combined with a vertical gravity still compares equal to LEFT.
            int side = ((WindowManager.LayoutParams) strip.getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            assertEquals(bar.orientation == 0 ? Gravity.LEFT : Gravity.RIGHT, side);
            // A closed bar window is kept 1 px wide; opening widens it to MATCH_PARENT, which is
            // how the tests below tell open from closed.
            assertEquals(1, barView(bar.getTitle(app)).getLayoutParams().width);
        }
        // Orientation 1 is the value that the loop above maps to Gravity.RIGHT.
        assertEquals(1, strip("Hybrid bar").getBar().orientation);
        // Going to the foreground is checked through the id of the last foreground notification;
        // the toggle test later reuses that notification's content intent.
        assertEquals(101101101, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void slideOnAStripOpensItsBarWithItsItems() throws Exception {
        SidebarService service = startApp();
        swipe(strip("Apps"));
        SidebarView apps = barView("Apps");
        // The icon is checked as well as the text, since the left compound drawable (index 0) can
        // still be empty after the row is shown.
        stepUntil(() -> open(apps, "Chrome") && findText(apps, "Chrome").getCompoundDrawables()[0] != null);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, apps.getLayoutParams().width);
        // The service's activeBar must be the same model instance the opened view holds, not an
        // equal copy.
        assertSame(apps.getBar(), service.activeBar);
        TextView chrome = findText(apps, "Chrome");
        assertTrue(chrome.isShown());
        assertNotNull(chrome.getCompoundDrawables()[0]);

        long t = SystemClock.uptimeMillis();
        // A single down event at (300, 200) inside the now full-width window starts the close; no
        // up event is sent.
        apps.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        stepUntil(() -> apps.getLayoutParams().width == 1);
        assertEquals(1, apps.getLayoutParams().width);
    }

    @Test
    public void tappingAnAppStartsItAndClosesTheBar() throws Exception {
        startApp();
        SidebarView apps = slideOpen("Apps", "Chrome");
        findText(apps, "Chrome").performClick();
        // The click is only checked once the bar window has gone to GONE, and only then is the
        // started activity read.
        stepUntil(() -> apps.getVisibility() == View.GONE);
        Intent started = shadowOf(app).getNextStartedActivity();
        // The component is the one installApp registered for Chrome.
        assertEquals(new ComponentName("com.android.chrome", "com.android.chrome.Main"), started.getComponent());
        assertEquals(1, apps.getLayoutParams().width);
        assertEquals(View.GONE, apps.getVisibility());
    }

    @Test
    public void rightEdgeSlideAndDoubleTapOpenTheOtherPanels() throws Exception {
        startApp();
        SidebarView hybrid = slideOpen("Hybrid bar", "Brightness");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, hybrid.getLayoutParams().width);
        assertTrue(findText(hybrid, "Brightness").isShown());
        // Back is sent as a release (ACTION_UP) straight to the bar view.
        hybrid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        stepUntil(() -> hybrid.getLayoutParams().width == 1);
        assertEquals(1, hybrid.getLayoutParams().width);

        // Two taps whose event times are 100 ms apart, each 50 ms long, make up the double tap.
        tap(strip("App Drawer"), 0);
        tap(strip("App Drawer"), 100);
        SidebarView drawer = barView("App Drawer");
        stepUntil(() -> open(drawer, "Chrome"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, drawer.getLayoutParams().width);
        assertTrue(findText(drawer, "Chrome").isShown());
    }

    @Test
    public void onlyTheGestureChosenInTheSettingsOpensABar() throws Exception {
        startApp();
        AppPreferences.getInstance(app).setWayToOpenBar(BarModel.FLAG_LONG_PRESS); // long press only
        // The preference alone is not enough: the service reads it again only when this command
        // arrives.
        SidebarService.sendCommand(app, 4); // as SettingActivity sends on that change
        deliverStartedServices();
        GestureView strip = strip("Apps");
        SidebarView apps = barView("Apps");
        swipe(strip);
        tap(strip, 0);
        tap(strip, 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // time enough for a slide or a double tap to open it
        assertEquals(1, apps.getLayoutParams().width);
        long t = SystemClock.uptimeMillis();
        // A down with no move or up; stepping the clock lets the long-press delay run out.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 50, 0));
        stepUntil(() -> open(apps, "Chrome"));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, apps.getLayoutParams().width);
        assertTrue(findText(apps, "Chrome").isShown());
    }

    @Test
    public void sidebarCommandsHideShowAndReloadTheStrips() throws Exception {
        SidebarService service = startApp();
        SidebarService.sendCommand(app, 13);
        deliverStartedServices();
        // Each strip is checked, not only the first.
        for (GestureView v : strips()) assertEquals(View.GONE, v.getVisibility());
        SidebarService.sendCommand(app, 14);
        deliverStartedServices();
        for (GestureView v : strips()) assertEquals(View.VISIBLE, v.getVisibility());

        // the ongoing notification toggles them (cmd 6)
        PendingIntent toggle = shadowOf(service).getLastForegroundNotification().contentIntent;
        // The PendingIntent is queued as a service start, so nothing changes until
        // deliverStartedServices.
        toggle.send();
        deliverStartedServices();
        assertEquals(View.GONE, strip("Apps").getVisibility());
        // The toggle is also stored in preferences, not only applied to the windows.
        assertFalse(AppPreferences.getInstance(app).isShowSideBar());
        toggle.send();
        deliverStartedServices();
        assertEquals(View.VISIBLE, strip("Apps").getVisibility());

        // a bar hidden in the editor loses its strip on reload (cmd 3)
        GestureView oldApps = strip("Apps");
        BarModel hybrid = strip("Hybrid bar").getBar();
        hybrid.barState = 1;
        // Only the database changes here; the service sees the new state when command 3 arrives.
        SidebarDatabase.getInstance(app).updateBarState(hybrid);
        SidebarService.sendCommand(app, 3);
        deliverStartedServices();
        assertNull(strip("Hybrid bar"));
        assertNull(barView("Hybrid bar"));
        assertNotSame(oldApps, strip("Apps"));
        // The old strip must also be gone from the window manager, not just replaced in the
        // service's list.
        assertFalse(windows().contains(oldApps));
        assertEquals(View.VISIBLE, strip("Apps").getVisibility());
    }

    @Test
    public void barCommandsOpenAndRemoveOneBar() throws Exception {
        SidebarService service = startApp();
        // Opens the bar by its group id with no gesture; the bar then becomes the active one.
        SidebarService.sendBarUpdateById(app, strip("Apps").getBar().groupId);
        deliverStartedServices();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, barView("Apps").getLayoutParams().width);
        assertSame(barView("Apps").getBar(), service.activeBar);

        Bundle remove = new Bundle();
        // cmd 4 with an id acts on that one bar; the other strips stay.
        remove.putInt("cmd", 4);
        remove.putLong("id", strip("App Drawer").getBar().groupId);
        SidebarService.sendBarUpdate(app, remove);
        deliverStartedServices();
        assertNull(strip("App Drawer"));
        assertNull(barView("App Drawer"));
        assertNotNull(strip("Hybrid bar"));
    }

    @Test
    public void barsOverTheFreeLimitComeUpEmpty() throws Exception {
        startApp();
        ListBar extra = new ListBar();
        extra.title = "Extra";
        // Index 10 puts it after the three default bars.
        extra.index = 10;
        extra.items.add(new AppDetailsAction("com.android.chrome", "com.android.chrome.Main"));
        ArrayList<BarModel> added = new ArrayList<>();
        added.add(extra);
        // Stored with one Chrome item, which the reload drops, as the isEmpty check below shows.
        SidebarDatabase.getInstance(app).insertBars(added);
        SidebarService.sendCommand(app, 3);
        deliverStartedServices();

        // selected stays false on the default bars, whose items survive (Apps keeps its 1 item);
        // only the added bar is marked and shows the purchase request text instead of items.
        assertFalse(strip("Apps").getBar().selected);
        assertFalse(strip("Hybrid bar").getBar().selected);
        assertEquals(1, strip("Apps").getBar().items.size());
        assertTrue(strip("Extra").getBar().selected);
        assertTrue(strip("Extra").getBar().items.isEmpty());
        slideOpen("Extra", app.getString(R.string.bar_purchase_request));
        assertTrue(findText(barView("Extra"), app.getString(R.string.bar_purchase_request)).isShown());
    }

    @Test
    public void aStoredBarOfAnOlderListTypeKeepsItsTypeAndListsTheApps() throws Exception {
        startApp();
        SidebarDatabase db = SidebarDatabase.getInstance(app);
        BarModel apps = strip("Apps").getBar();
        db.deleteBar(apps.groupId);
        // Type 4 is created directly, and the old Apps bar's index is copied so the new bar takes
        // its place in the order.
        BarModel allApps = BarModel.createBar(app, 4);
        allApps.title = "Every app";
        allApps.index = apps.index;
        db.insertBar(allApps);
        SidebarService.sendCommand(app, 3);
        deliverStartedServices();

        // The reload keeps type 4 rather than turning the bar into another type.
        assertEquals(4, strip("Every app").getBar().barType);
        slideOpen("Every app", "Chrome");
        assertTrue(findText(barView("Every app"), "Chrome").isShown());
    }

    @Test
    public void aStoredLockScreenRowAsksForDeviceAdminThenLocks() throws Exception {
        startApp();
        ArrayList<SidebarAction> lock = new ArrayList<>();
        // Action 18 shows as the Lock screen row; it is added to the Apps bar's group, with -1L
        // passed as the last argument.
        lock.add(SidebarActionFactory.create(18));
        SidebarDatabase.getInstance(app).insertActions(lock, strip("Apps").getBar().groupId, -1L);
        SidebarService.sendCommand(app, 3);
        deliverStartedServices();

        findText(slideOpen("Apps", "Lock screen"), "Lock screen").performClick();
        // The first click, with no active admin, only starts HelperActivity; building it with
        // setup runs the lifecycle in which it asks for device admin.
        Intent helper = nextStarted(HelperActivity.class);
        Activity screen = Robolectric.buildActivity(HelperActivity.class, helper).setup().get();
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        ComponentName admin = ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(new ComponentName(app, ActionHandler.AdminReceiver.class), admin);

        // With the admin marked active, the second click locks the keyguard without going through
        // the helper.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        findText(slideOpen("Apps", "Lock screen"), "Lock screen").performClick();
        assertTrue(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void anExtensionPickedForTheHybridBarShowsWhatItPublishesAndOpensItsPage() throws Exception {
        startApp();
        long hybrid = strip("Hybrid bar").getBar().groupId;
        // The editor is opened on the Hybrid bar through the id extra.
        EditBarActivity editor = Robolectric.buildActivity(EditBarActivity.class,
                new Intent(app, EditBarActivity.class).putExtra("id", hybrid)).setup().get();
        ListView picker = extensionPicker(editor);
        assertEquals(View.GONE, picker.getVisibility()); // no extension installed: the empty view instead
        assertEquals(View.VISIBLE, ((View) picker.getParent()).findViewById(R.id.empty).getVisibility());
        ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("DialogSelectExtensionAction")).dismiss();

        installWeatherExtension();
        picker = extensionPicker(editor);
        // The first row is built straight from the adapter; the same view is checked and then
        // clicked.
        View listed = picker.getAdapter().getView(0, null, picker);
        assertEquals("Weather", ((TextView) listed.findViewById(R.id.label)).getText().toString());
        assertNotNull(((ImageView) listed.findViewById(R.id.icon)).getDrawable());
        picker.performItemClick(listed, 0, 0);
        editor.onBackPressed();
        // Back saves the pick; the stored action is read only once the editor is finishing.
        waitFor(editor::isFinishing);
        SidebarAction stored = SidebarDatabase.getInstance(app).getActionsByBar(hybrid).get(0);
        assertEquals(28, stored.getActionId());
        // The stored key is the extension's flattened component name.
        assertEquals(WEATHER.flattenToString(), stored.getKey());

        deliverStartedServices(); // the editor's reload of the bar
        SidebarView bar = slideOpen("Hybrid bar", "Sunny");
        assertTrue(findText(bar, "Light wind").isShown());
        // Two parents up from the title text is the row that holds the icon and takes the click.
        View row = (View) findText(bar, "Sunny").getParent().getParent();
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // The next onUpdateData publishes this title.
        WeatherExtension.title = "Rain";
        deliver(controller); // the bar, as it opened, asked the service to update its extensions
        stepUntil(() -> open(bar, "Rain"));

        row.performClick();
        // The click sends the intent that the extension published as its clickIntent.
        assertEquals(Uri.parse("weather://today"), shadowOf(app).getNextStartedActivity().getData());
        deliverStartedServices();
        // The click also closes the bar, back to 1 px, once the started commands are delivered.
        stepUntil(() -> bar.getLayoutParams().width == 1);
    }

    @Test
    public void aListBarRefreshesItsListWhenItsIconLoadEnds() throws Exception {
        startApp();
        SidebarView apps = slideOpen("Apps", "Chrome");
        // A one-element array so the anonymous observer can count into it.
        int[] changes = {0};
        ((ExpandableListView) apps.findViewById(R.id.expandable_list)).getExpandableListAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        changes[0]++;
                    }
                });
        // Closed first so that the swipe below is a fresh opening.
        apps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        stepUntil(() -> apps.getLayoutParams().width == 1);
        swipe(strip("Apps"));
        // the opening clears the search, which refreshes the list; the icon load it starts refreshes it again
        stepUntil(() -> open(apps, "Chrome") && changes[0] >= 2);
        assertTrue(changes[0] >= 2);
    }

    @Test
    public void aSwipeTheSystemCancelsSettlesTheBarBackUnopened() throws Exception {
        startApp();
        GestureView strip = strip("Apps");
        SidebarView apps = barView("Apps");
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 50, 0));
        for (int dx = 20; dx <= 200; dx += 30) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, 2 + dx, 50, 0));
        }
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, apps.getLayoutParams().width); // the bar follows the finger
        // CANCEL instead of UP, at the same 200 px the finger reached.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_CANCEL, 202, 50, 0));
        stepUntil(() -> apps.getLayoutParams().width == 1);
        assertEquals(1, apps.getLayoutParams().width);
        // The cancel must leave the bar able to open again.
        slideOpen("Apps", "Chrome"); // the next swipe opens it as usual
    }

    @Test
    public void stoppingTheServiceTakesItsHintOffTheScreen() throws Exception {
        startApp();
        SidebarService.sendCommand(app, 3); // the bars' reload after an edit; it shows the long-press hint on the first strip
        deliverStartedServices();
        assertTrue(windows().stream().anyMatch(v -> v instanceof HintView));
        controller.destroy();
        // Destroying the service removes every strip and the hint window.
        assertTrue(strips().isEmpty());
        assertTrue(windows().stream().noneMatch(v -> v instanceof HintView));
    }

    /**
     * A package apart from the app's own; used for the package install, the service intent filter
     * and the bind.
     */
    private static final ComponentName WEATHER = new ComponentName("com.example.weather", WeatherExtension.class.getName());

    /** A weather app's DashClock extension, world-readable, as such an app declares it. */
    public static class WeatherExtension extends DashClockExtension {
        /**
         * Static so the test can change what a running instance publishes; installWeatherExtension
         * resets it because it outlives each test.
         */
        static String title;

        @Override
        public String getPackageName() {
            return WEATHER.getPackageName();
        }

        @Override
        protected void onUpdateData(int reason) {
            // The expanded title comes from the static title, and the body and click intent are
            // the values the Hybrid bar test looks for.
            publishUpdate(new ExtensionData().visible(true).icon(android.R.drawable.ic_dialog_info).status("21°").expandedTitle(title)
                    .expandedBody("Light wind").clickIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("weather://today"))));
        }
    }

    /** Installs the weather app with its extension service and lets a bind reach that service. */
    private void installWeatherExtension() {
        // Reset on each install, since a change made by an earlier test would otherwise carry
        // over.
        WeatherExtension.title = "Sunny";
        ServiceInfo service = new ServiceInfo();
        service.packageName = WEATHER.getPackageName();
        service.name = WEATHER.getClassName();
        service.nonLocalizedLabel = "Weather";
        service.metaData = new Bundle();
        // The protocolVersion and worldReadable keys that a DashClock extension declares in its
        // service metadata.
        service.metaData.putInt("protocolVersion", 2);
        service.metaData.putBoolean("worldReadable", true);
        PackageInfo weatherApp = new PackageInfo();
        weatherApp.packageName = WEATHER.getPackageName();
        // One ApplicationInfo is shared by the package and its service.
        weatherApp.applicationInfo = service.applicationInfo = new ApplicationInfo();
        weatherApp.applicationInfo.packageName = WEATHER.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(weatherApp);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // Lets a query for DashClockExtension.ACTION_EXTENSION services find this component.
        shadowOf(app.getPackageManager()).addIntentFilterForService(WEATHER, new IntentFilter(DashClockExtension.ACTION_EXTENSION));
        WeatherExtension weather = Robolectric.buildService(WeatherExtension.class).create().get();
        // A bind to WEATHER gets the binder of this in-process instance, so the bar talks to the
        // real onUpdateData.
        shadowOf(app).setComponentNameAndServiceForBindService(WEATHER, weather.onBind(new Intent(DashClockExtension.ACTION_EXTENSION)));
    }

    /** Taps the editor's Extension entry; returns the picker's list once it is up. */
    private static ListView extensionPicker(EditBarActivity editor) throws Exception {
        // Tapping the Extension menu entry opens the picker dialog.
        shadowOf(editor).clickMenuItem(R.id.add_extension);
        // Null until the dialog fragment exists and has a view, which waitFor polls for.
        Callable<View> picker = () -> {
            Fragment f = editor.getSupportFragmentManager().findFragmentByTag("DialogSelectExtensionAction");
            return f == null ? null : f.getView();
        };
        waitFor(() -> picker.call() != null);
        return (ListView) picker.call().findViewById(R.id.list_action);
    }

    /** Hands the started intents to the service, then steps at least 6 rounds until each strip holds its loaded bar. */
    private void deliverStartedServices() throws Exception {
        deliver(controller);
        int[] rounds = {0};
        // The counter forces at least six 100 ms rounds even when barsLoaded is already true:
        // rounds 1 to 5 fail on the count, and from round 6 only barsLoaded decides.
        stepUntil(() -> ++rounds[0] > 5 && barsLoaded());
    }

    private void tap(View strip, long at) {
        // The offset moves both events, so tap(strip, 100) happens 100 ms after tap(strip, 0);
        // down and up are 50 ms apart at x 4.
        long t = SystemClock.uptimeMillis() + at;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 4, 50, 0));
    }

    /** Steps the main looper's clock 100 ms a round (its delayed posts: slides, double taps) until the condition holds. */
    private static void stepUntil(Callable<Boolean> condition) throws Exception {
        // Each check first idles 100 ms, so the condition is never read before at least one step.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // A new list, so windows added or removed later do not change what the caller is
        // iterating.
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
    }

    private GestureView strip(String title) {
        for (GestureView v : strips()) {
            // Returns null when no strip has the title, which the removal tests rely on.
            if (v.getBar().getTitle(app).equals(title)) return v;
        }
        return null;
    }

    private SidebarView barView(String title) {
        // Searches every window, not only strips, and returns null when none matches.
        for (View v : windows()) {
            if (v instanceof SidebarView && ((SidebarView) v).getBar().getTitle(app).equals(title)) return (SidebarView) v;
        }
        return null;
    }

    private static TextView findText(View v, String text) {
        // contentEquals because getText returns a CharSequence; the search is depth-first and
        // returns the first match in child order.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** True once the bar is open across the screen and shows the text. */
    private static boolean open(SidebarView bar, String text) {
        // A null bar gives false, since barView returns null until the bar's window exists.
        return bar != null && bar.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT
                && findText(bar, text) != null && findText(bar, text).isShown();
    }

    /** Slides the titled bar's strip open and steps until the bar shows the text; returns the bar. */
    private SidebarView slideOpen(String title, String text) throws Exception {
        swipe(strip(title));
        stepUntil(() -> open(barView(title), text));
        return barView(title);
    }

    /** A finger slides 200 px from the strip's screen edge inwards; a second passes on the main looper's clock. */
    private void swipe(GestureView strip) {
        // Orientation 0 slides right from the left edge, any other value slides left from the
        // strip's right edge.
        int dir = strip.getBar().orientation == 0 ? 1 : -1;
        long t = SystemClock.uptimeMillis();
        // Starts 2 px in from the edge the strip sits on.
        int x0 = dir > 0 ? 2 : strip.getWidth() - 2;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 50, 0));
        // Seven moves at dx 20, 50, 80, 110, 140, 170 and 200, each with event time t + dx.
        for (int dx = 20; dx <= 200; dx += 30) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x0 + dir * dx, 50, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x0 + dir * 200, 50, 0));
        // A second on the main looper lets the opening animation and its delayed posts run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
