/*
 * Draws each extension listing as an item_action_select row showing its icon and title. Rows are
 * reused through a ViewHolder stored as the view tag. The row's checkbox is always hidden, and a
 * listing without an icon gets a default image with any tint cleared.
 */
package com.belrolia.sidebar.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;

import java.util.ArrayList;

class ExtensionListSelectAdapter extends
		ArrayAdapter<ExtensionManager.ExtensionListing> implements
		CONST {

	protected LayoutInflater layoutInflater;
	protected View.OnClickListener mOnClickListener;

	class ViewHolder {
		TextView name;
		ImageView icon;
		CheckBox check;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.label);
			icon = (ImageView) view.findViewById(R.id.icon);
			check = (CheckBox) view.findViewById(R.id.check);
		}
	}

	public ExtensionListSelectAdapter(Context context,
			ArrayList<ExtensionManager.ExtensionListing> extensionList) {
		// The zero resource and text ids are never used, because getView below inflates and fills
		// every row itself.
		super(context, 0, 0, extensionList);
		layoutInflater = LayoutInflater.from(context);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_action_select, null);
			holder = new ViewHolder(convertView);
			// Hidden once when the row is first inflated; recycled rows keep it hidden.
			holder.check.setVisibility(View.INVISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ExtensionManager.ExtensionListing extention = getItem(position);

		// Both branches set the tint explicitly because a recycled row may still carry the other
		// branch's filter.
		if (extention.icon != null) {
			holder.icon.setColorFilter(getContext().getResources().getColor(
					R.color.holo_blue_dark));
			holder.icon.setImageDrawable(extention.icon);
		} else {
			holder.icon.clearColorFilter();
			holder.icon.setImageResource(R.drawable.ic_app_default_dark);
		}

		holder.name.setText(extention.title);

		return convertView;
	}
}
