/*
 * Robolectric tests that change where the first state-0 bar's gesture strip sits and then read
 * that strip's window parameters back from the service. Each test changes the strip through one
 * screen: a drag in the property editor, the height and position sliders, or the gesture width
 * dialog. It then closes or cancels that screen, calls deliver on the service, and compares
 * strip() with values computed from the display size captured in setup. The fields set in firstRun
 * are shared by the tests and by the helpers, and strip() relies on bar being set before it runs.
 */
package com.belrolia.sidebar.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.widget.GestureWidthDialog;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.view.GestureView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import static com.belrolia.sidebar.TestSupport.deliver;
import static com.belrolia.sidebar.TestSupport.launchFirstRun;
import static com.belrolia.sidebar.TestSupport.resetSingletons;
import static com.belrolia.sidebar.TestSupport.strips;
import static com.belrolia.sidebar.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Where the strips sit: the property editor, the height/position sliders and the gesture width. */
@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
    private Application app;
    private MainActivity main;
    private ServiceController<SidebarService> service;
    /**
     * The bar whose strip every test inspects; strip() picks the GestureView whose bar has the
     * same groupId.
     */
    private BarModel bar;
    /**
     * Display size in pixels, used to choose drag targets and expected slider results.
     */
    private int width, height;

    /** A new user's first start: default bars are loaded, the app enabled and the service started. */
    @Before
    public void firstRun() throws Exception {
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        main = launchFirstRun();
        // The service is created only after the first run has loaded the default bars, and deliver
        // runs before any test reads strips().
        service = Robolectric.buildService(SidebarService.class).create();
        deliver(service);
        // The first bar of state 0; the tests need at least one such bar after the first run,
        // otherwise get(0) throws.
        bar = SidebarDatabase.getInstance(app).getBarsByState(0).get(0);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) app.getSystemService(WINDOW)).getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
    }

    private static final String WINDOW = android.content.Context.WINDOW_SERVICE;

    /** The window parameters of the service's gesture strip for the bar. */
    private WindowManager.LayoutParams strip() {
        // Scans every strip and returns the first one whose bar shares the test bar's groupId;
        // throwing AssertionError turns a missing strip into a plain test failure instead of a
        // null.
        for (GestureView v : strips()) {
            if (v.getBar().groupId == bar.groupId) return (WindowManager.LayoutParams) v.getLayoutParams();
        }
        throw new AssertionError("no strip for bar " + bar.groupId);
    }

    private static int side(WindowManager.LayoutParams lp) {
        // Keeps only the horizontal gravity bits, so LEFT|TOP compares equal to Gravity.LEFT.
        return lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private static void touch(View root, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the final 0 is the meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        // The event goes to the decor view, so it reaches the handle by hit-testing its raw
        // coordinates as a real touch would; recycle hands the event back to the pool afterwards.
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void propertyEditorDragsStripToOtherEdgeAndDown() throws Exception {
        WindowManager.LayoutParams before = strip();
        // Moves down a tenth of the screen when the strip still fits below, otherwise up; e.g.
        // height 800, y 100, strip height 300 gives 100+300+80 = 480 < 800, so dy = 80.
        int dy = before.y + before.height + height / 10 < height ? height / 10 : -height / 10;
        ActivityController<BarEditorPropertyActivity> c = Robolectric.buildActivity(BarEditorPropertyActivity.class,
                new Intent(app, BarEditorPropertyActivity.class).putExtra("id", bar.groupId)).setup();
        settle();
        View root = c.get().getWindow().getDecorView();
        View handle = root.findViewById(R.id.item_control_gesture);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // Centre of the handle in screen coordinates, because touch() sends raw positions to the
        // root.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f;
        // The target is 2 pixels inside the opposite edge: width - 2 when the strip starts on the
        // left, 2 when it starts on the right.
        float toX = side(before) == Gravity.LEFT ? width - 2 : 2;
        touch(root, MotionEvent.ACTION_DOWN, x, y);
        // A midway move before the last one gives the drag a path instead of a single jump.
        touch(root, MotionEvent.ACTION_MOVE, (x + toX) / 2, y + dy / 2f);
        touch(root, MotionEvent.ACTION_MOVE, toX, y + dy);
        touch(root, MotionEvent.ACTION_UP, toX, y + dy);
        // Pressing back, then tearing the activity down and delivering to the service, is the path
        // this test relies on to apply the drag.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        deliver(service);

        WindowManager.LayoutParams after = strip();
        assertEquals(side(before) == Gravity.LEFT ? Gravity.RIGHT : Gravity.LEFT, side(after));
        // One pixel of tolerance allows for rounding between the drag and the stored position.
        assertEquals(before.y + dy, after.y, 1);
        assertEquals(before.height, after.height, 1);
        // The stored orientation is expected to be 1 after moving to the right edge and 0 after
        // moving to the left edge.
        assertEquals(side(before) == Gravity.LEFT ? 1 : 0, SidebarDatabase.getInstance(app).getBar(bar.groupId).orientation);
    }

    @Test
    public void sliderScreenSetsStripHeightAndPositionKeepingItsEdge() throws Exception {
        int side = side(strip());
        ActivityController<PositionHeightBarActivity> c = Robolectric.buildActivity(PositionHeightBarActivity.class,
                new Intent(app, PositionHeightBarActivity.class).putExtra("id", bar.groupId)).setup();
        // The height slider counts from this minimum, so its progress is the target height minus
        // min; e.g. height 800 and min 100 give 800*5/12 = 333, so progress 233.
        int min = app.getResources().getDimensionPixelSize(R.dimen.super_view_height_min);
        ((SeekBar) c.get().findViewById(R.id.sbHeight_bar)).setProgress(height * 5 / 12 - min);
        ((SeekBar) c.get().findViewById(R.id.sbPosition_bar)).setProgress(height / 4);
        c.get().onBackPressed();
        c.pause().stop().destroy();
        deliver(service);

        WindowManager.LayoutParams after = strip();
        assertEquals(height * 5 / 12, after.height, 1);
        assertEquals(height / 4, after.y, 1);
        // Changing height and position must leave the strip on its original edge.
        assertEquals(side, side(after));
    }

    @Test
    public void gestureWidthDialogWidensStripsAndCancelRestores() throws Exception {
        int original = strip().width;
        // When this returns, the preference and the strip already hold the maximum width, even
        // though the dialog is still open.
        Dialog dialog = openWidthDialogAndDragToMax();
        // The dialog is expected to be hosted by a fragment tagged with GestureWidthDialog's
        // simple name.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag(GestureWidthDialog.class.getSimpleName()));

        int max = app.getResources().getDimensionPixelSize(R.dimen.super_view_collapse_width_max);
        assertEquals(max, AppPreferences.getInstance(app).getCollapseWidth());
        assertEquals(max, strip().width);

        // Cancel must put back the width read before the dialog opened.
        dialog.findViewById(R.id.cancel).performClick();
        deliver(service);
        assertEquals(original, strip().width);
    }

    @Test
    public void gestureWidthDialogComesBackAfterRotationAndCancelStillRestores() throws Exception {
        int original = strip().width;
        Dialog before = openWidthDialogAndDragToMax();

        // recreate rebuilds the activity, so the dialog shown afterwards must be a new instance
        // restored along with its fragment.
        main.recreate(); // the screen turns with the dialog open
        settle();
        Dialog after = ShadowDialog.getLatestDialog();
        assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertNotNull(((MainActivity) after.getOwnerActivity()).getSupportFragmentManager()
                .findFragmentByTag(GestureWidthDialog.class.getSimpleName()));
        SeekBar seek = (SeekBar) after.findViewById(R.id.sb_width_gesture);
        // The restored slider still shows the drag at its maximum.
        assertEquals(seek.getMax(), seek.getProgress());

        // Cancelling after the rebuild must still restore the original width, so that width has to
        // survive recreation.
        after.findViewById(R.id.cancel).performClick();
        deliver(service);
        assertEquals(original, strip().width);
    }

    /** Opens the gesture width dialog from the main screen's row 2 and drags its slider to the end. */
    private Dialog openWidthDialogAndDragToMax() throws Exception {
        ListView list = (ListView) main.findViewById(R.id.list_control);
        // Row 2 is clicked with the view the adapter builds for position 2, and with id 2.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar seek = (SeekBar) dialog.findViewById(R.id.sb_width_gesture);
        seek.setProgress(seek.getMax());
        // setProgress does not call onStopTrackingTouch, so the listener is called directly as a
        // lifted finger would; the width is expected to be applied at this point.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        deliver(service);
        return dialog;
    }
}
