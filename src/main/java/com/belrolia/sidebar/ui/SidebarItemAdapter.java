/*
 * Adapter over a list of BarModel entries that shows each entry's title in a plain one-line row,
 * for both the closed view and the drop-down. findPositionById maps a barType value to its list
 * index so a caller can preselect an entry.
 */
package com.belrolia.sidebar.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belrolia.sidebar.model.BarModel;

import java.util.ArrayList;

class SidebarItemAdapter extends ArrayAdapter<BarModel> {
    Context context;
    /**
     * The same list instance is handed to ArrayAdapter, so findPositionById sees items added or
     * removed through the adapter.
     */
    ArrayList<BarModel> items;
    int selectedPosition = -1;

    public SidebarItemAdapter(Context context, ArrayList<BarModel> items) {
        super(context, 0, items);
        this.items = items;
        this.context = context;
    }

    /**
     * Linear scan that returns the first index whose barType equals id, or -1; for example, types
     * 5, 7, 7 with id 7 give 1.
     */
    public int findPositionById(int id) {
        int position = 0;
        for (BarModel item : items) {
            if (item.barType == id) {
                return position;
            }
            position++;
        }
        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }
        BarModel item = getItem(position);
        // The tag carries the BarModel so a handler holding only the view can read it back; the
        // cast below relies on simple_list_item_1's root being a TextView.
        view.setTag(item);
        ((TextView)view).setText(item.getTitle(context));
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Binds exactly as getDropDownView does.
        View view;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(android.R.layout.simple_list_item_1, null);
        } else {
            view = convertView;
        }
        BarModel item = getItem(position);
        view.setTag(item);
        ((TextView)view).setText(item.getTitle(context));
        return view;
    }
}
