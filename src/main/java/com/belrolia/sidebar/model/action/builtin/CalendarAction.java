/*
 * Shows upcoming calendar events as pages inside an expandable sidebar section, with an icon that
 * opens a new-event editor. createView builds the holder and a main-thread Handler once. It then
 * starts a background thread, at most once every 5 seconds, that loads up to
 * number_max_item_special events and posts them to the handler. The handler runs refreshItems on
 * the main thread, which either rebuilds the pager adapter or swaps the items into the existing
 * one. onDone drops any undelivered result and interrupts the loader.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.pager.ActionPagerAdapter;
import com.belrolia.sidebar.model.action.pager.Page;
import com.belrolia.sidebar.model.action.pager.SingleRowAdapter;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class CalendarAction extends SidebarAction implements
        View.OnClickListener, View.OnLongClickListener, ActionCallback {

    ArrayList<SidebarAction> items;

    private Handler handler;
    private Thread loader;
    /**
     * Zero at first, so the first createView always loads; it is updated only when a loader thread
     * is actually started.
     */
    private long lastRefresh;

    private ActionPagerAdapter adapter;

    SpecialPageHolder holder = null;
    private BarModel bar;
    private Context context;
    private SidebarView sidebarView;
    /**
     * The width used by the current adapter; a different width on refresh forces a new adapter.
     */
    private int lastWidth = -1;

    public CalendarAction() {
        super(29);
    }

    private void refreshItems(ArrayList<SidebarAction> items) {
        // Pages get the expanded width minus the space reserved by width_icon_call_mess.
        int width = (int) (sidebarView.getExpandWidth() -
                context.getResources().getDimension(
                        R.dimen.width_icon_call_mess));
        // The adapter takes the width as a constructor argument, so a width change rebuilds it.
        // Otherwise items are replaced in place, and each page view currently in the pager is
        // re-rendered; each such view is tagged with its index as text and holds its Page under
        // R.id.tag.
        if (adapter == null || lastWidth != width) {
            lastWidth = width;
            this.items = items;

            adapter = new SingleRowAdapter(context, this.items, bar, lastWidth);
            adapter.setClickListener(this);
            adapter.setLongClickListener(this);
            holder.pager.setAdapter(adapter);
        } else {
            adapter.replaceItems(items);
            // refresh view
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                String tag = Integer.toString(i);
                View view = holder.pager.findViewWithTag(tag);
                if (view != null) {
                    Page page = (Page) view.getTag(R.id.tag);
                    page.render();
                }
            }
        }
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter iconFilter,
                                   ColorFilter actionFilter) {
        Drawable drawable = context
                .getResources()
                .getDrawable(
                        R.drawable.ic_extension_calendar);
        drawable.setColorFilter(iconFilter);
        return drawable;
    }

    @Override
    public View createView(SidebarView sidebarView,
                           BarModel bar, View convertView) {
        sidebarView.addActionItem(this);
        this.sidebarView = sidebarView;
        context = this.sidebarView.getContext();
        this.bar = bar;

        if (holder == null) {
            holder = new SpecialPageHolder(context, bar);
            holder.icon.setImageResource(R.drawable.ic_extension_calendar);
            holder.icon.setColorFilter(bar.getIconFilter(context));
            holder.icon.setOnClickListener(this);
        }

        if (handler == null) {
            handler = new Handler(context.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    refreshItems((ArrayList<SidebarAction>) msg.obj);
                }
            };
        }

        long now = System.currentTimeMillis();
        // Calls within 5 seconds of the last load, or while a loader is still running, reuse the
        // items already shown.
        if (now - lastRefresh > 5 * 1000) { // refresh after 5 seconds
            // refresh after an amount of time
            if (loader == null || !loader.isAlive()) {
                lastRefresh = now;
                loader = new Thread() {
                    @Override
                    public void run() {
                        int maxItem = context.getResources()
                                .getInteger(R.integer.number_max_item_special);
                        ArrayList<SidebarAction> list =
                                SidebarHelper.getUpcomingEvents(context, maxItem);
                        // The list goes through the handler because refreshItems touches views and
                        // must run on the main thread.
                        handler.sendMessage(handler.obtainMessage(0, list));
                    }
                };
                loader.start();
            }
        }

        return holder.rootView;
    }

    @Override
    public void onDone() {
        if (handler != null) {
            // Removes any result that has been posted but not yet handled, so no refresh runs
            // after onDone.
            handler.removeMessages(0);
        }
        if (loader != null) {
            try {
                loader.interrupt();
            } catch (Throwable e) {
                // here ok
            }
        }
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.calender_special);
    }

    @Override
    public int[] getRange() {
        return new int[]{14, Integer.MAX_VALUE};
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Event rows carry their SidebarAction in the view tag. Its click runs after the sidebar
        // closes; then the helper activity is started, and its failures are ignored.
        if (v.getId() == R.id.label || v.getId() == R.id.setting) {
            SidebarAction action = (SidebarAction) v.getTag();
            try {
                closeSidebar(context);
                action.onClick(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                startHelperActivity(context);
            } catch (Throwable e1) {
                // here OK
            }
        } else if (v.getId() == R.id.image_action) {
            try {
                closeSidebar(context);
                // An ACTION_EDIT intent with the event item type asks a calendar app to create a
                // new event.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                startHelperActivity(context);
            } catch (Throwable e) {
                // here OK
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves long presses unconsumed.
        return false;
    }
}
