/*
 * Drives the folder, folder-contents, divider, shortcut and widget editors and the app-drawer add
 * screen under Robolectric, starting each screen from the intent its caller really started. Every
 * test shares one setup: fresh singletons, two installed apps, a completed first run, and the id
 * of the bar whose type is 12. The helpers stand in for the system in between. They build the
 * started activity, feed user input, and use deliver to hand the finished screen's result code and
 * intent back to the caller. Results are then checked in SidebarDatabase and in the bar view
 * served by a lazily created SidebarService, which stays shared for the rest of the test.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.app.Application;
import android.appwidget.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.*;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SidebarView;
import com.belrolia.sidebar.view.sidelauncher.RealGridView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

import com.belrolia.sidebar.TestSupport;
import static com.belrolia.sidebar.TestSupport.installApp;
import static com.belrolia.sidebar.TestSupport.launchFirstRun;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Folder, folder contents, divider, shortcut and widget screens, and adding to the app-drawer bar: each started as its caller starts it, ending in the database and the side bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FolderEditorsTest.StartedTethering.class)
public class FolderEditorsTest {
    /** Robolectric has no tethering service: TetheringManager would wait 60 s per call for it. Here it has started and reports nothing. */
    @Implements(className = "android.net.TetheringManager$TetheringCallbackInternal", isInAndroidSdk = false)
    public static class StartedTethering {
        /**
         * Returns at once, so every TetheringManager call made while the app starts finds the
         * callback already started.
         */
        @Implementation
        protected void waitForStarted() {
        }
    }

    /**
     * The application from RuntimeEnvironment, set anew in each setup and used for every database
     * lookup and string.
     */
    private Application app;
    /**
     * Group id of the bar with type 12, found in setup; it stays 0 if the first run made no such
     * bar.
     */
    private long appsBar;
    /**
     * Started by the first barView call and reused by later calls in the same test, so the side
     * bar is created and bound only once per test.
     */
    private ServiceController<SidebarService> service;

    @Before
    public void firstRun() throws Exception {
        // Runs before the application and database are touched. The two apps are installed before
        // the first run, so it can list Chrome and Mail.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        installApp("com.android.chrome", "Chrome");
        installApp("com.example.mail", "Mail");
        launchFirstRun();
        // Only bars in state 0 are searched, and if several have type 12 the last one wins.
        for (BarModel bar : SidebarDatabase.getInstance(app).getBarsByState(0)) if (bar.barType == 12) appsBar = bar.groupId;
    }

    @Test
    public void folderScreenCreatesAndEditsAFolderOfTheBar() throws Exception {
        // newFolder returns what the editor starts after the folder screen answers: the contents
        // editor for the new folder.
        EditBarActivity editor = barEditor(appsBar);
        IntentForResult contents = newFolder(editor, "Work");
        FolderAction folder = (FolderAction) SidebarDatabase.getInstance(app).getAction(contents.intent.getLongExtra("id", -1));
        // The key's part before "@@@" is name, folder type and icon. 9 is the grid position picked
        // in newFolder, and 0 the type stored for spinner position 1.
        assertEquals("Work@0@9", folder.getKey().split("@@@")[0]);
        assertEquals(ActionEditorActivity.class.getName(), contents.intent.getComponent().getClassName());
        // A new folder opens its contents editor with cat_new set and cat 0, the folder's type
        // rather than the bar's 12.
        assertTrue(contents.intent.getBooleanExtra("cat_new", false) && contents.intent.getIntExtra("cat", -1) == 0);
        // The bar view shows the folder's name in upper case.
        assertTrue(texts(barView(appsBar)).contains("WORK"));

        // Edit: the screen shows the stored name and icon and keeps them unless changed.
        View row = rowOf(list(editor, R.id.list_action), "Work");
        // The bar editor's first fragment is its page, and its item action is called directly with
        // the row's edit button as the anchor.
        EditBarFragment page = (EditBarFragment) editor.getSupportFragmentManager().getFragments().get(0);
        page.onItemAction(R.id.item_edit_name_icon, row.findViewById(R.id.edit_item));
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, edit.intent).setup().get();
        idle();
        assertEquals("Work", text(screen, R.id.name_folder));
        // When editing, the type spinner is disabled, so only name and icon can change.
        assertFalse(screen.findViewById(R.id.spin_folder).isEnabled());
        type(screen, R.id.name_folder, "Work 2");
        shadowOf(screen).clickMenuItem(R.id.apply);
        // The id is unchanged by the edit, so the same row now holds the new name with type and
        // icon kept.
        deliver(editor, edit, screen);
        assertEquals("Work 2@0@9", SidebarDatabase.getInstance(app).getAction(folder.getFolderId()).getKey().split("@@@")[0]);
    }

    @Test
    public void folderContentsEditorAddsSearchesReordersDeletesAndSaves() throws Exception {
        // Ten extra apps make the picker longer than the screen, which is why clickRow must build
        // rows the list has not laid out.
        for (int i = 0; i < 10; i++) installApp("com.example.app" + i, "App " + i);
        Intent start = newFolder(barEditor(appsBar), "Work").intent;
        long folderId = start.getLongExtra("id", -1);
        ActionEditorActivity screen = Robolectric.buildActivity(ActionEditorActivity.class, start).setup().get();
        idle();
        ListView picker = pickFrom(screen, R.id.add_apps);
        // The search field sits in the picker list's grandparent, the dialog's layout, and so does
        // the ok button used below.
        EditText search = (EditText) ((View) picker.getParent().getParent()).findViewById(R.id.search);
        assertTrue(search.isShown());
        search.setText("mai");
        idle();
        // Of Chrome, Mail and App 0 to App 9, only Mail contains "mai".
        assertEquals(1, picker.getAdapter().getCount());
        clickRow(picker, "Mail");
        // Each label is searched first, so its row is at the top of the filtered list when it is
        // clicked.
        for (String label : Arrays.asList("Chrome", "App 3")) {
            search.setText(label);
            idle();
            clickRow(picker, label);
        }
        ((View) picker.getParent().getParent()).findViewById(R.id.ok).performClick();
        idle();
        ListView rows = list(screen, R.id.list_action);
        // Picked as Mail, Chrome, App 3 but shown in label order.
        assertEquals(Arrays.asList("App 3", "Chrome", "Mail"), texts(rows));

        // Dragging row 0 (App 3) onto row 2 moves it to the end: Chrome, Mail, App 3.
        drag(rows, 0, 2);
        assertEquals(Arrays.asList("Chrome", "Mail", "App 3"), texts(rows));
        // A long click on row 2 selects App 3 and opens the action mode whose delete button
        // removes it. The mode is closed before back is pressed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(2), 2, 2);
        screen.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        idle();
        screen.getWindow().getDecorView().findViewById(R.id.action_mode_close_button).performClick();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Polls until the folder's stored children are exactly Chrome and Mail, so the check does
        // not depend on when the save lands.
        waitFor(() -> titles(SidebarDatabase.getInstance(app).getChildActions(folderId)).equals(Arrays.asList("Chrome", "Mail")));
        List<String> bar = texts(barView(appsBar));
        // The bar shows the folder and Mail but not the deleted App 3.
        assertTrue(bar.containsAll(Arrays.asList("WORK", "Mail")) && !bar.contains("App 3"));

        // A setting goes into the first run's settings folder, opened as the bar editor opens it.
        FolderAction settings = (FolderAction) SidebarDatabase.getInstance(app).getActionsByBar(3).get(0);
        screen = Robolectric.buildActivity(ActionEditorActivity.class, new Intent(app, ActionEditorActivity.class)
                .putExtra("cat", settings.getFolderType()).putExtra("id", settings.getFolderId())).setup().get();
        idle();
        picker = pickFrom(screen, R.id.add_settings);
        clickRow(picker, "Vibrate");
        ((View) picker.getParent().getParent()).findViewById(R.id.ok).performClick();
        idle();
        screen.onBackPressed();
        // The new setting is stored as the folder's first child.
        waitFor(() -> titles(SidebarDatabase.getInstance(app).getChildActions(settings.getFolderId())).get(0).equals("Vibrate"));
    }

    @Test
    public void dividerScreenReturnsNewAndEditedDivider() throws Exception {
        EditBarActivity editor = barEditor(appsBar);
        // The menu entry id keeps the resource's own spelling.
        IntentForResult create = clickMenu(editor, R.id.add_devider);
        DeviderCreateActivity screen = Robolectric.buildActivity(DeviderCreateActivity.class, create.intent).setup().get();
        // Checking the custom colour box shows the colour picker button.
        screen.findViewById(R.id.cb_custom_color).performClick();
        assertTrue(screen.findViewById(R.id.bt_pick_color).isShown());
        type(screen, R.id.label_devider, "Tools");
        ((SeekBar) screen.findViewById(R.id.sb_height_devider)).setProgress(4);
        shadowOf(screen).clickMenuItem(R.id.apply);
        deliver(editor, create, screen);
        // The stored key carries the seek bar's 4 and the label Tools. It is the bar's first
        // action, ahead of the first run's items.
        assertEquals("-1@4@true@false@Tools", SidebarDatabase.getInstance(app).getActionsByBar(appsBar).get(0).getKey());

        // Edit: its row's edit button opens the screen on the stored divider; back saves it.
        rowOf(list(editor, R.id.list_action), "Tools").findViewById(R.id.edit_item).performClick();
        IntentForResult edit = shadowOf(editor).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(DeviderCreateActivity.class, edit.intent).setup().get();
        assertEquals("Tools", text(screen, R.id.label_devider));
        assertEquals(4, ((SeekBar) screen.findViewById(R.id.sb_height_devider)).getProgress());
        type(screen, R.id.label_devider, "Tools 2");
        // Back, not apply, finishes the screen with the edited divider as its result.
        screen.onBackPressed();
        deliver(editor, edit, screen);
        assertEquals("-1@4@true@false@Tools 2", SidebarDatabase.getInstance(app).getActionsByBar(appsBar).get(0).getKey());
        assertTrue(texts(barView(appsBar)).contains("Tools 2"));
    }

    @Test
    public void shortcutScreenStartsThePickedCreatorAndReturnsItsShortcut() throws Exception {
        // The creator is registered before the editor opens, so the shortcut screen's query for
        // ACTION_CREATE_SHORTCUT finds it.
        ComponentName creator = installMailCreator();
        EditBarActivity editor = barEditor(appsBar);
        IntentForResult pick = clickMenu(editor, R.id.add_shortcut);
        ShortcutCreatorActivity screen = pickMailCreator(pick);
        // Picking the mail app makes the screen start that app's creator with request code 1.
        IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, started.intent.getAction());
        assertEquals(creator, started.intent.getComponent());
        // The creator's answer is fed back to the shortcut screen, which finishes and passes the
        // shortcut to the bar editor.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shortcut(new Intent(Intent.ACTION_VIEW, Uri.parse("mail://inbox"))));
        deliver(editor, pick, screen);

        SidebarAction stored = SidebarDatabase.getInstance(app).getActionsByBar(appsBar).get(0);
        // A stored shortcut action has action id 100; its name, icon and intent are kept as
        // shortcut 1 in the database.
        assertEquals(100, stored.getActionId());
        assertEquals("Inbox", stored.getTitle(app));
        assertEquals(Uri.parse("mail://inbox"), SidebarDatabase.getInstance(app).getShortcutIntent(1).getData());
        assertTrue(texts(barView(appsBar)).contains("Inbox"));

        // A creator that answers without an intent is refused and another may be picked.
        screen = pickMailCreator(clickMenu(editor, R.id.add_shortcut));
        // The answer has a name and icon but a null EXTRA_SHORTCUT_INTENT.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shortcut(null));
        // The screen stays open after the refused answer, so the user can pick a creator again.
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.error_invalid_shortcut), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutWhoseCreatorNamesOnlyAnIconResourceIsStoredWithThatIcon() throws Exception {
        installMailCreator();
        EditBarActivity editor = barEditor(appsBar);
        IntentForResult pick = clickMenu(editor, R.id.add_shortcut);
        ShortcutCreatorActivity screen = pickMailCreator(pick);
        // The creator names a framework icon, as Intent.ShortcutIconResource.fromContext does, and sends no bitmap.
        Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
        icon.packageName = "com.example.mail";
        icon.resourceName = "android:drawable/sym_action_email";
        Intent answer = shortcut(new Intent(Intent.ACTION_VIEW, Uri.parse("mail://inbox"))).putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // Only the icon resource remains, so the stored icon must come from the named resource.
        answer.removeExtra(Intent.EXTRA_SHORTCUT_ICON);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
        deliver(editor, pick, screen);

        assertEquals(100, SidebarDatabase.getInstance(app).getActionsByBar(appsBar).get(0).getActionId());
        assertEquals("Inbox", SidebarDatabase.getInstance(app).getShortcutName(1));
        // An icon is stored even though the creator sent no bitmap.
        assertNotNull(SidebarDatabase.getInstance(app).getShortcutIcon(1));
    }

    @Test
    public void folderWithoutANameKeepsItsTypeAndIconWhenStoredAndReadBack() throws Exception {
        // Stored through getKey, read back through onTagChanged as every bar load does.
        FolderAction folder = new FolderAction(0);
        folder.setFolderSubtype(9);
        // Stored as the first action of the apps bar, with -1 as the last argument.
        SidebarDatabase.getInstance(app).insertActions(new ArrayList<SidebarAction>(Arrays.asList(folder)), appsBar, -1L);
        FolderAction back = (FolderAction) SidebarDatabase.getInstance(app).getAction(folder.getRowId());
        assertEquals(0, back.getFolderType());
        assertEquals(9, back.getFolderSubtype());
        // The label reads back as empty, not null, and type and subtype survive the round trip
        // through the key.
        assertEquals("", back.getLabel(app));
    }

    @Test
    public void widgetIsPickedBoundConfiguredAndShownInTheBar() throws Exception {
        AppWidgetProviderInfo info = widgetProvider();
        EditBarActivity editor = barEditor(appsBar);
        // Add widget opens a single-choice list of installed providers; the idle lets it appear
        // before bindAndConfigure reads it.
        shadowOf(editor).clickMenuItem(R.id.add_widget);
        idle();
        IntentForResult configure = bindAndConfigure(editor, info, 2342);
        // The configure request is one more than the bind request, 2342 + 1. Both are masked to 16
        // bits because FragmentActivity keeps a requesting fragment's index in the upper bits.
        assertEquals(2343, configure.requestCode & 0xffff);
        // The configure intent itself is returned as the result, so the result carries the bound
        // widget id back.
        shadowOf(editor).receiveResult(configure.intent, Activity.RESULT_OK, configure.intent);
        idle();
        assertTrue(titles(SidebarDatabase.getInstance(app).getActionsByBar(appsBar)).contains("Mail widget"));
        // The bar view now holds a widget host view for the new widget.
        assertNotNull(find(barView(appsBar), AppWidgetHostView.class));
    }

    @Test
    public void appDrawerAddsAnAppAndAWidgetWhereTheGridWasPressed() throws Exception {
        AppWidgetProviderInfo info = widgetProvider();
        // Bar 2 is the app drawer whose grid is long-pressed.
        SidebarView drawer = barView(2);
        RealGridView grid = find(drawer, RealGridView.class);
        // Cell column 3, row 2 of the drawer grid.
        AppDrawerActionSelectActivity screen = longPressCell(grid, 3, 2);
        clickRow(dialogList(screen, "ListOptionDialog", R.id.list_string), "Apps");
        idle();
        clickRow(dialogList(screen, "ItemSelectDialog", R.id.list_action), "Mail");
        idle();
        assertTrue(screen.isFinishing());
        // The newest placement on bar 2 holds the pressed cell's 3 and 2 followed by Mail's
        // package and activity.
        assertEquals("0#3#2#com.example.mail@com.example.mail.Main", lastPlacement());
        // rowOf searches only the grid's laid-out children, so the new app appears without
        // scrolling.
        assertNotNull(rowOf(grid, "Mail"));

        screen = longPressCell(grid, 0, 2);
        clickRow(dialogList(screen, "ListOptionDialog", R.id.list_string), "Widget");
        idle();
        IntentForResult configure = bindAndConfigure(screen, info, 9003);
        // Started by the activity and not from a fragment, this request code needs no mask, and it
        // is again the bind code plus one.
        assertEquals(9004, configure.requestCode);
        shadowOf(screen).receiveResult(configure.intent, Activity.RESULT_OK, configure.intent);
        assertTrue(screen.isFinishing());
        // The widget lands in cell 0, 2, the second pressed cell.
        assertEquals("0#0#2#0", lastPlacement());
        assertNotNull(find(grid, AppWidgetHostView.class));
    }

    @Test
    public void appDrawerAppListThatFailsToLoadSaysSoAndCloses() throws Exception {
        // A launcher entry without its activity makes the app query throw on the loading thread.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), new android.content.pm.ResolveInfo());
        AppDrawerActionSelectActivity screen = longPressCell(find(barView(2), RealGridView.class), 3, 2);
        clickRow(dialogList(screen, "ListOptionDialog", R.id.list_string), "Apps");
        // The failure is reported from another thread, so the test polls for the toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.error_by_package_manager_die), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    /**
     * Setting cat 2 with ie false gives the screen for a new folder on a bar of type 2.
     */
    @Test
    public void folderRulesAndTheAppDrawerFolderPaths() throws Exception {
        // The folder types' labels are the names the screen gives those folders.
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, new Intent(app, FolderActivity.class)
                .putExtra("ie", false).putExtra("cat", 2)).setup().get();
        Spinner types = (Spinner) screen.findViewById(R.id.spin_folder);
        // Position 0 is skipped; every other type puts its model's title into the name field when
        // selected.
        for (int i = 1; i < types.getCount(); i++) {
            select(types, i);
            assertEquals(((BarModel) types.getItemAtPosition(i)).getTitle(app), text(screen, R.id.name_folder));
        }
        // With an empty name, apply leaves the screen open and shows the name_folder_null toast.
        type(screen, R.id.name_folder, "");
        shadowOf(screen).clickMenuItem(R.id.apply);
        assertFalse(screen.isFinishing());
        assertEquals(app.getString(R.string.name_folder_null), ShadowToast.getTextOfLatestToast());

        // Unpaid, the app drawer's folder entry opens the upgrade screen.
        AppDrawerActionSelectActivity drawerScreen = longPressCell(find(barView(2), RealGridView.class), 3, 2);
        clickRow(dialogList(drawerScreen, "ListOptionDialog", R.id.list_string), "Folder");
        // Choosing Folder starts the billing screen, not a folder editor, and closes the drawer
        // screen.
        assertEquals(BillingActivity.class.getName(), shadowOf(drawerScreen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(drawerScreen.isFinishing());

        // Editing a grid folder opens its contents editor, which reads it as a grid item.
        FolderAction google = (FolderAction) SidebarDatabase.getInstance(app).getActionItemsByBar(2).get(6).getAction();
        AppDrawerActionSelectActivity.startEditFolder(app, google, 2);
        drawerScreen = Robolectric.buildActivity(AppDrawerActionSelectActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The drawer screen at once starts the contents editor for a result, marked is_grid.
        IntentForResult contents = shadowOf(drawerScreen).getNextStartedActivityForResult();
        assertTrue(contents.intent.getBooleanExtra("is_grid", false));
        ActionEditorActivity editor = Robolectric.buildActivity(ActionEditorActivity.class, contents.intent).setup().get();
        idle();
        assertEquals(app.getString(R.string.title_folder_app, "Google"), editor.getSupportActionBar().getTitle());
        editor.onBackPressed();
        deliver(drawerScreen, contents, editor);
        // When the contents editor returns, the drawer screen closes too.
        assertTrue(drawerScreen.isFinishing());
    }

    // ---- helpers

    private static void idle() throws InterruptedException {
        // Runs posted main-thread work, waits 20 ms for other threads to post theirs, then runs
        // the main looper again.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditBarActivity barEditor(long barId) throws Exception {
        // Opens the bar editor on barId and idles so its list of actions is filled before the test
        // reads it.
        EditBarActivity editor = Robolectric.buildActivity(EditBarActivity.class, new Intent(app, EditBarActivity.class).putExtra("id", barId)).setup().get();
        idle();
        return editor;
    }

    private static IntentForResult clickMenu(Activity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // Returns null if the menu item started no activity for a result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the finished screen's result to its caller, as the system does; returns what the caller starts next. */
    private static IntentForResult deliver(Activity caller, IntentForResult request, Activity screen) throws Exception {
        // The screen must have finished, or its result code and intent are not final yet.
        assertTrue(screen.isFinishing());
        // The request's own intent identifies which request the result answers.
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        // Null when the caller starts nothing after the result.
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Adds an apps folder "name" with icon 9 through the folder screen; returns the contents editor's start. */
    private IntentForResult newFolder(EditBarActivity editor, String name) throws Exception {
        IntentForResult create = clickMenu(editor, R.id.add_folder);
        // The bar editor passes the bar's type, 12, as cat.
        assertEquals(12, create.intent.getIntExtra("cat", -1));
        FolderActivity screen = Robolectric.buildActivity(FolderActivity.class, create.intent).setup().get();
        // Position 1's type fills the name field with folder_app, and the test then replaces it.
        select((Spinner) screen.findViewById(R.id.spin_folder), 1);
        assertEquals(app.getString(R.string.folder_app), text(screen, R.id.name_folder));
        type(screen, R.id.name_folder, name);
        // Tapping the icon shows the icon grid; item 9 is picked.
        screen.findViewById(R.id.icon).performClick();
        ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 9, 9);
        shadowOf(screen).clickMenuItem(R.id.apply);
        return deliver(editor, create, screen);
    }

    private static void select(Spinner spinner, int position) throws Exception {
        // setSelection reports the selection through the looper, so idle lets the screen update
        // its name field.
        spinner.setSelection(position);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A mail app with a shortcut creator, as the shortcut screen lists it. */
    private ComponentName installMailCreator() {
        ComponentName creator = new ComponentName("com.example.mail", "com.example.mail.InboxShortcut");
        // Both the activity and its filter are registered, so a query for ACTION_CREATE_SHORTCUT
        // resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(creator);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(creator, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        return creator;
    }

    /** Opens the shortcut screen the editor asked for and picks the mail app's creator there. */
    private static ShortcutCreatorActivity pickMailCreator(IntentForResult pick) throws Exception {
        ShortcutCreatorActivity screen = Robolectric.buildActivity(ShortcutCreatorActivity.class, pick.intent).setup().get();
        idle();
        // The screen lists creators by their app's label, Mail here.
        clickRow(list(screen, R.id.list_string), "Mail");
        return screen;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ListView pickFrom(FragmentActivity screen, int menuItem) throws Exception {
        shadowOf(screen).clickMenuItem(menuItem);
        // The picker dialog appears after the screen loads its items, so the test polls for its
        // tag.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("ItemSelectDialog") != null);
        return dialogList(screen, "ItemSelectDialog", R.id.list_action);
    }

    private static ListView dialogList(FragmentActivity screen, String tag, int id) throws Exception {
        idle();
        // Throws NullPointerException if no fragment has the tag or its view is not made.
        return (ListView) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getView().findViewById(id);
    }

    private static View rowOf(ViewGroup list, String label) {
        // Only laid-out children are searched; returns null when no row shows the label.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(label)) return list.getChildAt(i);
        return null;
    }

    /** Taps the row showing label (a row off screen is made by the adapter). */
    private static void clickRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows past the last visible position, and rows above the first, for which getChildAt
            // gets a negative index and returns null, are built by the adapter.
            View row = i > list.getLastVisiblePosition() ? null : list.getChildAt(i - list.getFirstVisiblePosition());
            if (row == null) row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(label)) {
                // Clicks with the adapter position and id, so the listener sees the same values as
                // a real tap.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // Fails the test with the label that was not found.
        fail(label);
    }

    /** Drags a row by its handle onto another row. */
    private static void drag(ListView list, int from, int to) throws Exception {
        View handle = list.getChildAt(from).findViewById(R.id.action_reorder);
        int[] h = new int[2], l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        // The handle's centre, taken relative to the list's window position. For a handle at 40,
        // 300 in the window, 20 by 20 in size, and a list at 0, 200, this gives x 50 and y 110.
        float x = h[0] - l[0] + handle.getWidth() / 2f, y = h[1] - l[1] + handle.getHeight() / 2f;
        // getTop is relative to the list, so y2 is the target row's centre in the same
        // coordinates.
        float y2 = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        // Down, move and up at times 0, 10 and 20 ms keep x fixed and move only along y.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y2, 0));
        idle();
    }

    /** The titles the items show, in order. */
    static List<String> titles(List<SidebarAction> actions) {
        List<String> out = new ArrayList<>();
        // Titles are read with the application context, so this works without any activity.
        for (SidebarAction action : actions) out.add(action.getTitle(RuntimeEnvironment.getApplication()));
        return out;
    }

    /** A shortcut creator's answer: "Inbox", an 8 px icon and the target intent. */
    static Intent shortcut(Intent target) {
        // The 8 by 8 pixel bitmap is the icon, and target may be null for the refused case.
        return new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Inbox").putExtra(Intent.EXTRA_SHORTCUT_INTENT, target)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
    }

    private AppWidgetProviderInfo widgetProvider() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.mail", "com.example.mail.Widget");
        info.configure = new ComponentName("com.example.mail", "com.example.mail.WidgetSetup");
        info.label = "Mail widget";
        // Both minimum sizes are 100.
        info.minWidth = info.minHeight = 100;
        // Registered with the shadow AppWidgetManager, so the widget pickers list it under its
        // label.
        shadowOf(AppWidgetManager.getInstance(app)).addInstalledProvider(info);
        return info;
    }

    /** Picks the widget in the open list, lets the system bind screen grant it; returns the configure start. */
    private IntentForResult bindAndConfigure(FragmentActivity screen, AppWidgetProviderInfo info, int requestCode) throws Exception {
        // The provider list is a SingleChoiceDialog fragment; clicking the widget's row makes the
        // screen ask for permission to bind.
        clickRow(dialogList(screen, "SingleChoiceDialog", R.id.list_action), "Mail widget");
        IntentForResult bind = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_BIND, bind.intent.getAction());
        // The request code is compared on the low 16 bits only, since a fragment's request carries
        // its index in the upper ones.
        assertEquals(requestCode, bind.requestCode & 0xffff);
        int id = bind.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        // The widget id is bound in the shadow manager before the bind screen's OK is delivered,
        // as the system would have done.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(id, info.provider);
        shadowOf(screen).receiveResult(bind.intent, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        IntentForResult configure = shadowOf(screen).getNextStartedActivityForResult();
        // After binding, the screen starts the provider's configure activity.
        assertEquals(info.configure, configure.intent.getComponent());
        return configure;
    }

    /** The running side bar's opened view of a bar. */
    private SidebarView barView(long barId) throws Exception {
        if (service == null) {
            // The service is created but not started; its binder is registered so any bindService
            // to SidebarService in the app gets it.
            service = Robolectric.buildService(SidebarService.class).create();
            IBinder binder = service.get().onBind(new Intent("ACTION_BIND_SIDEBAR_VIEW"));
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SidebarService.class), binder);
            // Waits until the service has loaded its bars before any bar view is asked for.
            waitFor(TestSupport::barsLoaded);
        }
        idle();
        // Each call sends action.update_bar with cmd 3 for the bar, so the view reflects changes
        // made since the last call.
        service.withIntent(new Intent("action.update_bar").putExtra("cmd", 3).putExtra("id", barId)).startCommand(0, 1);
        idle();
        // onBind is called again to reach the BarBinder, which hands out the bar's view.
        return ((SidebarService.BarBinder) service.get().onBind(new Intent("ACTION_BIND_SIDEBAR_VIEW"))).getBarView(barId);
    }

    /** The non-empty texts shown under v. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Depth first and in child order, so edit fields and buttons with text count too, and
        // empty texts are skipped.
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Returns the first match in depth-first order, v itself included, or null.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Long-presses an empty cell of the app-drawer grid; opens the screen the drawer starts for it. */
    private AppDrawerActionSelectActivity longPressCell(RealGridView grid, int x, int y) throws Exception {
        // Cell size is the grid's size divided by the configured columns and rows. For a 500 px
        // wide grid with 5 columns, cellWidth is 100 and column 3 is pressed at x 305.
        int cellWidth = grid.getWidth() / app.getResources().getInteger(R.integer.drawer_num_of_col);
        int cellHeight = grid.getHeight() / app.getResources().getInteger(R.integer.drawer_num_of_row);
        // The 5 px offset puts the touch inside the cell rather than on its edge.
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x * cellWidth + 5, y * cellHeight + 5, 0));
        // Advancing the looper by a second passes the long-press timeout, with no up event sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent start = shadowOf(app).getNextStartedActivity();
        // The drawer starts the add screen with its own bar id, 2.
        assertEquals(2, start.getLongExtra("id_bar_grid", -1));
        AppDrawerActionSelectActivity screen = Robolectric.buildActivity(AppDrawerActionSelectActivity.class, start).setup().get();
        idle();
        return screen;
    }

    private String lastPlacement() {
        // Bar 2's placements, of which the test reads the last.
        ArrayList<BarPlacement> placements = SidebarDatabase.getInstance(app).getActionItemsByBar(2);
        // Throws if bar 2 has no placements.
        return placements.get(placements.size() - 1).serialize();
    }
}
