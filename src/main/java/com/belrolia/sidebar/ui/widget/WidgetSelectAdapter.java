/*
 * Binds a list of app widget entries to rows showing an icon, a label and a description. Each row
 * is built once and then reused through a ViewHolder stored in its tag. Icons are cached by the
 * provider's package name, so every widget from one package shows the first icon loaded for it.
 */
package com.belrolia.sidebar.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.action.builtin.AppWidgetItem;

import java.util.ArrayList;
import java.util.HashMap;

class WidgetSelectAdapter extends ArrayAdapter<AppWidgetItem> {

    /**
     * Keyed by provider package, not by widget, so widgets from the same package share one cached
     * icon.
     */
    private final HashMap<String, Drawable> iconCache = new HashMap<String, Drawable>();
    private final LayoutInflater inflater;

    public WidgetSelectAdapter(Context context, ArrayList<AppWidgetItem> items) {
        // Resource ids are 0 because getView inflates its own layout rather than relying on
        // ArrayAdapter's default row.
        super(context, 0, 0, items);
        inflater = LayoutInflater.from(context);
    }

    public void addItems(ArrayList<AppWidgetItem> items) {
        // addAll only exists from Honeycomb on, so older releases add the items one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            addAll(items);
        } else {
            for (AppWidgetItem item : items) {
                add(item);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A null convertView means no row is available for reuse, so a new one is inflated and
        // given its holder.
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_widget_select, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        AppWidgetItem item = getItem(position);

        Drawable icon = iconCache.get(item.info.provider.getPackageName());
        if (icon == null) {
            icon = item.getIcon(getContext());
            // Only a real icon is cached; when getIcon returns null, the default drawable is used
            // but not stored, so the lookup runs again the next time that row is bound.
            if (icon != null) {
                iconCache.put(item.info.provider.getPackageName(), icon);
            } else {
                //noinspection deprecation
                icon = getContext().getResources().getDrawable(R.drawable.ic_app_default_dark);
            }
        }

        holder.iconView.setImageDrawable(icon);
        holder.labelView.setText(item.getLabel());
        holder.detailView.setText(item.getDescription(getContext()));
        return view;
    }

    /**
     * Keeps the three child views found once per inflated row, so rebinding skips findViewById.
     */
    class ViewHolder {
        TextView labelView;
        TextView detailView;
        ImageView iconView;

        public ViewHolder(View view) {
            labelView = (TextView) view.findViewById(R.id.label);
            detailView = (TextView) view.findViewById(R.id.detail);
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
