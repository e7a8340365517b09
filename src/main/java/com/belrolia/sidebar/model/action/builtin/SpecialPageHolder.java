/*
 * Inflates the phone-style special layout and keeps its root, its action icon and its pager in
 * public fields. SmsAction creates one, sets up the icon and fills the pager.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import android.support.v4.view.ViewPager;

public class SpecialPageHolder{
	
	public View rootView;
	public ImageView icon;
	public ViewPager pager;
	
	public SpecialPageHolder(Context context, BarModel settings){
		rootView = LayoutInflater.from(context).inflate(R.layout.action_special_phone, null);
		icon = (ImageView) rootView.findViewById(R.id.image_action);
		pager = (ViewPager) rootView.findViewById(R.id.viewPager_action);
	}
	
}
