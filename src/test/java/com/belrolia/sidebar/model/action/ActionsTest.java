/*
 * Exercises actions built by SidebarActionFactory through Robolectric and checks the framework
 * state each click changes. That state includes Wi-Fi, Bluetooth, settings, the ringer mode, sync
 * requests, toasts, started activities and services, and windows. Rows is a content provider keyed
 * by authority and first path segment; tests fill it with put before an action queries it, and
 * @Before empties it. Exclusive actions are shown as real bar rows: row attaches the view to an
 * activity, and show repeats layout until a background load has put a tagged item on screen. find
 * then locates the view to click.
 */
package com.belrolia.sidebar.model.action;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.adapter.SidebarAdapter;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.SidebarActionFactoryTest;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.ui.BillingActivity;
import com.belrolia.sidebar.ui.ConfirmationDialogActivity;
import com.belrolia.sidebar.view.SidebarView;
import com.belrolia.sidebar.view.sidelauncher.LongPressLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps on the actions SidebarActionFactory creates, checked through the framework state they change.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {
    /**
     * Robolectric's application for the running test; every shadow and provider below acts on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Content provider holding rows per "authority/first-path-segment", as the system providers would. */
    public static class Rows extends ContentProvider {
        /**
         * Static, so data survives across tests unless cleared; keys look like "call_log/calls" or
         * just "sms".
         */
        static final Map<String, List<Map<String, Object>>> DATA = new HashMap<>();

        public static void clear() {
            DATA.clear();
        }

        /**
         * pairs alternate column name and value; an odd count throws on the missing value. Each
         * call registers this class as the provider for the key's authority (the part before the
         * first "/").
         */
        public static void put(String key, Object... pairs) {
            Map<String, Object> row = new HashMap<>();
            for (int i = 0; i < pairs.length; i += 2) row.put((String) pairs[i], pairs[i + 1]);
            if (!DATA.containsKey(key)) DATA.put(key, new ArrayList<Map<String, Object>>());
            DATA.get(key).add(row);
            Robolectric.setupContentProvider(Rows.class, key.split("/")[0]);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            List<String> path = uri.getPathSegments();
            List<Map<String, Object>> rows = DATA.get(uri.getAuthority() + (path.isEmpty() ? "" : "/" + path.get(0)));
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; rows != null && i < rows.size(); i++) {
                Object[] values = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) values[c] = rows.get(i).get(projection[c]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * The remaining provider operations store nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void emptyProviders() {
        // Clears rows left by an earlier test, since the map is static.
        Rows.clear();
    }

    private SidebarAction create(int id, String tag) {
        return SidebarActionFactory.createWithTag(id, tag);
    }

    private Intent tap(int id, String tag) {
        // Returns the next started intent Robolectric recorded after the click, or null if the
        // action started no activity.
        create(id, tag).onClick(app);
        return shadowOf(app).getNextStartedActivity();
    }

    /** The view an exclusive action draws in a big bar, on screen. */
    private ViewGroup row(SidebarAction action) {
        BarModel big = BarModel.createBar(app, 6);
        big.items.add(action);
        // Uses the bar view the service would build, so the adapter sees real bar context.
        SidebarView bar = SidebarActionFactoryTest.barView(big);
        ViewGroup root = (ViewGroup) new SidebarAdapter(bar, big).getView(0, null, new ListView(app));
        // Sets the row as an activity's content so it is attached to a window when clicked or
        // touched.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(root);
        return root;
    }

    /** As row, laid out once its background load (if any) has delivered items. */
    private ViewGroup show(SidebarAction action) throws Exception {
        ViewGroup root = row(action);
        // Each round runs posted main-looper work and lays the row out again, until a visible
        // action-tagged view appears.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The width is fixed at 1000 and the height may grow up to 300.
            root.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1000, root.getMeasuredHeight());
            return find(root, null) != null;
        });
        return root;
    }

    /** The first view under root carrying an action in its tag (text, when given, must match). */
    private static View find(View v, String text) {
        // Checks the view itself before its children. It matches when its tag is an action, it is
        // visible, and either no text is asked for or the view or one of its direct TextView
        // children shows that text. Children of a non-matching view are searched even if that view
        // is hidden.
        if (v.getTag() instanceof SidebarAction && v.getVisibility() == View.VISIBLE
                && (text == null || (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
                || (v instanceof ViewGroup && findText((ViewGroup) v, text)))) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean findText(ViewGroup g, String text) {
        // Looks only at direct children, not deeper descendants.
        for (int i = 0; i < g.getChildCount(); i++)
            if (g.getChildAt(i) instanceof TextView && text.contentEquals(((TextView) g.getChildAt(i)).getText())) return true;
        return false;
    }

    @Test
    public void togglesChangeTheDeviceState() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each toggle starts from a known state so its flip is visible: Wi-Fi off becomes on here.
        wifi.setWifiEnabled(false);
        create(2, null).onClick(app);
        assertTrue(wifi.isWifiEnabled());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        create(3, null).onClick(app);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Rotation lock 0 must become 1 after the tap on id 6.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        create(6, null).onClick(app);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Normal ringer mode must become vibrate after id 14.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        create(14, null).onClick(app);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // One account and a syncable adapter for it, so id 12 makes exactly one sync request.
        Account account = new Account("me@example.com", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[]{new SyncAdapterType("com.example.notes", "com.example", true, true)});
        create(12, null).onClick(app);
        assertEquals(1, ShadowContentResolver.getStatus(account, "com.example.notes").syncRequests);

        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.example.other", 1, null);
        // One other running process. Only the text before the first comma of the formatted kill
        // message is compared, with a count of 1.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other));
        create(27, null).onClick(app);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.kill_app, 1, "").split(",")[0]));

        // The brightness slider in a bar writes the manual level, offset by 10.
        ViewGroup slider = row(create(8, null));
        ((SeekBar) slider.findViewById(R.id.control_brightness)).setProgress(118);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));

        // A tap on Wi-Fi inside the settings collection toggles it like the bar item.
        ViewGroup collection = show(create(23, null));
        // Wi-Fi was switched on above, so this tap must turn it off again.
        find(collection, app.getString(R.string.wifi)).performClick();
        assertTrue(!wifi.isWifiEnabled());
    }

    @Test
    public void screenActionsStartTheirActivity() throws Exception {
        // The latest call supplies id 13's label and dial number, and the contacts data row gives
        // a primary number.
        Rows.put("call_log/calls", CallLog.Calls.NUMBER, "5550100", CallLog.Calls.DATE, 1000L);
        Rows.put("com.android.contacts/data", Phone.NUMBER, "5550199", Phone.IS_PRIMARY, 1);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, tap(5, null).getAction());
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, tap(10, null).getAction());
        assertEquals(Settings.ACTION_WIFI_SETTINGS, tap(11, null).getAction());
        assertEquals("5550100", create(13, null).getLabel(app));
        assertEquals(Uri.parse("tel:5550100"), tap(13, null).getData());
        // The tag carries 5550100, yet the call must go to 5550199, the primary number from the
        // contacts row.
        Intent call = tap(9, "7@5550100");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550199"), call.getData());
        assertEquals(Uri.parse("http://example.com/"), tap(15, "42@http://example.com/").getData());
        assertEquals(BillingActivity.class.getName(), tap(30, null).getComponent().getClassName());
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, tap(37, null).getAction());
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"),
                tap(88888, "com.example.app@com.example.app.Main").getComponent());
        // A shortcut stored with a null bitmap; tapping id 100 with "@@" and its row id must start
        // the stored intent.
        Intent stored = new Intent("com.example.OPEN").setPackage("com.example.app");
        long shortcut = SidebarDatabase.getInstance(app).insertShortcut("Notes", null, stored);
        assertEquals("com.example.OPEN", tap(100, "@@" + shortcut).getAction());

        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        // Registering the desk clock activity lets ids 20 and 21 resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        assertEquals(clock, tap(20, null).getComponent());
        assertEquals(clock, tap(21, null).getComponent());
    }

    @Test
    public void rootActionsWithoutRoot() {
        create(1, null).onClick(app);
        // Without root, id 1 only shows a toast and starts nothing.
        assertEquals(app.getString(R.string.root_requires), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Without telephony no root is asked for; the hidden switch changes nothing here, so the
        // phone's settings screen opens after 150 ms.
        create(4, null).onClick(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("com.android.phone.Settings", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Ids and their confirmation texts are paired by index.
        int[] ids = {16, 19, 32, 33};
        int[] messages = {R.string.confirmation_power, R.string.confirmation_reset, R.string.confirmation_boot_Loader,
                R.string.confirmation_recovery};
        for (int i = 0; i < ids.length; i++) {
            Intent confirm = tap(ids[i], null);
            assertEquals(ConfirmationDialogActivity.class.getName(), confirm.getComponent().getClassName());
            // The confirmation screen gets the original action id in "extra_action_recent".
            assertEquals(ids[i], confirm.getIntExtra("extra_action_recent", -1));
            ConfirmationDialogActivity screen = Robolectric.buildActivity(ConfirmationDialogActivity.class, confirm).setup().get();
            assertEquals(app.getString(messages[i]), ((TextView) screen.findViewById(R.id.message_confrimation)).getText().toString());
            while (shadowOf(app).getNextStartedService() != null) ;
            screen.findViewById(R.id.button_ok).performClick();
            // No su on this machine: OK only closes the screen.
            assertTrue(screen.isFinishing());
            assertNull(shadowOf(app).getNextStartedService());
        }
    }

    @Test
    public void builtinPagersShowProviderRowsAndOpenThem() throws Exception {
        long now = System.currentTimeMillis();
        // Rows dated before or after now (a minute and two minutes back, an hour ahead) give each
        // pager an item to list. The phone lookup row supplies the name shown for the calling
        // number.
        Rows.put("call_log/calls", CallLog.Calls.NUMBER, "5550100", CallLog.Calls.DATE, now - 60000);
        Rows.put("com.android.contacts/phone_lookup", PhoneLookup.DISPLAY_NAME, "Ann", PhoneLookup._ID, 7L);
        Rows.put("sms", "_id", 11L, "thread_id", 3L, "address", "5550100", "date", now - 120000, "body", "See you");
        Rows.put("com.android.calendar/events", CalendarContract.Events._ID, 21L, CalendarContract.Events.TITLE, "Dentist",
                CalendarContract.Events.DESCRIPTION, "", CalendarContract.Events.DTSTART, now + 3600000);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        // A recent task whose base intent names the registered notes activity, for the recents
        // pager (id 26).
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.baseIntent = new Intent().setClassName("com.example.notes", "com.example.notes.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(task));

        // Clicking the looked-up name must dial the logged number.
        find(show(create(24, null)), "Ann").performClick();
        assertEquals(Uri.parse("tel:5550100"), shadowOf(app).getNextStartedActivity().getData());
        find(show(create(25, null)), "See you").performClick();
        // The message row's thread_id 3 picks the conversation opened.
        assertEquals(Uri.parse("content://mms-sms/conversations/3"), shadowOf(app).getNextStartedActivity().getData());
        find(show(create(29, null)), "Dentist").performClick();
        assertEquals(Uri.parse("content://com.android.calendar/events/21"), shadowOf(app).getNextStartedActivity().getData());
        // The recents item is found by its tag alone, since no text is given.
        find(show(create(26, null)), null).performClick();
        assertEquals("com.example.notes.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetRowSurvivesATapWithNoRunningTask() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.mail", "com.example.mail.Widget");
        // The widget provider gets minimum sizes and is bound to id 5, which is the tag given to
        // action 22.
        info.minWidth = info.minHeight = 100;
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(5, info.provider);
        ViewGroup widget = row(create(22, "5"));
        assertTrue(widget instanceof LongPressLayout);

        // No running task is known: the tap still ends cleanly, and the close check runs 300 ms later.
        long down = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point make a tap on the long-press layout.
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Runs the check that fires 300 ms later; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void closingTheBarRemovesTheBrightnessOverlay() {
        SidebarAction brightness = create(8, null);
        ViewGroup slider = row(brightness);
        // Window count before the slider is moved; moving it must add exactly one window.
        int windows = windowCount();
        ((SeekBar) slider.findViewById(R.id.control_brightness)).setProgress(118);
        assertEquals(windows + 1, windowCount());
        // The bar's panel finishes every shown action with onDone when it closes.
        ((ActionCallback) brightness).onDone();
        assertEquals(windows, windowCount());
    }

    @Test
    public void clockLongPressStartsTheClockOnce() {
        ComponentName clock = new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(clock);
        for (int id : new int[] {20, 21}) {
            BarModel big = BarModel.createBar(app, 6);
            big.items.add(create(id, null));
            View face = new SidebarAdapter(SidebarActionFactoryTest.barView(big), big).getView(0, null, new ListView(app));
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(face);
            // Starts left over from building the row are cleared, so the queue holds only what the
            // press starts.
            shadowOf(app).clearNextStartedActivities();
            long down = SystemClock.uptimeMillis();
            face.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // Holding past the long-press timeout lets the long press fire before the release.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
            face.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("clock " + id, clock, shadowOf(app).getNextStartedActivity().getComponent());
            // No second start: the long press and the release together start the clock only once.
            assertNull("clock " + id, shadowOf(app).getNextStartedActivity());
        }
    }

    private int windowCount() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Counts the views Robolectric's window manager currently holds as added windows.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
    }
}
