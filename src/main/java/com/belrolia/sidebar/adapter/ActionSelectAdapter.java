/*
 * Adapter for picking actions: each row shows an icon, a title and a checkbox whose checked state
 * mirrors selectedItems, which toggleSelected flips. Icons are built on first display and cached
 * by the action's key, with a default image when creation yields null. The checkbox carries the
 * action as its tag for click handlers, and hideCheckboxes makes it invisible while keeping its
 * space.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.drawing.BlueTintDrawableTask;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionSelectAdapter extends ItemArrayAdapter {

	protected LayoutInflater inflater;
	private final ArrayList<SidebarAction> selectedItems = new ArrayList<SidebarAction>();

	/**
	 * Keyed by getKey(), so actions sharing a key share one drawable.
	 */
	protected final HashMap<String, Drawable> iconCache = new HashMap<>();
	private boolean hideCheckboxes = false;

	public ActionSelectAdapter(Context context, ArrayList<SidebarAction> shortcutItems, boolean hideCheckboxes) {
		super(context, 0, 0, shortcutItems);
		inflater = LayoutInflater.from(context);

		this.hideCheckboxes = hideCheckboxes;
	}

	public ArrayList<SidebarAction> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * The first call adds the action and the next removes it, so toggling never stores duplicates.
	 */
	public void toggleSelected(SidebarAction action) {
		if (!selectedItems.contains(action))
			selectedItems.add(action);
		else
			selectedItems.remove(action);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SelectViewHolder holder;

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_action_select, null);
			holder = new SelectViewHolder(convertView);

			// Applied only when a row is inflated; recycled rows keep it. INVISIBLE keeps the row
			// layout the same width.
			if (hideCheckboxes)
				holder.check.setVisibility(View.INVISIBLE);

			convertView.setTag(holder);
		} else {
			holder = (SelectViewHolder) convertView.getTag();
		}

		SidebarAction item = getItemAt(position);

        String key = item.getKey();

        Drawable icon = iconCache.get(key);

        // A null result is stored as null, so creation is tried again on the next bind.
        if (icon == null) {
            icon = item.createDrawable(getContext(), BlueTintDrawableTask.createBlueFilter(getContext()), BlueTintDrawableTask.createBlueFilter(getContext()));
            iconCache.put(key, icon);
        }

		if ( icon != null)
		    holder.icon.setImageDrawable(icon);
		else {
			holder.icon.setImageResource(R.drawable.ic_app_default_dark);
		}

		holder.check.setChecked(selectedItems.contains(item));
		holder.check.setTag(item);
        holder.label.setText(item.getTitle(getContext()));

		return convertView;
	}

	class SelectViewHolder {
		TextView label;
		ImageView icon;
		CheckBox check;

		public SelectViewHolder(View v) {
			this.label = (TextView)v.findViewById(R.id.label);
			this.icon = (ImageView)v.findViewById(R.id.icon);
			this.check = ((CheckBox)v.findViewById(R.id.check));
		}
	}
}
