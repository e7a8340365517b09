/*
 * Builds a sidebar item that shows a messaging icon beside a pager of recent-message actions, and
 * reloads that list off the main thread. getCustomView registers for bar lifecycle events and
 * creates the view holder and a main-looper Handler once. It then may start a loader thread whose
 * result the handler passes to createAdapter on the UI thread. createAdapter either rebuilds the
 * adapter or swaps in the new list and re-renders the attached pages. onClosing drops any
 * undelivered result and interrupts the loader.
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

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerActionMessage;
import com.belrolia.sidebar.model.action.adapter.PageRender;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class MessageSpecialAction extends Action
		implements View.OnClickListener, View.OnLongClickListener, OnBarLifecycle {

	private Context mContext;
	private AdapterViewPagerActionMessage mAdapter;
	private SpecialPhoneViewHolder mViewHolder;
	private ArrayList<Action> mData;

	/**
	 * Start time in milliseconds of the last load; it starts at 0, so the first getCustomView call
	 * always loads.
	 */
	private long mLastUpdate;
	/**
	 * Pager width the current adapter was built with; createAdapter compares it to decide whether
	 * to rebuild.
	 */
	private int mWidth;
	/**
	 * Tags loader results, so onClosing can remove just those pending messages.
	 */
	protected static final int MESSAGE_ID = 0;
	Thread mThread;
	private Handler mHandler;
	private Bar mBar;
	private SidebarView mParentView;

	public MessageSpecialAction() {
		super(25);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.message_special);
	}

	@Override
	public boolean isSupportFeature() {
		// The item is offered only when the shared feature map flags telephony as present.
		return SideBarApp.FEATUREMAP
				.get(PackageManager.FEATURE_TELEPHONY);
	}

	@Override
	public boolean useCustomView() {
		return true;
	}

	@Override
	public View getCustomView(SidebarView parentView, Bar bar,
			View convertView) {
		// Registration lets onClosing cancel a pending load when the bar closes.
		parentView.addOnBarLifeCycle(this);
		mParentView = parentView;
		mContext = mParentView.getContext();
        mBar = bar;
        
        // The holder is built once and reused on later calls, so convertView is not used; the
        // icon's listener leads to the image_action case in onClick.
        if (mViewHolder == null) {
        	mViewHolder = new SpecialPhoneViewHolder(mContext, bar);
        	mViewHolder.mImageView.setOnClickListener(this);
        	mViewHolder.mImageView.setImageResource(R.drawable.ic_extension_sms);
        	mViewHolder.mImageView.setColorFilter(bar.getIconColorFilter(mContext));
        }

		if (mHandler == null) {
			// Bound to the main looper so that createAdapter touches views on the UI thread,
			// although the list is produced on the loader thread.
			mHandler = new Handler(mContext.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					createAdapter((ArrayList<Action>) msg.obj);
				}
			};
		}

		// Reload the recent messages at most every 5 seconds, one loader at a time
		long curTime = System.currentTimeMillis();
		// Example: after a load at t=9000, a call at t=12000 gives 3000, which is not over 5000,
		// so the old pager content is returned unchanged.
		if (curTime - mLastUpdate > 5000
				&& (mThread == null || !mThread.isAlive())) {

			mLastUpdate = curTime;

			// The list is capped at an integer resource and travels to the handler as the message
			// object.
			mThread = new Thread() {
				@Override
				public void run() {
					int number_max = mContext.getResources().getInteger(
							R.integer.number_max_item_special);
					ArrayList<Action> actions = Util.getListRecentMessage(
							mContext, number_max);
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ID,
							actions));
				}

			};
			mThread.start();
		}

		// Returned at once; the pager fills in later, when the handler message arrives.
		return mViewHolder.mView;
	}

	private void createAdapter(ArrayList<Action> data) {
		// The icon sits beside the pager, so its width is subtracted. Example: expand width 600
		// and dimension 120.0 give 480; the cast drops any fraction.
		int width = (int) (mParentView.getExpandWidth() - mContext
				.getResources().getDimension(R.dimen.width_icon_call_mess));
		if (mAdapter == null || mWidth != width) {
			mWidth = width;
			mData = data;

			// A new adapter is needed on first load or after the width changes, because the width
			// is passed in at construction.
			mAdapter = new AdapterViewPagerActionMessage(mContext, mData, mBar, mWidth);
			mAdapter.setOnClickListener(this);
			mAdapter.setOnLongClickListener(this);
			mViewHolder.mViewPager.setAdapter(mAdapter);

		} else {

			mAdapter.setData(data);

			// Pages are tagged with their index as a string, and only pages attached to the pager
			// are found; each carries its PageRender under R.id.tag, and pages not found are
			// skipped.
			int pc = mAdapter.getCount();
			for (int i = 0; i < pc; i++) {
				View view = mViewHolder.mViewPager.findViewWithTag(Integer.toString(i));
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
		Drawable res = context.getResources().getDrawable(
				R.drawable.action_sms_white);
		// Only the active filter is applied; color_deactive is ignored.
		res.setColorFilter(color_active);
		return res;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Label and setting views carry their Action in the tag; the icon case does not read it.
		Action action = (Action) v.getTag();
		switch (id) {
		case R.id.label:
		case R.id.setting:
			// The sidebar is closed before the action runs, and any failure is printed and
			// swallowed.
			try {
				closeSidebar(mContext);
				action.execute(mContext);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			break;
		case R.id.image_action:
			closeSidebar(mContext);
			try {
				// Opens the messaging app by the MIME type; NEW_TASK lets the start work from a
				// context that may not be an Activity.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType("vnd.android-dir/mms-sms");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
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
		// Removing queued results keeps createAdapter from running after the bar has closed.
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
