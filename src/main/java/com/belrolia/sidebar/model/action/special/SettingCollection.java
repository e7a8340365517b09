/*
 * Offers a pager of quick toggles, kept in a fixed list built in the constructor, and keeps their
 * displayed state current. getCustomView rebuilds the view and adapter when the expand width
 * changes. Otherwise it refreshes the current page only after a click or long click has run a
 * toggle. Page selection and onPostViewRender also refresh the page shown. addReceiverFilters
 * merges every toggle's broadcast filters so state changes for any of them reach the bar.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.AirplaneAction;
import com.belrolia.sidebar.model.action.AutoRotateAction;
import com.belrolia.sidebar.model.action.GPSAction;
import com.belrolia.sidebar.model.action.KillAppAction;
import com.belrolia.sidebar.model.action.MobileDataAction;
import com.belrolia.sidebar.model.action.WiFiAction;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerAction;
import com.belrolia.sidebar.view.SidebarView;
import com.belrolia.sidebar.view.ViewPager;

import java.util.ArrayList;

public class SettingCollection extends Action
		implements View.OnClickListener, View.OnLongClickListener {

	private Context mContext;
	private AdapterViewPagerAction mAdapter;
	private ViewPager mViewPager;
	/**
	 * Filled once in the constructor and handed to the adapter; insertion order is the page order.
	 */
	private final ArrayList<Action> listSetting = new ArrayList<Action>();
	private View mView;
	private int mWidth;
	/**
	 * Set after a toggle runs without throwing, and cleared by the next getCustomView, so each
	 * change causes one refresh.
	 */
	private boolean mDataChanged = false;

	public SettingCollection() {
		super(23);
		setAction();
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.setting_collection);
	}

	@Override
	public boolean useCustomView() {
		return true;
	}

	private void setAction() {
		listSetting.add(new WiFiAction());
		listSetting.add(new MobileDataAction());
		listSetting.add(new BrightnessAction());
		listSetting.add(new GPSAction());
		listSetting.add(new AirplaneAction());
		listSetting.add(new AutoRotateAction());
		listSetting.add(new KillAppAction());
	}

	@Override
	public View getCustomView(SidebarView mParentView, Bar bar, View convertView) {

		mContext = mParentView.getContext();

		int width = mParentView.getExpandWidth();
		// A width change re-inflates the whole layout, so the pager and adapter are replaced
		// together; the same width keeps both.
		if (mAdapter == null || mWidth != width) {
			mWidth = width;
			mView = LayoutInflater.from(mContext).inflate(
					R.layout.action_special_app, null);
			mViewPager = (ViewPager) mView.findViewById(R.id.viewPager_action);

			mAdapter = new AdapterViewPagerAction(mContext, listSetting, bar, mWidth, null);
			mAdapter.setOnClickListener(this);
			mAdapter.setOnLongClickListener(this);
			mViewPager.setAdapter(mAdapter);
			// Refreshing on selection makes a newly shown page reflect the current device state.
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					mAdapter.updateDataSetChanged(mViewPager, position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		} else if (mDataChanged) {
			// With the same width and no toggle run since the last call, the view is returned
			// without a refresh.
			mAdapter.updateDataSetChanged(mViewPager, mViewPager.getCurrentItem());
		}

		mDataChanged = false;

		return mView;
	}

	@Override
	public void onPostViewRender() {
		// Guarded because the hook can be called before getCustomView has created the adapter and
		// pager.
		if (mAdapter != null && mViewPager != null) {
			mAdapter.updateDataSetChanged(mViewPager, mViewPager.getCurrentItem());
		}
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active,
			ColorFilter color_deactive) {
		Drawable res = context.getResources().getDrawable(
				R.drawable.action_setting_white);
		res.setColorFilter(color_active);
		return res;
	}

	@Override
	public void addReceiverFilters(IntentFilter filter) {
		// Each toggle adds its own actions to the shared filter.
		for (Action action : listSetting) {
			action.addReceiverFilters(filter);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only label views carry an Action tag; other views are ignored.
		if (id == R.id.label) {
			Action action = (Action) v.getTag();
			try {
				closeSidebar(mContext);
				action.execute(mContext);

				// Set after execute returns, so a throwing action does not trigger a refresh.
				mDataChanged = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();

		if (id == R.id.label) {
			Action action = (Action) v.getTag();
			try {
				closeSidebar(mContext);
				// A long press runs the toggle's long-click behavior instead of execute.
				action.executeLongClick(mContext);

				mDataChanged = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// Consumes the long press so no ordinary click follows it.
			return true;
		}

		// Returns false when the view is not a toggle label.
		return false;
	}

}
