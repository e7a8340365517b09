/*
 * Shows upcoming calendar events in a view pager beside a calendar icon. getCustomView builds the
 * view holder once. At most once every 5 seconds, and only when no load is running, it starts a
 * thread that loads events with Util.getCalendarEvent and posts them to a Handler on the main
 * looper. That Handler calls createAdapter, which builds the pager adapter or refreshes its pages.
 * onClosing drops pending results and interrupts the loader, and clicks either run an event's
 * Action or open the calendar's new-event editor.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerAction;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerActionMessage;
import com.belrolia.sidebar.model.action.adapter.PageRender;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class CalenderSpecialAction extends Action implements View.OnClickListener, View.OnLongClickListener,
        OnBarLifecycle {

    private AdapterViewPagerAction mAdapter;
    private Context mContext;
    private Handler mHandler;
    /**
     * The message "what" value used to post loaded events to mHandler.
     */
    protected static final int MESSAGE_ID = 0;
    SpecialPhoneViewHolder mViewHolder = null;
    private SidebarView mParentView;
    ArrayList<Action> mData;
    private Bar mBar;
    private Thread mThread;
    /**
     * The start time of the last load. It begins at 0, so the first getCustomView call always
     * loads.
     */
    private long mLastUpdate;
    /**
     * Starts at -1 so the first createAdapter call always builds an adapter, and after that it
     * holds the page width in pixels.
     */
    private int mWidth = -1;

    public CalenderSpecialAction() {
        super(29);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.calender_special);
    }

    @Override
    public boolean useCustomView() {
        return true;
    }

    @Override
    public int[] getSupportSdks() {
        return new int[] {
                Build.VERSION_CODES.ICE_CREAM_SANDWICH, Integer.MAX_VALUE
        };
    }

    @Override
    public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
        // Observer
        parentView.addOnBarLifeCycle(this);

        mParentView = parentView;
        mContext = mParentView.getContext();
        mBar = bar;

        // The holder is made once with the first bar. Only the icon gets a listener here, and the
        // event pages get theirs through the adapter.
        if (mViewHolder == null) {
            mViewHolder = new SpecialPhoneViewHolder(mContext, bar);
            mViewHolder.mImageView.setImageResource(R.drawable.ic_extension_calendar);
            mViewHolder.mImageView.setColorFilter(bar.getIconColorFilter(mContext));
            mViewHolder.mImageView.setOnClickListener(this);
        }

        if (mHandler == null) {
            // Bound to the main looper so createAdapter touches the views on the UI thread, not
            // the loader thread.
            mHandler = new Handler(mContext.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Update View Pager
                    createAdapter((ArrayList<Action>) msg.obj);
                }

            };
        }

        long curTime = System.currentTimeMillis();
        // For example, opening at t=0 loads, reopening at t=3000 keeps the old pages, and
        // reopening at t=6000 loads again.
        if (curTime - mLastUpdate > 5000) {
            if (mThread == null || !mThread.isAlive()) {
                mLastUpdate = curTime;
                mThread = new Thread() {
                    public void run() {
                        // load calendar events
                        int number_max = mContext.getResources().getInteger(
                                R.integer.number_max_item_special);
                        ArrayList<Action> actions = Util.getCalendarEvent(mContext, number_max);

                        // The number of events is capped by the number_max_item_special integer
                        // resource.
                        mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID, actions));

                    }
                };
                mThread.start();
            }
        }

        return mViewHolder.mView;
    }

    private void createAdapter(ArrayList<Action> data) {
        // Page width = expanded sidebar width minus the icon column. For example, 600 − 96 gives
        // 504.
        int width = (int) (mParentView.getExpandWidth() - mContext.getResources().getDimension(
                R.dimen.width_icon_call_mess));
        // A new adapter is built on the first load or when the width changes, and otherwise the
        // data is swapped and the existing pages are re-rendered.
        if (mAdapter == null || mWidth != width) {
            mWidth = width;
            mData = data;
            mAdapter = new AdapterViewPagerActionMessage(mContext, mData, mBar, mWidth);
            mAdapter.setOnClickListener(this);
            mAdapter.setOnLongClickListener(this);
            mViewHolder.mViewPager.setAdapter(mAdapter);
        } else {
            mAdapter.setData(data);

            int pc = mAdapter.getCount();
            for (int i = 0; i < pc; i++) {
                // Pages are found by the string form of their position, so only pages the pager
                // currently holds are re-rendered here.
                View findViewWithTag = mViewHolder.mViewPager.findViewWithTag(Integer.toString(i));
                if (findViewWithTag != null) {
                    Object tag = findViewWithTag.getTag(R.id.tag);
                    // This relies on each page storing its PageRender under R.id.tag.
                    PageRender rd = (PageRender) tag;
                    rd.render();
                }
            }
        }
    }

    @Override
    public void onOpening() {

    }

    @Override
    public void onClosing() {

        if (mHandler != null) {
            // Dropping the queued message keeps a load that finishes as the bar closes from
            // rebuilding the pager.
            mHandler.removeMessages(MESSAGE_ID);
        }
        if (mThread != null) {
            try {
                // interrupt only flags the thread, so a load already in progress may still finish
                // and post its result.
                mThread.interrupt();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_extension_calendar);
        drawable.setColorFilter(color_active);
        return drawable;
    }

    @Override
    public boolean onLongClick(View v) {

        // Returns false, so long presses on pages are not consumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Label and setting views carry their event's Action in their view tag.
        if (vId == R.id.label || vId == R.id.setting) {
            Action action = (Action) v.getTag();
            try {
                closeSidebar(mContext);
                action.execute(mContext);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else if (vId == R.id.image_action) {
            try {
                closeSidebar(mContext);
                // ACTION_EDIT with the event item type asks a calendar app for its event editor,
                // and if none can handle it the error is only logged.
                Intent event = new Intent(Intent.ACTION_EDIT);
                event.setType("vnd.android.cursor.item/event");
                event.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(event);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
