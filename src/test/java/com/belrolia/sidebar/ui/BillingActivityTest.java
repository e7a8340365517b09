/*
 * Robolectric tests of the limits a free user meets and of how the trial and in-app purchases lift
 * them. BillingActivity is opened either from the intent another screen started or directly, and
 * its pack list is read through freshly built adapter views and clicked by position. Bars are
 * added through BarEditorActivity's menu, so the editor's own limit check decides whether a bar is
 * stored or BillingActivity is started instead. Trial state is set through AppPreferences and read
 * back via SideBarApp.isInTrial and BillingHelperSideBar, and purchases go through a
 * PaidBillingService bound in place of the store's billing service.
 */
package com.belrolia.sidebar.ui;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingHelperSideBar;
import com.android.vending.billing.PaidBillingService;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.UpgradeAction;
import com.belrolia.sidebar.model.action.VibrateAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.ListOptionDialog;
import com.belrolia.sidebar.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.belrolia.sidebar.TestSupport.idle;
import static com.belrolia.sidebar.TestSupport.nextStarted;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {
    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private SidebarDatabase db;

    @Before
    public void fresh() throws Exception {
        // Singletons are reset before SidebarDatabase.getInstance is called, so the instance below
        // is the one this test's code shares.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        db = SidebarDatabase.getInstance(app);
        idle(); // the app start's purchase recheck answers (unpaid) before a test starts
    }

    private BillingActivity openBilling(Intent intent) {
        return Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
    }

    private TextView row(BillingActivity a, int position, int id) {
        ListView list = (ListView) a.findViewById(R.id.list_purchase_list);
        // A new row view is built with no convertView, so the text read is what the adapter gives
        // now, whether or not the row is on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    private void clickPack(BillingActivity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.list_purchase_list);
        list.performItemClick(null, position, position);
        idle();
    }

    /** Adds a bar as the user does: the editor's "add bar" menu, then the first bar type. */
    private void addBar(BarEditorActivity editor) {
        shadowOf(editor).clickMenuItem(R.id.add_new_bar);
        idle();
        ListOptionDialog dialog = (ListOptionDialog) editor.getSupportFragmentManager()
                .findFragmentByTag(ListOptionDialog.class.getSimpleName());
        ((ListView) dialog.getView().findViewById(R.id.list_string)).performItemClick(null, 0, 0);
        idle();
    }

    private BarEditorActivity editorWithTwoBars() {
        // Two bars are inserted directly, so the editor's next add is the third bar, the one the
        // free limit checks.
        db.insertBar(BarModel.createBar(app, 0));
        db.insertBar(BarModel.createBar(app, 0));
        return Robolectric.buildActivity(BarEditorActivity.class,
                new Intent(app, BarEditorActivity.class)).setup().get();
    }

    @Test
    public void newUserSeesPacksAndPurchaseEndsUnpaid() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_control)).performItemClick(null, 3, 3);
        BillingActivity a = openBilling(nextStarted(BillingActivity.class));

        String[] packs = app.getResources().getStringArray(R.array.iap_key_descriptions);
        String[] prices = app.getResources().getStringArray(R.array.iap_key_prices);
        // Five packs, each row's label and price taken in order from the two string arrays.
        assertEquals(5, ((ListView) a.findViewById(R.id.list_purchase_list)).getAdapter().getCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(packs[i], row(a, i, R.id.text_label).getText().toString());
            assertEquals(prices[i], row(a, i, R.id.text_price).getText().toString());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.trial_1_day).getVisibility());
        // Before any trial the notice offers the trial with 5 days.
        assertEquals(a.getString(R.string.use_trial_day_message, 5),
                ((TextView) a.findViewById(R.id.text_trial_remain)).getText().toString());

        // Play answers "billing unavailable" without a buy intent: no purchase flow, nothing bought.
        clickPack(a, 4);
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(a).getLastIntentSenderRequest());
        assertEquals(BillingHelperSideBar.STATE_NON_PURCHASED, BillingHelperSideBar.getPurchaseState(a, "premium"));
        assertEquals("$2.99", row(a, 4, R.id.text_price).getText().toString());

        // No store to bind to: the screen says so.
        shadowOf(app).declareActionUnbindable(BillingHelperSideBar.BINDING_ACTION);
        BillingActivity offline = openBilling(new Intent(app, BillingActivity.class));
        clickPack(offline, 4);
        assertEquals(a.getString(R.string.play_store_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(offline).getLastIntentSenderRequest());
    }

    @Test
    public void thirdBarIsRefusedUntilTheTrialStarts() {
        BarEditorActivity editor = Robolectric.buildActivity(BarEditorActivity.class,
                new Intent(app, BarEditorActivity.class)).setup().get();
        addBar(editor);
        addBar(editor);
        // New bars take the free slots down the left edge.
        ArrayList<BarModel> bars = db.getAllBars();
        // Bars are placed down the edge in steps of 2010: the first at 300, the second at 300 +
        // 2010 = 2310 with index 1.
        assertEquals(300, bars.get(0).positionY);
        assertEquals(2310, bars.get(1).positionY);
        assertEquals(1, bars.get(1).index);
        // The third add is refused: the count stays 2 and the billing screen is started instead.
        addBar(editor);
        assertEquals(2, db.getAllBars().size());
        Intent billing = nextStarted(BillingActivity.class);
        assertNotNull(billing);

        BillingActivity a = openBilling(billing);
        // Starting the trial hides its button, switches the notice to 5 remaining days and starts
        // SidebarService.
        a.findViewById(R.id.trial_1_day).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.trial_1_day).getVisibility());
        assertEquals(a.getString(R.string.trial_remain_notice, 5),
                ((TextView) a.findViewById(R.id.text_trial_remain)).getText().toString());
        assertEquals(SidebarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // With the trial running the third add is stored and, like any add, opens the property
        // screen.
        addBar(editor);
        assertEquals(3, db.getAllBars().size());
        assertNotNull(nextStarted(BarEditorPropertyActivity.class));
        // Once the left edge is full the new bar goes to the right edge.
        addBar(editor);
        addBar(editor);
        bars = db.getAllBars();
        assertEquals(5, bars.size());
        // The left edge keeps the 2010 step, 2310 + 2010 = 4320 and 4320 + 2010 = 6330, with
        // orientation 0; the fifth bar gets orientation 1 and starts again at 300.
        assertEquals(4320, bars.get(2).positionY);
        assertEquals(6330, bars.get(3).positionY);
        assertEquals(0, bars.get(3).orientation);
        assertEquals(1, bars.get(4).orientation);
        assertEquals(300, bars.get(4).positionY);
    }

    @Test
    public void trialLastsFiveDaysFromItsStart() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        assertFalse(SideBarApp.isInTrial(app)); // never started
        prefs.setTrialOneDay(true);
        // A start 4 days and one minute ago leaves 1 day; 5 days and one minute ago leaves 0 and
        // the trial has ended, so it lasts five days from the stored trial time.
        prefs.setTrialTime(System.currentTimeMillis() - 4 * DAY - 60000);
        assertEquals(1, BillingHelperSideBar.getRemainTrialDayNew(app));
        assertTrue(SideBarApp.isInTrial(app));
        prefs.setTrialTime(System.currentTimeMillis() - 5 * DAY - 60000);
        assertEquals(0, BillingHelperSideBar.getRemainTrialDayNew(app));
        assertFalse(SideBarApp.isInTrial(app));

        // Expired: the editor refuses a third bar again, and the screen offers no second trial.
        BarEditorActivity editor = editorWithTwoBars();
        addBar(editor);
        assertEquals(2, db.getAllBars().size());
        BillingActivity a = openBilling(nextStarted(BillingActivity.class));
        // After expiry the trial button stays hidden, so a second trial is not offered.
        assertEquals(View.GONE, a.findViewById(R.id.trial_1_day).getVisibility());
    }

    @Test
    public void freeBarKeepsFifteenItemsAndTypeSixKeepsSix() {
        SidebarService service = Robolectric.buildService(SidebarService.class).create().get();
        BarModel list = bar(0, 20);
        // A type-0 bar of 20 items keeps its first 15 with an UpgradeAction appended at index 15,
        // 16 in all; a type-6 bar of 10 keeps 6 plus the UpgradeAction, 7 in all.
        service.trimBarItems(list);
        assertEquals(16, list.items.size());
        assertTrue(list.items.get(15) instanceof UpgradeAction);
        BarModel big = bar(6, 10);
        service.trimBarItems(big);
        assertEquals(7, big.items.size());
        assertTrue(big.items.get(6) instanceof UpgradeAction);

        AppPreferences.getInstance(app).setTrialOneDay(true);
        // With a trial started now, trimming leaves all 20 items.
        AppPreferences.getInstance(app).setTrialTime(System.currentTimeMillis());
        BarModel trial = bar(0, 20);
        service.trimBarItems(trial);
        assertEquals(20, trial.items.size());
    }

    private static BarModel bar(int type, int count) {
        // barType is set again after forType so trimBarItems reads the requested type; the items
        // are plain VibrateActions since only their count matters.
        BarModel bar = BarModel.forType(type);
        bar.barType = type;
        for (int i = 0; i < count; i++) bar.items.add(new VibrateAction());
        return bar;
    }

    @Test
    public void boughtPackLiftsItsLimit() {
        // The store's binding intent is answered by a PaidBillingService whose buy intent is the
        // PendingIntent built here, so a pack click can reach a purchase flow.
        Intent bind = new Intent(BillingHelperSideBar.BINDING_ACTION).setPackage("com.android.vending");
        PaidBillingService play = new PaidBillingService(PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), play);

        BillingActivity a = openBilling(new Intent(app, BillingActivity.class));
        clickPack(a, 2); // pro1: unlimited bars
        // A non-null intent-sender request shows the screen launched the buy flow for the clicked
        // pack.
        org.robolectric.shadows.ShadowActivity.IntentSenderRequest buy = shadowOf(a).getLastIntentSenderRequest();
        assertNotNull(buy);
        // The pack is marked owned in the fake service before the purchase result is delivered to
        // the screen.
        play.owned.add("pro1");
        shadowOf(a).callOnActivityResult(buy.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pro1\"}"));
        assertEquals("Purchased", row(a, 2, R.id.text_price).getText().toString());

        BarEditorActivity editor = editorWithTwoBars();
        addBar(editor);
        // Owning pro1 lets a third bar through without any trial.
        assertEquals(3, db.getAllBars().size());

        // Play no longer lists the pack (refunded): the next start's recheck drops it.
        play.owned.clear();
        // A newly opened screen asks the service again; with pro1 no longer owned the price
        // returns to $1.99 and the editor again refuses a third bar.
        BillingActivity again = openBilling(new Intent(app, BillingActivity.class));
        assertEquals("$1.99", row(again, 2, R.id.text_price).getText().toString());
        addBar(editor);
        assertEquals(3, db.getAllBars().size());
    }
}
