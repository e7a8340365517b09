/*
 * Builds a sidebar item holding a pager of recently used applications, reloaded at most every
 * three seconds on a background thread. getCustomView registers for bar lifecycle events, then
 * inflates the layout and creates a main-looper Handler once. It then may start a loader that
 * posts its list to that handler, which calls createAdapter on the UI thread. createAdapter
 * rebuilds the adapter when the width changes and otherwise updates the data and redraws the
 * attached pages. onClosing cancels any pending delivery and interrupts the loader.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerAction;
import com.belrolia.sidebar.model.action.adapter.PageRender;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.SidebarView;
import com.belrolia.sidebar.view.ViewPager;

import java.util.ArrayList;

public class RecentSpecialAction extends Action
		implements View.OnClickListener, View.OnLongClickListener, OnBarLifecycle {

	private Context mContext;
	private AdapterViewPagerAction mAdapter;
	private ViewPager mViewPager;
	private ArrayList<Action> mData;
	private View mView;
	/**
	 * Start time of the last load in milliseconds; 0 at first, so the first call always loads.
	 */
	private long mLastUpdate;
	private int mWidth;
	/**
	 * Tags loader results so onClosing can remove them from the queue.
	 */
	protected static final int MESSAGE_ID = 0;
	private Thread mThread;
	private Handler mHandler;
	private Bar mBar;
	private SidebarView mParentView;

	public RecentSpecialAction() {
		super(26);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.recent_app);
	}

	@Override
	public boolean useCustomView() {
		return true;
	}

	@Override
	public View getCustomView(SidebarView parentView, Bar bar,
			View convertView) {
		// Lets onClosing run when the bar closes, to stop an in-flight load.
		parentView.addOnBarLifeCycle(this);
		mParentView = parentView;
		mContext = mParentView.getContext();
        mBar = bar;

		// The layout is inflated once and reused, so convertView is not used.
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.action_special_app, null);
			mViewPager = (ViewPager) mView.findViewById(R.id.viewPager_action);
		}

		if (mHandler == null) {
			// Main-looper handler so the loader's result reaches views on the UI thread.
			mHandler = new Handler(mContext.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					createAdapter((ArrayList<Action>) msg.obj);
				}
			};
		}

		// Reload the recent apps at most every 3 seconds, one loader at a time
		long curTime = System.currentTimeMillis();
		if (curTime - mLastUpdate > 3000
				&& (mThread == null || !mThread.isAlive())) {

			mLastUpdate = curTime;

			// Loads up to the resource-defined maximum of recent apps and posts them as the
			// message object.
			mThread = new Thread() {
				@Override
				public void run() {
					int number_max = mContext.getResources().getInteger(
							R.integer.number_max_item_special);
					ArrayList<Action> actions = Util
							.getListApplicationRecent(mContext, number_max);
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID,
							actions));
				}

			};
			mThread.start();
		}

		return mView;
	}

	private void createAdapter(ArrayList<Action> data) {
		// Unlike the message item there is no side icon, so the pager gets the full expand width.
		int width = mParentView.getExpandWidth();
		// Example: the width changing from 480 to 600 builds a new adapter, while the same width
		// reuses it.
		if (mAdapter == null || mWidth != width) {
			mWidth = width;
			mData = data;

			mAdapter = new AdapterViewPagerAction(mContext, mData, mBar, mWidth, null);
			mAdapter.setOnClickListener(this);
			mAdapter.setOnLongClickListener(this);
			mViewPager.setAdapter(mAdapter);

		} else {

			mAdapter.setData(data);

			// Redraws only the pages attached to the pager, found by their index tag, such as "0"
			// and "1"; the others are skipped.
			int pc = mAdapter.getCount();
			for (int i = 0; i < pc; i++) {
				View view = mViewPager.findViewWithTag(Integer.toString(i));
				if (view != null) {
					PageRender pageRender = (PageRender) view.getTag(R.id.tag);
					pageRender.render();
				}
			}
		}
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active,
			ColorFilter color_deactive) {
		// Returned without a color filter; both filter arguments are ignored.
		return context.getResources().getDrawable(
				R.drawable.action_app_default);
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses are not consumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.label:
		case R.id.setting:
			// The tag is read only for label and setting views, which carry an Action.
			Action action = (Action) v.getTag();
			try {
				// Closes the sidebar, then launches the chosen app action; errors are printed and
				// swallowed.
				closeSidebar(mContext);
				action.execute(mContext);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onOpening() {

	}

	@Override
	public void onClosing() {
		// Drops undelivered results so createAdapter does not run after the bar has closed.
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_ID);
		}
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Throwable e) {

			}
		}
	}

}
