/*
 * Robolectric tests of the About screen, its "our apps" page and the crash-report screen, checked
 * through the intents each one starts. aboutFromMainScreen opens About the way the main screen
 * does and returns it unstarted. That lets ourAppsPage seed a cached app list and its expiry
 * before the activity's setup reads them. The test then turns the pager to the second page.
 * Intents are read from the shadow application's queue of started activities, and it is cleared
 * where earlier starts could satisfy an assertion.
 */
package com.mivavan.about;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.ui.MainActivity;
import com.belrolia.sidebar.ui.SettingActivity;
import com.mivavan.about.ourapps.AboutFragment;
import com.mivavan.exception.ExceptionActivity;
import com.mivavan.exception.ExceptionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

import static com.belrolia.sidebar.TestSupport.idle;
import static com.belrolia.sidebar.TestSupport.nextStarted;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private Application app;

    @Before
    public void fresh() throws Exception {
        // Runs before every test so that each test starts from the same shared state.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens About as the main screen's row 5 does. */
    private ActivityController<About> aboutFromMainScreen() {
        // setup() takes MainActivity through create, start and resume, so its list exists before
        // the click on position 5 with id 5.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_control)).performItemClick(null, 5, 5);
        // About is then built from the intent the main screen actually started, so it carries that
        // screen's extras.
        Intent about = nextStarted(About.class);
        assertTrue(about.getBooleanExtra("ex_ad", false)); // a new user is on the free version
        // Left unstarted so callers can write preferences before About's onCreate reads them.
        return Robolectric.buildActivity(About.class, about);
    }

    /** Opens About on its "our apps" page with this app list cached and not yet expired. */
    private About ourAppsPage(ActivityController<About> controller, String json) {
        // Activity.getPreferences writes the activity's own private file, so the seed lands where
        // this activity will look for the cached list.
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("OUR_APP_DATA_KEY", json).commit();
        // 3600000 ms puts the expiry one hour after now, so the cache counts as still valid.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("EXP_TIME_KEY", System.currentTimeMillis() + 3600000).commit();
        About a = controller.setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Lets work posted to the main looper run, so the page's list is filled before callers
        // inspect it.
        idle();
        return a;
    }

    @Test
    public void aWebDialogOpenWhenTheScreenRotatesComesBackWithItsPage() {
        ActivityController<About> controller = aboutFromMainScreen().setup();
        AboutFragment.showUrlDialog(controller.get(), "file:///android_asset/about.html");
        idle();
        // recreate() destroys the activity and builds a new one, so the dialog is looked up in the
        // new instance's fragment manager by its "dialog" tag.
        controller.recreate();
        idle();
        android.app.DialogFragment dialog = (android.app.DialogFragment) controller.get().getFragmentManager().findFragmentByTag("dialog");
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("file:///android_asset/about.html",
                shadowOf((android.webkit.WebView) dialog.getDialog().findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aboutPageOpensFromMainAndSettingsAndItsLinkStarts() {
        About a = aboutFromMainScreen().setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(a.getString(R.string.about_us), pager.getAdapter().getPageTitle(0));
        assertEquals(a.getString(R.string.recommned_apps), pager.getAdapter().getPageTitle(1));

        a.findViewById(R.id.action_website).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(a.getString(R.string.website_url), web.getDataString());

        // The author preference's listener is invoked directly rather than through a list click.
        PreferenceActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Preference author = settings.findPreference(a.getString(R.string.key_author));
        author.getOnPreferenceClickListener().onPreferenceClick(author);
        assertNotNull(nextStarted(About.class));
    }

    @Test
    public void ourAppsPageListsTheCachedAppsButNotThisOne() {
        ActivityController<About> controller = aboutFromMainScreen();
        // Row template whose pkg and title are filled by String.format; the three url fields are
        // empty.
        String row = "{\"pkg\":\"%s\",\"title\":\"%s\",\"desc\":\"d\",\"iurl\":\"\",\"ocurl\":\"\",\"burl\":\"\"}";
        // The middle app is this app's own package, so the expected titles leave out "Us"; a set
        // makes the check ignore row order.
        String json = "{\"rescode\":\"0\",\"msg\":\"\",\"data\":{\"expiration_time\":3600000,\"apps\":["
                + String.format(row, "org.example.notes", "Notes") + ","
                + String.format(row, app.getPackageName(), "Us") + ","
                + String.format(row, "org.example.clock", "Clock") + "]}}";
        About a = ourAppsPage(controller, json);

        ListView list = (ListView) a.findViewById(R.id.lv_ourapps);
        Set<String> titles = new HashSet<String>();
        // getView with a null convertView inflates each row fresh, so every title is read from its
        // own row.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(new HashSet<String>(java.util.Arrays.asList("Notes", "Clock")), titles);

        // A tap on an app that is not installed opens its store listing.
        shadowOf(app).clearNextStartedActivities();
        // Only the "org.example." prefix is checked, so the assertion holds whichever listed app
        // lands at position 0.
        list.performItemClick(null, 0, 0);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id=org.example."));
    }

    @Test
    public void tappingTheBannerOfAnInstalledAppWithoutLauncherStartsNothing() {
        // Registered with the shadow package manager without any activities, so it counts as
        // installed but has nothing to launch.
        PackageInfo keyboard = new PackageInfo(); // installed, as a keyboard is, without a launcher activity
        keyboard.packageName = "org.example.keyboard";
        keyboard.applicationInfo = new ApplicationInfo();
        keyboard.applicationInfo.packageName = keyboard.packageName;
        shadowOf(app.getPackageManager()).installPackage(keyboard);
        ActivityController<About> controller = aboutFromMainScreen();
        // the banner's image url points at this machine, where nothing answers
        String json = "{\"rescode\":\"0\",\"msg\":\"\",\"data\":{\"expiration_time\":3600000,\"apps\":[{\"pkg\":\"org.example.keyboard\","
                + "\"title\":\"Keyboard\",\"desc\":\"Type faster\",\"iurl\":\"\",\"ocurl\":\"\",\"burl\":\"http://127.0.0.1:9/keyboard.png\"}]}}";
        About a = ourAppsPage(controller, json);
        // The banner's text view shows the app's desc, not its title.
        assertEquals("Type faster", ((TextView) a.findViewById(R.id.text_title)).getText().toString());

        shadowOf(app).clearNextStartedActivities();
        a.findViewById(R.id.img_banner).performClick();
        // A null here means the banner tap started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void crashScreenMailsTheReport() {
        // The app installs the handler at its start; this one does not end the test's process.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionHandler);
        // uncaughtException is called directly on the test thread; it is expected to queue
        // ExceptionActivity.
        new ExceptionHandler(app, false).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = nextStarted(ExceptionActivity.class);
        assertNotNull(crash);
        // Built from the queued intent so that the screen receives the report it carries.
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, crash).setup().get();

        screen.findViewById(R.id.btn_report).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(screen.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject joins app_name with version 1.0 and adds the exception's simple class name;
        // the message "boom" appears only in the body.
        assertEquals("[" + screen.getString(R.string.app_name) + " 1.0] Report - IllegalStateException", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("boom"));
        // Sending the report also finishes the crash screen.
        assertTrue(screen.isFinishing());
    }
}
