package com.belrolia.sidebar;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.BluetoothToggleAction;
import com.belrolia.sidebar.model.action.WifiAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.MainActivity;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.view.GestureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** Setup and looper helpers shared by the Robolectric tests; all act on the test's application. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Drops the database, preference and extension singletons, which outlive a test's application. */
    public static void resetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] { SidebarDatabase.class, AppPreferences.class, ExtensionManager.class }) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Drops the singletons, switches the app on and returns the fresh database. */
    public static SidebarDatabase enabledDatabase() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance(app).setEnabled(true);
        return SidebarDatabase.getInstance(app);
    }

    /** Installs package pkg with the label and a launcher activity pkg + ".Main", as on a phone. */
    /** Stores a "Work" folder holding the Wi-Fi and Bluetooth toggles in the bar, as the editor does. */
    public static FolderAction insertWorkFolder(SidebarDatabase db, long barId) {
        FolderAction folder = new FolderAction(0);
        folder.setFolderName("Work");
        folder.addItem(new WifiAction());
        folder.addItem(new BluetoothToggleAction());
        java.util.ArrayList<SidebarAction> added = new java.util.ArrayList<SidebarAction>();
        added.add(folder);
        db.insertActions(added, barId, -1L);
        return folder;
    }

    public static void installApp(String pkg, String label) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, then sleeps 20 ms so background threads can go on. */
    public static void settle() throws InterruptedException {
        idle();
        Thread.sleep(20);
    }

    /** Settles until the condition holds; fails after 30 s, time enough for a loaded machine's background threads. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); settle()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }

    /** A new user's first start of MainActivity; waits until the default bars enable the app. */
    public static MainActivity launchFirstRun() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppPreferences.getInstance(RuntimeEnvironment.getApplication()).isEnabled());
        return main;
    }

    /** Hands the intents the app sent to SidebarService on to the running service, then settles 10 rounds. */
    public static void deliver(ServiceController<SidebarService> service) throws InterruptedException {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && SidebarService.class.getName().equals(i.getComponent().getClassName())) service.withIntent(i).startCommand(0, 1);
        }
        for (int k = 0; k < 10; k++) settle();
    }

    /** The next started activity of this class, skipping others; null if none. */
    public static Intent nextStarted(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** Next intent a screen sent to the side-bar service with this action, skipping others; null if none. */
    public static Intent nextServiceIntent(String action) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            if (action.equals(i.getAction())) return i;
        return null;
    }

    /** Forgets the services and activities started so far. */
    public static void clearStarted() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedService() != null) ;
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /** The gesture strips SidebarService has put up as windows, one a bar. */
    public static java.util.List<GestureView> strips() {
        android.view.WindowManager wm = (android.view.WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        java.util.List<GestureView> strips = new java.util.ArrayList<>();
        for (android.view.View v : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            if (v instanceof GestureView) strips.add((GestureView) v);
        }
        return strips;
    }

    /** True once SidebarService has put a strip window up for a bar and each strip holds its loaded bar. */
    public static boolean barsLoaded() {
        java.util.List<GestureView> strips = strips();
        for (GestureView strip : strips) {
            if (strip.getChildCount() == 0) return false;
        }
        return !strips.isEmpty();
    }
}
