/*
 * Pager adapter serving a caller-supplied list of BaseFragment pages; getItem returns those same
 * instances rather than creating new ones. Page 0 is titled with the items string and every other
 * page with the options string.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.ui.BaseFragment;

import java.util.ArrayList;

public class ConfigPagerAdapter extends FragmentPagerAdapter {
	private final ArrayList<BaseFragment> fragments;
	private final Context context;

	public ConfigPagerAdapter(Context ctx, FragmentManager fm,
			ArrayList<BaseFragment> fragments) {
		super(fm);
		this.context = ctx;
		this.fragments = fragments;
	}

	/**
	 * Throws IndexOutOfBoundsException for positions outside the list.
	 */
	public BaseFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (position == 0)
			return context.getString(R.string.items);
		else
			return context.getString(R.string.options);
	}
}
