/*
 * Shows recent calls as pages inside an expandable sidebar section, and is offered only on devices
 * with telephony. createView builds the holder and a main-thread Handler once. It then starts a
 * background thread, at most once every 5 seconds, that loads up to number_max_item_special recent
 * calls and posts them to the handler. The handler runs refreshItems on the main thread, which
 * builds an ActionPagerAdapter when none exists or the width changed, and otherwise replaces its
 * items and re-renders the visible pages. onDone removes undelivered results and interrupts the
 * loader.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.pager.ActionPagerAdapter;
import com.belrolia.sidebar.model.action.pager.Page;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class CallAction extends SidebarAction implements
        View.OnClickListener, View.OnLongClickListener, ActionCallback {

    SpecialPageHolder holder = null;
    ArrayList<SidebarAction> items;

    private Context context;
    private BarModel bar;
    private SidebarView sidebarView;
    private ActionPagerAdapter adapter;
    /**
     * Starts at 0, but a null adapter still forces the first build.
     */
    private int lastWidth;
    private Handler handler;
    private Thread loader;
    /**
     * Zero at first, so the first createView always starts a load; it is set only when a new
     * loader thread starts.
     */
    private long lastRefresh;

    public CallAction() {
        super(24);
    }

    private void refreshItems(ArrayList<SidebarAction> items) {
        // The width available to pages: the expanded sidebar width minus the width_icon_call_mess
        // dimension.
        int width = (int) (sidebarView.getExpandWidth() -
                context.getResources().getDimension(
                        R.dimen.width_icon_call_mess));
        if (adapter == null || lastWidth != width) {
            lastWidth = width;
            this.items = items;

            adapter = new ActionPagerAdapter(context, this.items, bar, lastWidth, null);
            adapter.setClickListener(this);
            adapter.setLongClickListener(this);
            holder.pager.setAdapter(adapter);
        } else {
            // With the same adapter and width, only the data changes. Each page view found by its
            // index tag re-renders its Page from R.id.tag instead of rebuilding the pager.
            adapter.replaceItems(items);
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
                        R.drawable.action_call_white);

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
            holder.icon.setImageResource(R.drawable.ic_extension_missed_calls);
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
        // Example: a second createView 3 seconds after a load reuses the shown list; one 6 seconds
        // later starts a new loader unless the previous one is still alive.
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
                                SidebarHelper.getRecentCalls(context, maxItem);
                        // Posting to the main-looper handler moves the result back to the UI
                        // thread, where refreshItems may touch views.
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
        return context.getString(R.string.call_special);
    }

    @Override
    public boolean isSupported() {
        // The action is supported only where the feature map reports the telephony feature.
        return SideBarApp.featureSupport.get(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Rows carry their SidebarAction in the view tag. The sidebar closes before its click
        // runs, and no helper activity follows here.
        if (v.getId() == R.id.setting || v.getId() == R.id.label) {
            SidebarAction action = (SidebarAction) v.getTag();
            try {
                closeSidebar(context);
                action.onClick(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (v.getId() == R.id.image_action) {
            closeSidebar(context);
            // Opens the call log by viewing the calls directory type in a new task.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.dir/calls");
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses are not consumed.
        return false;
    }

}
