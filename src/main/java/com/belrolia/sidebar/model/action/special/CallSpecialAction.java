/*
 * Shows recent calls as a paged list inside the sidebar and loads them off the main thread.
 * getCustomView registers for bar lifecycle callbacks, builds the view holder and a main-looper
 * Handler once, and may start a thread that fetches up to a configured number of recent calls and
 * posts them to that Handler. The Handler hands the list to createAdapter, which either refreshes
 * the existing pager pages or builds a new adapter when the usable width changed. Taps on setting
 * or label views run the Action in their tag, and taps on the icon open the call log. onClosing
 * drops a pending result and interrupts the loader.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerAction;
import com.belrolia.sidebar.model.action.adapter.PageRender;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class CallSpecialAction extends Action implements OnClickListener,
        OnLongClickListener, OnBarLifecycle {

    /**
     * The what code of the result message, which lets onClosing remove a result that has not been
     * handled yet.
     */
    protected static final int MESSAGE_ID = 0;

    SpecialPhoneViewHolder mViewHolder = null;

    /**
     * Start time in milliseconds of the last load; it begins at 0, so the first request always
     * passes the 5000 ms check.
     */
    private long mLastUpdate;

    private Handler mHandler;

    private AdapterViewPagerAction mAdapter;

    /**
     * Page width the current adapter was built with; a different width makes createAdapter build a
     * new adapter.
     */
    private int mWidth;

    ArrayList<Action> mData;

    private SidebarView mParentView;

    private Context mContext;

    private Bar mBar;

    private Thread mThread;

    public CallSpecialAction() {
        super(24);
    }

    @Override
    public boolean isSupportFeature() {
        return SideBarApp.FEATUREMAP
                .get(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public View getCustomView(final SidebarView parentView, final Bar bar,
            final View convertView) {

        // Registering here is what lets onClosing stop loading when the bar closes.
        parentView.addOnBarLifeCycle(this);

        mParentView = parentView;
        mContext = mParentView.getContext();
        mBar = bar;

        // The holder is built on the first call only, so the icon's color filter comes from the
        // first bar passed in.
        if (mViewHolder == null) {
            mViewHolder = new SpecialPhoneViewHolder(mContext, bar);
            mViewHolder.mImageView.setImageResource(R.drawable.ic_extension_missed_calls);
            mViewHolder.mImageView.setColorFilter(bar.getIconColorFilter(mContext));
            mViewHolder.mImageView.setOnClickListener(this);
        }

        if (mHandler == null) {
            // Bound to the main looper, so createAdapter runs on the UI thread even though the
            // data comes from the loader thread.
            mHandler = new Handler(mContext.getMainLooper()) {
                @SuppressWarnings("unchecked")
                @Override
                public void handleMessage(Message msg) {

                    createAdapter((ArrayList<Action>)msg.obj);
                };

            };
        }

        // reload the recent calls at most every 5 seconds, one thread at a time
        long curTime = System.currentTimeMillis();
        // Example: a load started at 10000 ms and a new request at 13000 ms gives 3000, which is
        // not over 5000, so the view is returned with the data it already shows.
        if (curTime - mLastUpdate > 5000 && (mThread == null || !mThread.isAlive())) {
            // Stamped before the thread starts, so a second request within 5 seconds is skipped
            // even while this load is still running.
            mLastUpdate = curTime;
            mThread = new Thread() {
            
                @Override
                public void run() {
                    int number_max = mContext.getResources()
                            .getInteger(R.integer.number_max_item_special);
                    ArrayList<Action> actions = Util
                            .getListRecentCall(mContext, number_max);
            
                    // The list travels as msg.obj, and handleMessage casts it back.
                    mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID, actions));
                };
            };
            mThread.start();

        }

        // Returned at once; the pager fills only when the loader's message is handled.
        return mViewHolder.mView;
    }

    private void createAdapter(ArrayList<Action> data) {
        // Usable page width is the expanded bar width minus the call icon width, for example 400 −
        // 48 = 352 px.
        int width = (int)(mParentView.getExpandWidth() - mContext.getResources()
                .getDimension(R.dimen.width_icon_call_mess));
        
        // With an unchanged width the adapter is kept and only the pages that exist are
        // re-rendered; each page is found by its index tag ("0", "1", …), and indexes with no page
        // yet return null and are skipped.
        if (mAdapter != null && mWidth == width) {
            mAdapter.setData(data);
            int pc = mAdapter.getCount();
            for (int i = 0; i < pc; i++) {
                View view = mViewHolder.mViewPager.findViewWithTag(Integer.toString(i));
                if (view != null) {
                    Object tag = view.getTag(R.id.tag);
                    ((PageRender)tag).render();
                }
            }
        } else {
            // A new adapter also resets the pager, so the pages are built again from the new data.
            mWidth = width;
            mData = data;
            mAdapter = new AdapterViewPagerAction(mContext, mData, mBar,
                    mWidth, null);
            mAdapter.setOnClickListener(this);
            mAdapter.setOnLongClickListener(this);
            mViewHolder.mViewPager.setAdapter(mAdapter);
        }
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active,
            ColorFilter color_deactive) {

        Drawable res = context.getResources().getDrawable(
                R.drawable.action_call_white);
        // Only the active filter is applied; the inactive one is ignored.
        res.setColorFilter(color_active);
        return res;
    }

    @Override
    public boolean onLongClick(final View v) {

        // Returning false reports the long press as not handled.
        return false;
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.setting:
            case R.id.label:

                Action action = (Action)v.getTag();

                // Errors from running the action are printed and dropped; the sidebar has already
                // been closed by then.
                try {
                    closeSidebar(mContext);
                    action.execute(mContext);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;

            case R.id.image_action:
                closeSidebar(mContext);

                // Asks for any activity that shows the call-log directory type;
                // FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be an
                // Activity.
                Intent showCallLog = new Intent();
                showCallLog.setAction(android.content.Intent.ACTION_VIEW);
                showCallLog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                showCallLog.setType("vnd.android.cursor.dir/calls");
                mContext.startActivity(showCallLog);

                break;
        }

    }

    @Override
    public String getLabel(Context context) {

        return context.getString(R.string.call_special);
    }

    @Override
    public boolean useCustomView() {

        return true;
    }

    @Override
    public void onOpening() {
    }

    @Override
    public void onClosing() {
        // Removing the queued message keeps a result that is still waiting from rebuilding the
        // adapter after the bar has closed.
        if (mHandler != null)
            mHandler.removeMessages(MESSAGE_ID);
        if (mThread != null)
            try {
                mThread.interrupt();
            } catch (Throwable ignore) {}
    }

}
