/*
 * Inflates the icon-plus-pager layout once and keeps its root, icon and pager, so the caller can
 * reuse them without repeated lookups.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.view.ViewPager;

/**
 * ViewHolder for a special action laid out as an icon beside a pager
 */
public class SpecialPhoneViewHolder {

	/**
	 * Root of the inflated layout; callers return it as the item's view.
	 */
	public View mView;
	public ImageView mImageView;
	public ViewPager mViewPager;

	public SpecialPhoneViewHolder(Context context, Bar bar) {
		mView = LayoutInflater.from(context).inflate(
				R.layout.action_special_phone, null);
		mImageView = (ImageView) mView.findViewById(R.id.image_action);
		mViewPager = (ViewPager) mView.findViewById(R.id.viewPager_action);
	}
}
