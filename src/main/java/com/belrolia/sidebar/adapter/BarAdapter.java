/*
 * Adapter for the list of bars: each row shows the bar's title, a hidden caption when barState is
 * nonzero, and a more-options button. The BarModel is stored as the tag on both the title and the
 * button, so the single listener from setClickListener can tell which bar was tapped. The listener
 * is attached in getView, so rows bound before setClickListener keep the old one until they are
 * redrawn.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;

import java.util.List;

public class BarAdapter extends ArrayAdapter<BarModel> {
	private View.OnClickListener clickListener;
	private Context context;

	public BarAdapter(Context context, List<BarModel> items) {
		super(context, 0, items);
		
		this.context = context;
	}

	public void setClickListener(View.OnClickListener click) {
		clickListener = click;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows skip inflation, but their child views are looked up by id on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bar, null);
		}

		TextView label = (TextView)convertView.findViewById(R.id.label_bar);
		TextView detail = (TextView)convertView.findViewById(R.id.detail_bar);
        ImageView action = (ImageView)convertView.findViewById(R.id.action_more_bar);

		if(position >= 0 || position < getCount()) {
			BarModel bar = getItem(position);
			label.setTag(bar);
			label.setText(bar.getTitle(getContext()));
            // A nonzero barState shows the hidden caption; 0 removes the detail line from the
            // layout.
            if (bar.barState == 0)
                detail.setVisibility(View.GONE);
            else {
                detail.setVisibility(View.VISIBLE);
                detail.setText(context.getString(R.string.hidden));
            }

            action.setOnClickListener(clickListener);
            action.setTag(bar);
		}
		
		return convertView;
	}
}
