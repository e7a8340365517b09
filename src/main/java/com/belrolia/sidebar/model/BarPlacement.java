/*
 * Holds where one sidebar action sits on a grid of cells: its order, its top-left cell and a width
 * and height in cells, chosen from the action when the placement is built. Placements are kept as
 * text of the form order#x#y#key. serialize writes that text, and parse reads it back, rebuilds
 * the action from the key through SidebarActionFactory and then sizes it.
 */
package com.belrolia.sidebar.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;

public class BarPlacement {

    private final SidebarAction action;
    private int order;
    private int x, y;
    /**
     * Width and height in grid cells. An exclusive action whose id matches no case below leaves
     * both at zero, so its bounds are empty.
     */
    private int columns;
    private int rows;

    public BarPlacement(Context context, SidebarAction action) {
        this.action = action;
        // Only exclusive actions are sized by their action id; every other action takes one cell.
        if (action.isExclusive()) {
            final int actionId = action.getActionId();
            switch (actionId) {
                case 28:
                case 26:
                case 8:
                    rows = 1;
                    columns = 4;
                    break;

                case 21:
                    // A square whose side is the drawer column count less two, e.g. 2 by 2 when
                    // drawer_num_of_col is 4.
                    columns = rows = context.getResources().getInteger(
                            R.integer.drawer_num_of_col) - 2;
                    break;

                case 20:
                    columns = 2;
                    rows = 1;
                    break;

                case 99999:
                    columns = 1;
                    rows = 1;
                    break;

                case 22: {
                    AppWidgetAction widgetAction = (AppWidgetAction) action;
                    AppWidgetProviderInfo widget = AppWidgetManager.getInstance(
                            context).getAppWidgetInfo(widgetAction.getWidgetId());
                    // The widget id may have no info; throwing here makes parse return null
                    // instead of a placement.
                    if (widget == null) {
                        throw new IllegalArgumentException(
                                "Cannot retrieve widget info");
                    }
                    // size_1dp in pixels is the number of pixels per dp, so dividing by it turns
                    // minWidth and minHeight into dp.
                    float density = context.getResources().getDimension(
                            R.dimen.size_1dp);
                    // Cells are (dp + 30) / 70, truncated: a 400 px widget at 2 px per dp is 200
                    // dp, and (200 + 30) / 70 = 3.28 gives 3 columns.
                    columns = (int) (((float) widget.minWidth * 1.0f / density + 30f) / 70f);
                    rows = (int) (((float) widget.minHeight * 1.0f / density + 30f) / 70f);
                    // Sizes under 40 dp truncate to zero cells, so both sides are raised to at
                    // least one.
                    columns = columns > 0 ? columns : 1;
                    rows = rows > 0 ? rows : 1;
                    break;
                }

                case 37:
                    columns = context.getResources().getInteger(
                            R.integer.drawer_num_of_col);
                    rows = 1;
                    break;

                default:
                    break;
            }
        } else {
            // one cell
            rows = 1;
            columns = 1;
        }
    }

    /**
     * Parses data in the form "order#x#y#key".
     *
     * @param c
     * @param id
     * @param data
     * @return the placement, or null if it cannot be built
     */
    public static BarPlacement parse(Context c, int id, String data) {
        // Splits off three numbers at the first three '#' signs, e.g. "3#0#1#@@42" gives order 3,
        // x 0, y 1 and tag "@@42"; everything after the third '#' is the tag. A missing '#' or a
        // non-numeric field throws instead of returning null.
        int pos = data.indexOf('#');
        if (pos == -1) {
            throw new RuntimeException("Invalid data");
        }

        int order = Integer.parseInt(data.substring(0, pos));
        data = data.substring(pos + 1);

        pos = data.indexOf('#');
        if (pos == -1) {
            throw new RuntimeException("Invalid data");
        }

        int x = Integer.parseInt(data.substring(0, pos));
        data = data.substring(pos + 1);

        pos = data.indexOf('#');
        if (pos == -1) {
            throw new RuntimeException("Invalid data");
        }

        int y = Integer.parseInt(data.substring(0, pos));
        data = data.substring(pos + 1);

        BarPlacement placement = null;

        SidebarAction action = SidebarActionFactory.createWithTag(id, data);

        // Only an IllegalArgumentException from the constructor yields null. The factory call
        // above sits outside the try, so its failures reach the caller.
        try {
            // create placement
            placement = new BarPlacement(c, action);

            // setup placement
            placement.setOrder(order);
            placement.setPosition(x, y);
        } catch (IllegalArgumentException e) {
            // fail to construct placement
            placement = null;
        }

        return placement;
    }

    public SidebarAction getAction() {
        return action;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getOrder() {
        return order;
    }

    /**
     * Right and bottom are exclusive: x 1, y 2 with 2 columns and 1 row gives (1, 2, 3, 3).
     */
    public Rect getBounds() {
        return new Rect(x, y, x + columns, y + rows);
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        sb.append(order).append('#').append(x).append('#').append(y)
                .append('#').append(action.getKey());
        return sb.toString();
    }
}
