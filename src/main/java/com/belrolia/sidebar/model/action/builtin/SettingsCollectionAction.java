/*
 * Groups seven toggle actions (Wi-Fi, mobile data, brightness, GPS, airplane mode, auto-rotation,
 * kill app) into one paged view. The list is built once in the constructor and shared with the
 * adapter. createView builds the layout and adapter on first use or when the expand width changes;
 * otherwise it refreshes the current page only if a click happened since the last call.
 * registerFilter forwards to every child so one intent filter covers all their broadcasts.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.AirplaneModeAction;
import com.belrolia.sidebar.model.action.AutoRotationAction;
import com.belrolia.sidebar.model.action.GpsToggler;
import com.belrolia.sidebar.model.action.KillAppAction;
import com.belrolia.sidebar.model.action.MobileDataAction;
import com.belrolia.sidebar.model.action.WifiAction;
import com.belrolia.sidebar.model.action.pager.ActionPagerAdapter;
import com.belrolia.sidebar.view.SidebarView;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class SettingsCollectionAction extends SidebarAction implements View.OnClickListener, View.OnLongClickListener {

	private Context context;
	private View rootView;
	private ViewPager pager;
	private ActionPagerAdapter adapter;
	private int expandWidth;
	/**
	 * The same list object is passed to every adapter this class creates, so rebuilding the
	 * adapter never rebuilds the actions.
	 */
	private final ArrayList<SidebarAction> items = new ArrayList<SidebarAction>();
	/**
	 * Set after a forwarded click or long click and cleared at the end of every createView call.
	 */
	private boolean needsRefresh = false;

	public SettingsCollectionAction() {
		super(23);
		buildItems();
	}

	private void buildItems() {
		items.add(new WifiAction());
		items.add(new MobileDataAction());
		items.add(new BrightnessAction());
		items.add(new GpsToggler());
		items.add(new AirplaneModeAction());
		items.add(new AutoRotationAction());
		items.add(new KillAppAction());
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter filter, ColorFilter filter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_setting_white);		
		drawable.setColorFilter(filter);
		return drawable;
	}

	@Override
	public View createView(SidebarView sidebarView, BarModel settings, View view) {
		this.context = sidebarView.getContext();
		final int newWidth = sidebarView.getExpandWidth();
		if (adapter == null || expandWidth != newWidth) {
			this.expandWidth = newWidth;
			// When the width changes, the whole layout is re-inflated and the previous pager and
			// adapter are replaced.
			rootView = LayoutInflater.from(context).inflate(R.layout.action_special_app, null);
			pager = (ViewPager) rootView.findViewById(R.id.viewPager_action);
			adapter = new ActionPagerAdapter(context, items, settings, expandWidth, null);
			adapter.setClickListener(this);
			adapter.setLongClickListener(this);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				
				@Override
				public void onPageSelected(int page) {
					// Refreshes each page as it becomes selected, so the toggles shown match the
					// current state.
					adapter.refreshPage(pager, page);					
				}
				
				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
				}
			});
		}else{
			// Example: a tap toggles Wi-Fi and sets needsRefresh; the next createView at the same
			// width refreshes only the current page, then clears the flag.
			if(needsRefresh) adapter.refreshPage(pager, pager.getCurrentItem());
		}
		needsRefresh = false;
		return rootView;
	}

	@Override
	public void registerFilter(IntentFilter intentFilter) {
		for (SidebarAction action : items) {
			action.registerFilter(intentFilter);
		}
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.setting_collection);
	}

	@Override
	public boolean isExclusive() {
		return true;
	}
	
	@Override
	public void onDetached() {
		// Refreshes the current page when detached; skipped if createView never ran.
		if(adapter != null && pager != null) adapter.refreshPage(pager, pager.getCurrentItem());
	}
	
	@Override
	public void onClick(View v) {
		final int tag = v.getId();
		if (tag == R.id.label) {
			final SidebarAction action = (SidebarAction) v.getTag();
			try {
				closeSidebar(context);
				action.onClick(context);
				needsRefresh = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Long presses on label views are consumed (true) even if the forwarded call fails; other
		// views return false.
		if (v.getId() == R.id.label) {
			final SidebarAction action = (SidebarAction) v.getTag();
			try {
				closeSidebar(context);
				action.onLongClick(context);
				needsRefresh = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return true;
		}
		return false;
	}
}
