/*
 * Shows a list of SidebarAction items as one text row each and filters them by label. getView and
 * getDropDownView both build rows through createViewFromResource, and initAdapter gives both the
 * same layout resource. The filter copies the current items into filteredItems the first time it
 * runs and matches every later query against that copy. publishResults then clears the shared
 * items list and refills it in place, so the list given to the constructor changes too.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.belrolia.sidebar.model.SidebarAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ItemArrayAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private LayoutInflater inflater;
	private List<SidebarAction> items;
	private int itemLayout;
	private int dropDownLayout;
	/**
	 * Zero means the root view of the inflated layout is itself the TextView; any other value is
	 * an id looked up inside the layout.
	 */
	private int textViewId = 0;
	private boolean dataSetDirty = true;
	private final Object lock = new Object();
	/**
	 * Taken once, on the first filtering pass, so later queries match against the full list and
	 * not against items, which publishResults overwrites.
	 */
	private ArrayList<SidebarAction> filteredItems;
	private ItemArrayFilter filter;

	/**
	 * A recycled convertView is reused as it is. Otherwise the layout is inflated with parent so
	 * it gets that parent's layout params, but it is not attached. A non-TextView target is
	 * reported as IllegalStateException, and a textViewId missing from the layout leaves text
	 * null.
	 */
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

		View view;
		TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}

		try {
			if (textViewId == 0) {
				// If no custom field is assigned, assume the whole resource is a TextView
				text = (TextView) view;
			} else {
				// Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(textViewId);
			}
		} catch (ClassCastException e) {
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}

		final SidebarAction item = getItemAt(position);
		// This branch runs only for a SidebarAction subtype that also implements CharSequence;
		// every other item shows its toString().
		if (item instanceof CharSequence) {
			text.setText((CharSequence) item);
		} else {
			text.setText(item.toString());
		}
		return view;
	}

	/**
	 * The drop-down layout and the row layout are the same resource; no other code in this class
	 * changes dropDownLayout.
	 */
	private void initAdapter(Context context, int itemLayout, int textViewId, List<SidebarAction> items) {
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dropDownLayout = itemLayout;
		this.itemLayout = itemLayout;
		this.items = items;
		this.textViewId = textViewId;
	}

	public ItemArrayAdapter(Context context, int textViewResourceId, int textViewId, List<SidebarAction> items) {
		initAdapter(context, textViewResourceId, textViewId, items);
	}

	public SidebarAction getItemAt(int position) {
		return items.get(position);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownLayout);
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemArrayFilter();
		}
		return filter;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, itemLayout);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		dataSetDirty = true;
	}

	private class ItemArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			final FilterResults results = new FilterResults();
			final Context context = getContext();

			// Runs in the filter's worker thread, and the snapshot is copied under lock.
			if (filteredItems == null) {
				synchronized (lock) {
					filteredItems = new ArrayList<SidebarAction>(items);
				}
			}

			// An empty or null prefix returns a copy of the whole snapshot, which restores the
			// unfiltered list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<SidebarAction> list;
				synchronized (lock) {
					list = new ArrayList<SidebarAction>(filteredItems);
				}
				results.values = list;
				results.count = list.size();
			} else {
				// For example, "Cam" becomes "cam" and keeps "Open Camera", because "open camera"
				// contains it.
				final String queryString = prefix.toString().toLowerCase(Locale.getDefault());

				ArrayList<SidebarAction> items;
				synchronized (lock) {
					items = new ArrayList<SidebarAction>(filteredItems);
				}

				final ArrayList<SidebarAction> values = items;
				final int count = values.size();

				final ArrayList<SidebarAction> newValues = new ArrayList<SidebarAction>();

				for (int i = 0; i < count; i++) {
					final SidebarAction item = values.get(i);
					String itemName = item.getLabel(context);
					// A null label becomes empty, and an empty label can't contain a non-empty
					// query, so such items drop out of every non-empty search.
					if (itemName == null) {
						itemName = "";
					}
					final String itemLower = itemName.toLowerCase();
					if (itemLower.startsWith(queryString) || itemLower.contains(queryString)) {
						newValues.add(item);
					} else {
						final String[] words = itemLower.split(" ");
						for (String word : words) {
							if (word.startsWith(queryString)) {
								newValues.add(item);
								break;
							}
						}
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The Filter contract runs this on the UI thread. results.values is always a fresh
			// list, so clearing items first doesn't empty it.
			items.clear();
			items.addAll((ArrayList<SidebarAction>) results.values);

			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetChanged();
			}
		}
	}
}
