/*
 * Shows recently used apps in a paged view inside the sidebar. createView registers this action
 * with the sidebar, inflates the layout once and, at most every 3 seconds, starts a background
 * thread that fetches recent apps. The thread posts the list as message 0 to a main-looper
 * handler, which passes it to showItems on the UI thread. onDone drops a pending result and
 * interrupts the loader. Taps on a label or setting view close the sidebar and forward to the
 * tapped app's action.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.pager.ActionPagerAdapter;
import com.belrolia.sidebar.model.action.pager.Page;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class RecentAppsAction extends SidebarAction implements View.OnClickListener, View.OnLongClickListener, ActionCallback{

	private SidebarView sidebarView;
	private Context context;
	private View rootView;
	private ViewPager pager;
	private ActionPagerAdapter adapter;
	private int expandWidth;
	private ArrayList<SidebarAction> items;
	private Handler handler;
	private Thread loaderThread;
	private long lastLoadTime;
	private BarModel settings;

	public RecentAppsAction() {
		super(26);
	}

	/**
	 * Runs on the main thread via the handler, and relies on sidebarView, context, settings and
	 * pager that createView set earlier.
	 */
	private void showItems(ArrayList<SidebarAction> items) {
		final int newWidth = sidebarView.getExpandWidth();
		// A new adapter is built on the first result or when the sidebar's expand width changed,
		// because the adapter is created with a fixed width; otherwise the existing adapter is
		// reused.
		if (adapter == null || expandWidth != newWidth) {
			this.expandWidth = newWidth;
			this.items = items;
			adapter = new ActionPagerAdapter(context, this.items, settings, expandWidth, null);
			adapter.setClickListener(this);
			adapter.setLongClickListener(this);
			
			pager.setAdapter(adapter);
		}else{
			// Only pages currently attached to the pager are re-rendered; pages not found by tag
			// are built from the new items when they are next created.
			adapter.replaceItems(items);			
			
			int childCount = adapter.getCount();
			for (int i = 0; i < childCount; i++) {
				// Pages are tagged with their index, so every shown page can be found by it
				final View page = pager.findViewWithTag(Integer.toString(i));
				if (page != null) {
					final Page renderedView = (Page) page.getTag(R.id.tag);
					renderedView.render();
				}
			}
			
		}
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter filter, ColorFilter filter2) {
		return context.getResources().getDrawable(R.drawable.action_app_default);
	}

	@Override
	public View createView(SidebarView sidebarView, BarModel settings, View view) {
		sidebarView.addActionItem(this);
		this.sidebarView = sidebarView;
		this.context = this.sidebarView.getContext();
		this.settings = settings;

		if (rootView == null) {			
			rootView = LayoutInflater.from(context).inflate(R.layout.action_special_app, null);
			pager = (ViewPager) rootView.findViewById(R.id.viewPager_action);			
		}

		if (handler == null) {
			handler = new Handler(context.getMainLooper()){
				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					showItems((ArrayList<SidebarAction>) msg.obj);
				}
			};
		}

		final long time = System.currentTimeMillis();
		// Reloads only if more than 3000 ms passed since the last load and no loader is still
		// running; e.g. last load at 10000 and a call at 12500 gives 2500, so the previous list
		// stays.
		if (time - lastLoadTime > 3000 && (loaderThread == null || !loaderThread.isAlive())) {
			lastLoadTime = time;
			loaderThread = new Thread() {

				@Override
				public void run() {

					final int count = context.getResources().getInteger(R.integer.number_max_item_special);
					final ArrayList<SidebarAction> items = SidebarHelper.getRecentApps(context, count);
					// Message what is 0, which is the value onDone removes.
					handler.sendMessage(handler.obtainMessage(0, items));
				}

			};
			loaderThread.start();
		}
		return rootView;
	}

	@Override
	public void onDone() {
		if (handler != null) {
			// Drops a result that has been posted but not yet handled, so it is not shown after
			// the action is done.
			handler.removeMessages(0);
		}
		if (loaderThread != null) {
			try {
				// Any exception from the interrupt call is ignored.
				loaderThread.interrupt();
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.recent_app);
	}

	@Override
	public boolean isExclusive() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		final int tag = v.getId();
		if (tag == R.id.label || tag == R.id.setting) {
			final SidebarAction action = (SidebarAction) v.getTag();
			try {
				// The sidebar is closed before the app's action runs; a failure in either is
				// printed and not passed on.
				closeSidebar(context);
				action.onClick(context);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}
	
}
