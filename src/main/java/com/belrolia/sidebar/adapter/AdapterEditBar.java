/*
 * Serves a caller-supplied list of fragments as pager pages. The first page is titled with the
 * items string and every later page with the options string.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.belrolia.sidebar.R;

import java.util.ArrayList;

public class AdapterEditBar extends FragmentPagerAdapter {
	private final ArrayList<SherlockFragment> mListFragments;
	private final Context context;

	public AdapterEditBar(Context context, FragmentManager fm, ArrayList<SherlockFragment> _listFrg) {
		super(fm);
		this.context = context;
		// Kept by reference, not copied, so getCount and getItem follow the caller's list.
		mListFragments = _listFrg;
	}

	@Override
	public SherlockFragment getItem(int position) {
		// position must be in 0..size-1, or the list throws IndexOutOfBoundsException.
		return mListFragments.get(position);
	}

	@Override
	public int getCount() {
		return mListFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only position 0 gets items; positions 1, 2 and beyond all get options.
		return position == 0 ? context.getString(R.string.items) : context.getString(R.string.options);
	}

}
