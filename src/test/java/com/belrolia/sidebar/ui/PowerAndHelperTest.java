/*
 * Robolectric tests that trigger bar items through SidebarActionFactory and check the activities
 * and service work that follow. tapItem creates an item by id, clicks it with the application
 * context and returns the next started activity. startControlService and the package test hand
 * intents to one ControlService and then poll with waitFor, because its worker runs after
 * startCommand returns. The other tests build HelperActivity, BrightnessSettingActivity and
 * SearchLight from the started intents and check keyguard, device admin, system settings and torch
 * state through Robolectric shadows.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.SeekBar;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.model.action.AppDetailsAction;
import com.belrolia.sidebar.model.action.ui.ActionHandler;
import com.belrolia.sidebar.model.action.ui.BrightnessSettingActivity;
import com.belrolia.sidebar.model.action.ui.SearchLight;
import com.belrolia.sidebar.service.ControlService;
import com.belrolia.sidebar.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * ControlService, the helper screen after the keyguard, its screen-lock
 * branch, and the brightness and torch screens, each opened as its bar item opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerAndHelperTest {
    private Application app;

    @Before
    public void fresh() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** Taps the bar item with this id and returns the screen it starts. */
    private Intent tapItem(int actionId) {
        // The click uses the application context, so the started intent is read from the
        // application's queue.
        SidebarActionFactory.create(actionId).onClick(app);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Hands the commands to one ControlService, whose worker runs them in turn. */
    private void startControlService(String... commands) {
        ServiceController<ControlService> service = Robolectric.buildService(ControlService.class).create();
        for (int i = 0; i < commands.length; i++) {
            // Each command becomes an action suffix, and start ids count from 1 in the order the
            // commands were given.
            service.withIntent(new Intent(app, ControlService.class).setAction("action.com.belrolia.sidebar." + commands[i]))
                    .startCommand(0, i + 1);
        }
    }

    @Test
    public void controlServiceSaysNotRootedForEachRebootCommand() throws Exception {
        // Four commands; the test expects one not-rooted toast for each.
        startControlService("POWEROFF", "REBOOT", "ACTION_BOOTLOADER", "ACTION_RECOVERY");
        // Polls because the worker shows the toasts after startCommand has returned.
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.alert_not_rooted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Hands the system's package broadcast to the receivers the manifest declares for it, as the
     * system does (Robolectric registers those by action alone, so an intent with data misses them).
     */
    private void packageBroadcast(String action, String pkg) throws Exception {
        // A package: URI as the system sends it; this data is why Robolectric's own dispatch
        // misses these receivers.
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, intent);
    }

    @Test
    public void packageEventsReachControlServiceWhichUpdatesTheBars() throws Exception {
        AppPreferences.getInstance(app).setEnabled(true);
        final SidebarDatabase db = SidebarDatabase.getInstance(app);
        // Bar 7 only serves as the owner of the three inserted actions.
        final long bar = 7;
        db.insertAction(new AppDetailsAction("com.kept", "com.kept.Main"), bar);
        db.insertAction(new AppDetailsAction("com.gone", "com.gone.Main"), bar);
        db.insertAction(new AppDetailsAction("com.gone.too", "com.gone.too.Main"), bar);
        PackageInfo added = new PackageInfo();
        added.packageName = "com.added";
        // com.added is installed, so its ADDED broadcast names a package the package manager
        // knows.
        shadowOf(app.getPackageManager()).installPackage(added);

        // The system's broadcasts after one install and two uninstalls.
        while (shadowOf(app).getNextStartedService() != null) ;
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.added");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone");
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.gone.too");
        ArrayList<Intent> toControl = new ArrayList<Intent>();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) toControl.add(started);
        // One started service per broadcast.
        assertEquals(3, toControl.size());
        ServiceController<ControlService> service = Robolectric.buildService(ControlService.class).create();
        // The receivers' intents are replayed into a ControlService, because Robolectric does not
        // run a service just because it was started.
        for (int i = 0; i < toControl.size(); i++) service.withIntent(toControl.get(i)).startCommand(0, i + 1);
        // Waits until the actions of both removed packages are gone and only com.kept is left.
        waitFor(() -> db.getActionsByBar(bar).size() == 1);
        // The key joins package and activity with @.
        assertEquals("com.kept@com.kept.Main", db.getActionsByBar(bar).get(0).getKey());
        // Each change is told to the side bar.
        ArrayList<String> events = new ArrayList<String>();
        waitFor(() -> {
            Intent sent;
            while ((sent = shadowOf(app).getNextStartedService()) != null) {
                // Only command 12 messages are kept, recorded as package name and added flag;
                // other started intents are dropped.
                if (sent.getIntExtra("cmd", 0) == 12) events.add(sent.getStringExtra("epkg") + " " + sent.getBooleanExtra("eiadded", false));
            }
            return events.size() == 3;
        });
        // The events arrive in the order of the broadcasts.
        assertEquals("[com.added true, com.gone false, com.gone.too false]", events.toString());
    }

    @Test
    public void helperRunsTheItemsActionOnceTheUserUnlocks() {
        KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard count as locked, so tapping item 8 goes through
        // the helper instead of opening its screen.
        shadowOf(km).setinRestrictedInputMode(true);
        Intent helper = tapItem(8);
        assertEquals(HelperActivity.class.getName(), helper.getComponent().getClassName());
        // The helper receives the item's id in this extra.
        assertEquals(8, helper.getIntExtra("id_action_recent", -1));

        Activity activity = Robolectric.buildActivity(HelperActivity.class, helper).setup().get();
        // While the keyguard is locked the helper starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(km).setinRestrictedInputMode(false);
        // The unlock broadcast, once the looper idles, makes the helper open the item's screen and
        // finish.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrightnessSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helperLockBranchAsksForDeviceAdminWhenNotActive() {
        // Id 18 with extra_action_recent false selects the screen-lock branch.
        Intent lock = new Intent(app, HelperActivity.class).putExtra("id_action_recent", 18)
                .putExtra("extra_action_recent", false);
        Activity activity = Robolectric.buildActivity(HelperActivity.class, lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the activity's shadow, because the helper itself starts the request.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
        // The request names the app's own admin receiver.
        assertEquals(new ComponentName(app, ActionHandler.AdminReceiver.class),
                ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brightnessSliderSetsScreenBrightness() {
        Intent open = tapItem(8);
        assertEquals(BrightnessSettingActivity.class.getName(), open.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(BrightnessSettingActivity.class, open).setup().get();
        ((SeekBar) screen.findViewById(R.id.seekbar)).setProgress(90);
        assertEquals(100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void torchScreenTurnsTheFlashOnAndOff() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 has no flash and camera 1 has one, so the torch has to pick camera 1 rather
        // than the first camera.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", flash);

        Intent open = tapItem(17);
        assertEquals(SearchLight.class.getName(), open.getComponent().getClassName());
        ActivityController<SearchLight> screen = Robolectric.buildActivity(SearchLight.class, open).setup();
        // Opening the screen turns the torch on, each toggle click flips it, and destroying the
        // screen turns it off.
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        screen.get().findViewById(R.id.toggle_torch).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
        screen.get().findViewById(R.id.toggle_torch).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("1"));
        screen.destroy();
        assertFalse(shadowOf(cameras).getTorchMode("1"));
    }
}
