/*
 * Shows recent SMS entries in a single-row pager next to an icon that opens the messaging app. The
 * layout comes from SpecialPageHolder, built once in createView. As in the recent-apps action, a
 * background thread fetches entries (here at most every 5 seconds) and posts them as message 0 to
 * a main-looper handler that calls showItems. The pager width is the sidebar's expand width minus
 * the icon dimension. isSupported depends on the telephony feature flag, and onDone drops pending
 * results and interrupts the loader.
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
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.pager.Page;
import com.belrolia.sidebar.model.action.pager.SingleRowAdapter;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public class SmsAction extends SidebarAction implements View.OnClickListener, View.OnLongClickListener, ActionCallback{

	/**
	 * Holds the last loader started; a new one starts only once it is no longer alive.
	 */
	Thread loaderThread;
	private SidebarView sidebarView;
	private Context context;
	private SpecialPageHolder holder;
	private ArrayList<SidebarAction> items;
	private SingleRowAdapter adapter;
	private int expandWidth;
	private Handler handler;
	private long lastLoadTime;
	private BarModel settings;

	public SmsAction() {
		super(25);
	}

	private void showItems(ArrayList<SidebarAction> items) {
		// Leaves room for the icon beside the pager, e.g. expand width 600 and an icon dimension
		// of 80.5 give (int) 519.5 = 519; a change in either value rebuilds the adapter.
		final int newWidth = (int) (sidebarView.getExpandWidth() - context.getResources().getDimension(R.dimen.width_icon_call_mess));
		if (adapter == null || expandWidth != newWidth) {
			this.expandWidth = newWidth;
			this.items = items;
			adapter = new SingleRowAdapter(context, this.items, settings, expandWidth);
			adapter.setClickListener(this);
			adapter.setLongClickListener(this);
			
			holder.pager.setAdapter(adapter);
		}else{
			adapter.replaceItems(items);			
			
			int childCount = adapter.getCount();
			for (int i = 0; i < childCount; i++) {
				// Pages are tagged with their index, so every shown page can be found by it
				final View page = holder.pager.findViewWithTag(Integer.toString(i));
				if (page != null) {
					final Page renderedView = (Page) page.getTag(R.id.tag);
					renderedView.render();
				}
			}
			
		}
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter filter, ColorFilter filter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_sms_white);
		drawable.setColorFilter(filter);
		return drawable;
	}

	@Override
	public View createView(SidebarView sidebarView, BarModel settings, View view) {
		sidebarView.addActionItem(this);
		this.sidebarView = sidebarView;
		this.context = this.sidebarView.getContext();
		this.settings = settings;

		// The holder, and with it the icon's listener, image and color filter, is set up only on
		// the first createView call, so later settings changes do not recolor the icon.
		if (holder == null) {
			holder = new SpecialPageHolder(context, settings);
			holder.icon.setOnClickListener(this);
			holder.icon.setImageResource(R.drawable.ic_extension_sms);
			holder.icon.setColorFilter(settings.getIconFilter(context));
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
		// Example: last load at 20000 and a call at 24000 gives 4000, not above 5000, so no reload
		// starts.
		if (time - lastLoadTime > 5000 && (loaderThread == null || !loaderThread.isAlive())) {
			lastLoadTime = time;
			loaderThread = new Thread() {

				@Override
				public void run() {

					final int count = context.getResources().getInteger(R.integer.number_max_item_special);
					final ArrayList<SidebarAction> items = SidebarHelper.getRecentSms(context, count);
					// The list is posted with what 0, which onDone removes if it is still pending.
					handler.sendMessage(handler.obtainMessage(0, items));
				}

			};
			loaderThread.start();
		}
		return holder.rootView;
	}

	@Override
	public void onDone() {
		if (handler != null) {
			handler.removeMessages(0);
		}
		if (loaderThread != null) {
			try {
				loaderThread.interrupt();
			} catch (Throwable t) {
			}
		}
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.message_special);
	}

	@Override
	public boolean isSupported() {
		// Reads the cached flag for the telephony hardware feature from SideBarApp.featureSupport.
		return SideBarApp.featureSupport.get("android.hardware.telephony");
	}

	@Override
	public boolean isExclusive() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		final int tag = v.getId();
		// The tag is read before the id is checked, so it is also read for the icon view, where it
		// is not used.
		final SidebarAction action = (SidebarAction) v.getTag();
		if (tag == R.id.label || tag == R.id.setting) {
			try {
				closeSidebar(context);
				action.onClick(context);
				// The helper activity is started after the entry's own action.
				startHelperActivity(context);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}else if (tag == R.id.image_action) {
			closeSidebar(context);
			try {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Asks the system for an activity that handles the mms-sms directory type, which
				// opens the messaging app.
				intent.setType("vnd.android-dir/mms-sms");
				// FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that
				// is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				startHelperActivity(context);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
	
}
