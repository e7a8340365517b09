package com.belrolia.sidebar.view;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarPlacement;
import com.belrolia.sidebar.model.GridModel;
import com.belrolia.sidebar.model.SidebarActionFactory;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.view.sidelauncher.RealGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.belrolia.sidebar.TestSupport.idle;
import static com.belrolia.sidebar.TestSupport.enabledDatabase;
import static com.belrolia.sidebar.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app-drawer (grid) bar opened through SidebarService: long press, drag and drop of its items
 * onto cells and onto the editor bar's remove and edit targets.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarDrawerTest {
    private Application app;
    private SidebarDatabase db;
    private long barId;

    @Before
    public void fresh() throws Exception {
        db = enabledDatabase();
        app = RuntimeEnvironment.getApplication();
    }

    /** Puts a grid bar with power-off at cell (0,0) and torch at (1,0) in the database, opens it through the service. */
    private SidebarView openGridBar() throws Exception {
        long id = db.insertBar(new GridModel());
        for (int i = 0; i < 2; i++) {
            BarPlacement item = new BarPlacement(app, SidebarActionFactory.create(i == 0 ? 16 : 17));
            item.setPosition(i, 0);
            db.insertActionItem(item, id);
        }
        barId = id;
        ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class).create();
        SidebarView window = ((SidebarService.BarBinder) service.get().onBind(new Intent("ACTION_BIND_SIDEBAR_VIEW"))).getBarView(id);
        // The service loads the bar's items on a thread, then hands the bar to its window.
        waitFor(() -> window.getBar().locked);
        service.withIntent(new Intent(app, SidebarService.class).setAction("action.update_bar")
                .putExtra("cmd", 3).putExtra("id", id)).startCommand(0, 2);
        idle();
        return window;
    }

    private static int[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new int[] { at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2 };
    }

    private void touch(View window, long down, int action, int[] at) {
        MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        window.dispatchTouchEvent(ev);
        ev.recycle();
        idle();
    }

    /** Long-presses the item, drags it (two moves: the first is taken by the root) and lifts at the point. */
    private void drag(View window, View item, int[] to) {
        drag(window, item, to, null);
    }

    /** As above; with a target view, lifts at its centre once the lift has shown the editor bar. */
    private void drag(View window, View item, int[] to, View target) {
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, centre(item));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        if (target != null) to = centre(target);
        touch(window, down, MotionEvent.ACTION_MOVE, to);
        touch(window, down, MotionEvent.ACTION_MOVE, to);
        touch(window, down, MotionEvent.ACTION_UP, to);
    }

    private String savedPlaces() {
        ArrayList<String> places = new ArrayList<String>();
        for (BarPlacement p : db.getActionItemsByBar(barId)) places.add(p.getAction().getActionId() + "@" + p.getBounds().left + "," + p.getBounds().top);
        return places.toString();
    }

    @Test
    public void dragItemToAnotherCellSavesAndShowsIt() throws Exception {
        SidebarView window = openGridBar();
        RealGridView grid = (RealGridView) window.findViewById(R.id.grid_awesome_0);
        View power = grid.getChildAt(0), torch = grid.getChildAt(1);
        int[] gridAt = new int[2];
        grid.getLocationOnScreen(gridAt);
        int cellW = grid.getWidth() / 4, cellH = grid.getHeight() / 5;

        drag(window, power, new int[] { gridAt[0] + 2 * cellW + cellW / 2, gridAt[1] + 3 * cellH + cellH / 2 });
        assertEquals("[16@2,3, 17@1,0]", savedPlaces());
        assertEquals(2 * cellW, power.getLeft(), 4);
        assertEquals(3 * cellH, power.getTop(), 4);
        assertEquals(View.GONE, window.findViewById(R.id.layout_drawer_editor).getVisibility());

        // A drop on a taken cell (there is no drop into another item, folders included) changes nothing.
        drag(window, torch, centre(power));
        assertEquals("[16@2,3, 17@1,0]", savedPlaces());
        assertEquals(cellW, torch.getLeft(), 4);
    }

    @Test
    public void dropOnEditorBarRemovesOrRefusesToEdit() throws Exception {
        SidebarView window = openGridBar();
        RealGridView grid = (RealGridView) window.findViewById(R.id.grid_awesome_0);
        View power = grid.getChildAt(0);

        // Edit takes only folders: any other item gets the "can't edit" message.
        drag(window, grid.getChildAt(1), null, window.findViewById(R.id.btn_drawer_edit));
        assertEquals(app.getString(R.string.non_editing_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getChildCount());

        drag(window, grid.getChildAt(1), null, window.findViewById(R.id.btn_drawer_remove));
        assertEquals("[16@0,0]", savedPlaces());
        assertEquals(1, grid.getChildCount());
        assertSame(power, grid.getChildAt(0));
    }

    @Test
    public void dragCancelledRightAfterTheLongPressKeepsTheItem() throws Exception {
        SidebarView window = openGridBar();
        RealGridView grid = (RealGridView) window.findViewById(R.id.grid_awesome_0);
        View power = grid.getChildAt(0);
        int[] gridAt = new int[2];
        grid.getLocationOnScreen(gridAt);
        int[] freeCell = { gridAt[0] + grid.getWidth() / 8, gridAt[1] + 3 * grid.getHeight() / 10 };

        // The system cancels the touch (no lift) as the first event after the long press, once over a
        // free cell and once over the remove target: the drag ends and nothing is moved or removed.
        for (int[] at : new int[][] { freeCell, null }) {
            long down = SystemClock.uptimeMillis();
            touch(window, down, MotionEvent.ACTION_DOWN, centre(power));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
            assertEquals(View.VISIBLE, window.findViewById(R.id.layout_drawer_editor).getVisibility());
            touch(window, down, MotionEvent.ACTION_CANCEL, at != null ? at : centre(window.findViewById(R.id.btn_drawer_remove)));
            assertEquals(View.GONE, window.findViewById(R.id.layout_drawer_editor).getVisibility());
            assertEquals("[16@0,0, 17@1,0]", savedPlaces());
            assertEquals(2, grid.getChildCount());
        }
    }
}
