/*
 * Checks that SidebarActionFactory builds each listed action id with the requested tag and that
 * the result can be shown. Every action must report its own id and a non-empty label. Each one
 * except the tethering ids needs an icon, either its own or the theme's default. SidebarAdapter
 * must produce a row for it in the matching bar. Ids whose actions need stored data get tags from
 * tagFor, and the package manager and call log are prepared beforehand. This way every label and
 * row has something to show.
 */
package com.belrolia.sidebar.model;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolia.sidebar.adapter.SidebarAdapter;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.action.ActionsTest;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.SidebarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every action id the factory builds, shown in a bar by the bar's own adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class SidebarActionFactoryTest {
    /**
     * Ids the factory is expected to build; the list skips some numbers, and the final assertion
     * checks that 7 yields null.
     */
    static final int[] IDS = {1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
            27, 29, 30, 31, 32, 33, 34, 35, 36, 37, 100, 88888, 99999};

    /** The bar view the side-bar service builds for a bar. */
    public static SidebarView barView(BarModel bar) {
        // A real SidebarService is created so SidebarWindow can build its view in the service's
        // context; ActionsTest reuses this helper.
        SidebarService service = Robolectric.buildService(SidebarService.class).create().get();
        return new SidebarWindow(service, bar).getSidebarView();
    }

    /**
     * Gives the tag each id needs to build a complete action; ids that need none get null.
     */
    static String tagFor(int id) {
        switch (id) {
            // Stores a shortcut and returns "@@" followed by the new row's id, the form the
            // shortcut action is built from.
            case 100: return "@@" + SidebarDatabase.getInstance(RuntimeEnvironment.getApplication())
                    .insertShortcut("Notes", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new Intent("com.example.OPEN"));
            case 9: return "7@5550100";
            case 15: return "42@http://example.com/";
            case 22: return "5";
            case 31: return "-16776961@4@false@false@Work";
            // Package and activity of the component registered with a label in the test, so this
            // action has a non-empty label.
            case 88888: return "com.example.app@com.example.app.Main";
            case 99999: return "Work@0@@@true@@@false@@@false@@@true@@@0";
            default: return null;
        }
    }

    @Test
    public void everyIdIsCreatedAndShowsItsLabelAndIcon() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the activity named in tagFor(88888) with a label.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.app", "com.example.app.Main"))
                .nonLocalizedLabel = "Example";
        ActionsTest.Rows.clear();
        // Rows hold column/value pairs; this call log entry gives the actions that read the latest
        // call a number to show.
        ActionsTest.Rows.put("call_log/calls", CallLog.Calls.NUMBER, "5550100", CallLog.Calls.DATE, 1000L);
        // Two bars: the one made with 12 takes ordinary actions, the one made with 6 takes
        // exclusive actions (see the choice below).
        BarModel list = BarModel.createBar(app, 12);
        BarModel big = BarModel.createBar(app, 6);
        SidebarView listView = barView(list);
        SidebarView bigView = barView(big);
        for (int id : IDS) {
            SidebarAction action = SidebarActionFactory.createWithTag(id, tagFor(id));
            assertNotNull("id " + id, action);
            assertEquals(id, action.getActionId());
            String label = action.getLabel(app);
            assertTrue("label of " + id, label != null && label.length() > 0);
            // The bar draws createDrawable's icon, or the theme's default where there is none (an app
            // icon that is not a bitmap). Robolectric has no tethering service: TetheringManager would
            // wait for it forever, so the tethering states (35, 36) are not read here.
            if (id != 35 && id != 36) {
                Drawable icon = action.createDrawable(app, list.getIconFilter(app), list.getTextFilter(app));
                // With no icon from createDrawable, the theme's default drawable from loadDrawable
                // must exist instead.
                assertNotNull("icon of " + id, icon != null ? icon : action.loadDrawable(app, list.getTheme(app, false)));
            }
            BarModel bar = action.isExclusive() ? big : list;
            // The bar is emptied first so position 0 is this action and no earlier one.
            bar.items.clear();
            bar.items.add(action);
            // The adapter gets the view of the same bar whose model it renders.
            View row = new SidebarAdapter(action.isExclusive() ? bigView : listView, bar).getView(0, null, new ListView(app));
            assertNotNull("row of " + id, row);
            if (!action.isExclusive()) {
                // An ordinary row is a TextView showing the action's label; exclusive rows have
                // their own layout and are not text-checked.
                assertEquals(label, ((TextView) row).getText().toString());
            }
        }
        assertNull(SidebarActionFactory.create(7));
    }
}
