/*
 * Supplies the rows of a sidebar list from the bar's action list, which the adapter, the bar and
 * the filter share. At construction it reads the bar's theme, icon size and option bits, and picks
 * one holder factory that inflates, reuses and binds every ordinary row. Icons are loaded on
 * demand by loadIcon, or by loadIconsAsync, which fills the shared static cache and patches rows
 * that are on screen. Filtering snapshots the full list once, then rewrites the shared list in
 * place with the matching actions.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.ColorUtils;
import com.belrolia.sidebar.drawing.DrawableProvider.DrawableResult;
import com.belrolia.sidebar.drawing.DrawableTask;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;
import java.util.List;

public final class SidebarAdapter extends ArrayAdapter<SidebarAction> {
	/**
	 * Static, so every adapter instance reads and writes the same cache, keyed by action. Since
	 * sizeOf is not overridden here, the limit of 200 counts entries, not bytes.
	 */
	public static LruCache<SidebarAction, Drawable> iconCache = new LruCache<SidebarAction, Drawable>(200);
	
	private final SidebarView sidebarView;
	private final ThemeConfig style;
	private final AppPreferences iconCacheManager;
	private final HolderFactory holderFactory;
	
	/**
	 * All three flags come from single bits of style.options (values 1, 4 and 2) and are read
	 * once, so a theme change after construction does not reach this adapter.
	 */
	private final boolean grayscaleEnabled;
	private final boolean shadowEnabled;
	private final boolean compactPadding;
	private final int iconSize;
	
	protected View.OnClickListener clickListener;
	protected View.OnLongClickListener longClickListener;
	protected final ArrayList<SidebarAction> items;
	protected BarModel bar;
	protected Context context;
	protected LayoutInflater inflater;
	private Filter filter;

	/**
	 * Null until the first filtering pass; after that it holds the unfiltered items that every
	 * later pass searches.
	 */
	private ArrayList<SidebarAction> filteredItems;
	
	public SidebarAdapter(SidebarView sidebarView, BarModel bar) {
		super(sidebarView.getContext(), 0, bar.items);
		this.context = sidebarView.getContext();
		this.iconCacheManager = AppPreferences.getInstance(context);
		this.bar = bar;
		this.sidebarView = sidebarView;
		// This is the same list object passed to super and held by bar, so the filter's clear
		// and addAll change the adapter's data and the bar's list together.
		this.items = bar.items;
		this.style = bar.getTheme(context, false);
		this.iconSize = bar.getIconSize(context);
		this.inflater = LayoutInflater.from(context);
		// Chosen once, so every ordinary row this adapter builds uses the same layout and holder
		// type.
		this.holderFactory = new ViewHolderFactory().createHolderFactory(this.bar, iconCacheManager);
		this.grayscaleEnabled = (style.options & 1) != 0;
		this.shadowEnabled = (style.options & 4) != 0;
		this.compactPadding = (style.options & 2) != 0;
	}
	
	/**
	 * Returns the shared cache entry when there is one; otherwise it loads the drawable
	 * synchronously on the caller's thread and sizes it to iconSize square. The result may be
	 * null.
	 */
	Drawable loadIcon(SidebarAction item) {
		Drawable drawable = iconCache.get(item);
		
		if (drawable == null) {
			drawable = item.loadDrawable(getContext(), style);
			
			if (drawable != null) {
				drawable.setBounds(0, 0, iconSize, iconSize);
			}
		}
		return drawable;
	}
	
	public void releaseIcons() {
		// Locks on the list object itself, which is also the list the filter clears and refills.
		synchronized (items) {
			for (SidebarAction item : items) {
				item.onDetached();
			}
		}
	}
	
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setLongClickListener(View.OnLongClickListener listener) {
		this.longClickListener = listener;
	}
	
	/**
	 * The task works on an array copied from items when it starts, so later filtering does not
	 * change which actions get loaded. Exclusive actions are skipped in onProgressUpdate because
	 * getView builds their views directly.
	 */
	public void loadIconsAsync(final AdapterView<?> view) {
		new DrawableTask(getContext(), bar) {
			@Override
			protected void onProgressUpdate(Object ... results) {
				SidebarAction item = (SidebarAction) ((DrawableResult) results[0]).provider;
				Drawable drawable = ((DrawableResult) results[0]).drawable;
				
				if (drawable != null && !item.isExclusive()) {
					// For hidden actions, grayscale wins when both bits are set, so
					// ColorUtils.tint is used and the shadow branch is not reached.
					if (item.isHidden()) {
						if (grayscaleEnabled) {
							drawable = ColorUtils.tint(drawable, iconSize);
						} else if (shadowEnabled) {
							drawable = ColorUtils.invertTint(drawable, iconSize);
						}
					}
					
					drawable.setBounds(0, 0, iconSize, iconSize);
					
					synchronized (iconCache) {
						iconCache.put(item, drawable);
					}
					
					// Only on-screen rows are patched; the child index is relative to the first
					// visible row. Example: firstVisible 10 and the action at position 12 patch
					// child 2.
					int firstVisible = view.getFirstVisiblePosition();
					int lastVisible = view.getLastVisiblePosition();
					int position = getPosition(item);
					
					if (position >= firstVisible && position <= lastVisible && !item.isExclusive()) {
						holderFactory.applyIcon(view, position - firstVisible, drawable);
					}
				}
			}
			
			@Override
			protected void onPostExecute(Object output) {
				// Once every icon is done, a full rebind lets rows that were off screen pick up
				// the cached drawables through loadIcon.
				notifyDataSetChanged();
			}
		}.executeParallel(items.toArray(new SidebarAction[items.size()]));
	}

	@Override
	public Filter getFilter() {
		// Created on first request and reused, so the snapshot in filteredItems persists across
		// searches.
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}
	
	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (index >= 0 || index < getCount()) {
			SidebarAction item = items.get(index);
			
			// This path builds a new view on every call and ignores the recycled view; if it
			// yields null, a placeholder is used below.
			if (bar.barType == 6 || item.isExclusive()) {
				if (item.getActionId() == 22) {
					view = ((AppWidgetAction) item).createWidgetView(getContext(), sidebarView.getAppWidgetHost(), bar);
				} else {
					view = item.createView(sidebarView, bar, null);
				}
			} else {
				// The factory gives back the holder kept in the recycled view's tag when its type
				// matches, and otherwise inflates a new row.
				ItemHolder holder = holderFactory.createHolder(this, view);
				holder.bind(item);
				view = holder.getRootView();
			}
			
			if (view == null) {
				view = item.createPlaceholder(context);
			}
		}
		return view;
	}
	
	/**
	 * Each factory's applyIcon must put the drawable where its holder's bind puts it, so that
	 * async updates and later rebinds agree.
	 */
	interface HolderFactory {
		ItemHolder createHolder(SidebarAdapter adapter, View view);
		void applyIcon(AdapterView<?> parent, int childIndex, Drawable icon);
	}
	
	interface ItemHolder {
		View getRootView();
		void bind(SidebarAction item);
	}
	
	class ViewHolderFactory {
		/**
		 * Chosen once in the constructor. itemStyle == 1 takes precedence over a contact bar,
		 * and isPositionZero selects the left or right plus layout.
		 */
		public final HolderFactory createHolderFactory(final BarModel bar, final AppPreferences prefs) {
			if (bar.itemStyle == 1) return new IconFactory();
			if (bar.isContactBar()) {
				if (prefs.isPositionZero()) return new PlusLeftFactory();
				else return new PlusRightFactory();
			}
			return new TextFactory();
		}
		
		/**
		 * Reuses a recycled view only when its tag is an IconHolder; otherwise it inflates a new
		 * one.
		 */
		class IconFactory implements HolderFactory {
			@Override
			public ItemHolder createHolder(SidebarAdapter adapter, View view) {
				if (view != null) {
					Object tag = view.getTag();
					
					if (tag != null && tag instanceof IconHolder) {
						return (IconHolder) tag;
					}
				}
				return new IconHolder(adapter);
			}
			
			@Override
			public void applyIcon(AdapterView<?> parent, int childIndex, Drawable icon) {
				View view = parent.getChildAt(childIndex);
				
				if (view instanceof ImageView) {
					((ImageView) view).setImageDrawable(icon);
				}
			}
		}
		
		/**
		 * The root is the ImageView itself, full width and iconSize high. The click listeners are
		 * taken when the holder is built, so setClickListener and setLongClickListener must be
		 * called before rows are created.
		 */
		class IconHolder implements ItemHolder {
			private final ImageView imageView;
			
			public IconHolder(SidebarAdapter adapter) {
				imageView = (ImageView) inflater.inflate(R.layout.sidebar_item_icon, null);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, iconSize));
				imageView.setOnClickListener(clickListener);
				imageView.setOnLongClickListener(longClickListener);
				
				if (compactPadding) {
					imageView.setPadding(0, 0, 0, 0);
				}
			}
			
			@Override
			public View getRootView() {
				return imageView;
			}
			
			@Override
			public void bind(SidebarAction item) {
				// The view's tag is set to the action, so a listener that receives this view can
				// read which action it shows.
				imageView.setTag(item);
				imageView.setImageDrawable(loadIcon(item));
			}
		}
		
		class TextFactory implements HolderFactory {
			@Override
			public ItemHolder createHolder(SidebarAdapter adapter, View view) {
				if (view != null) {
					Object tag = view.getTag();
					
					if (tag != null && tag instanceof TextHolder) {
						return (TextHolder) tag;
					}
				}
				return new TextHolder(adapter);
			}
			
			@Override
			public void applyIcon(AdapterView<?> parent, int childIndex, Drawable icon) {
				View view = parent.getChildAt(childIndex);
				
				// setCompoundDrawables draws with the drawable's own bounds, which is why both
				// loadIcon and the async task set the bounds to iconSize first.
				if (view instanceof TextView) {
					((TextView) view).setCompoundDrawables(icon, null, null, null);
				}
			}
		}
		
		/**
		 * Label colour comes from the bar, and the icon sits left of the text.
		 */
		class TextHolder implements ItemHolder {
			private final TextView textView;
			
			public TextHolder(SidebarAdapter adapter) {
				textView = (TextView) inflater.inflate(R.layout.sidebar_item_l, null);
				textView.setOnClickListener(clickListener);
				textView.setOnLongClickListener(longClickListener);
				textView.setTextColor(bar.getLabelColor(context));
				
				if (compactPadding) {
					textView.setPadding(0, 0, 0, 0);
				}
			}
			
			@Override
			public View getRootView() {
				return textView;
			}

			@Override
			public void bind(SidebarAction item) {
				textView.setTag(item);
				textView.setText(item.getLabel(context));
				textView.setCompoundDrawables(loadIcon(item), null, null, null);
			}
		}
		
		class PlusLeftFactory implements HolderFactory {
			@Override
			public ItemHolder createHolder(SidebarAdapter adapter, View view) {
				if (view != null) {
					Object tag = view.getTag();
					
					if (tag != null && tag instanceof TextHolder) {
						return (TextHolder) tag;
					}
				}
				return new PlusLeftHolder(adapter);
			}

			@Override
			public void applyIcon(AdapterView<?> parent, int childIndex, Drawable icon) {
				// Finds the holder through the root's tag, which PlusLeftHolder's constructor sets
				// to itself.
				View view = parent.getChildAt(childIndex);
				Object tag = view.getTag();
				
				if (tag instanceof PlusLeftHolder) {
					((PlusLeftHolder) tag).label.setCompoundDrawables(icon, null, null, null);
				}
			}
		}
		
		/**
		 * The root's tag is the holder, while the label and the more button each carry the action
		 * as their tag. Both child views get the same listeners, and the icon goes left of the
		 * label.
		 */
		class PlusLeftHolder implements ItemHolder {
			private final RelativeLayout root;
			private final TextView label;
			private final ImageView actionMore;
			
			public PlusLeftHolder(SidebarAdapter adapter) {
				root = (RelativeLayout) inflater.inflate(R.layout.sidebar_item_plus_l, null);
				
				label = (TextView) root.findViewById(R.id.label);
				label.setOnClickListener(clickListener);
				label.setOnLongClickListener(longClickListener);
				
				actionMore = (ImageView) root.findViewById(R.id.action_more);
				actionMore.setOnClickListener(clickListener);
				actionMore.setOnLongClickListener(longClickListener);
				
				root.setTag(this);
				label.setTextColor(bar.getLabelColor(context));
				
				if (compactPadding) {
					root.setPadding(0, 0, 0, 0);
				}
			}
			
			@Override
			public View getRootView() {
				return root;
			}

			@Override
			public void bind(SidebarAction item) {
				label.setTag(item);
				actionMore.setTag(item);
				label.setText(item.getLabel(context));
				label.setCompoundDrawables(loadIcon(item), null, null, null);
			}
		}
		
		class PlusRightFactory implements HolderFactory {
			@Override
			public ItemHolder createHolder(SidebarAdapter adapter, View view) {
				if (view != null) {
					Object tag = view.getTag();
					
					if (tag != null && tag instanceof TextHolder) {
						return (TextHolder) tag;
					}
				}
				return new PlusRightHolder(adapter);
			}

			@Override
			public void applyIcon(AdapterView<?> parent, int childIndex, Drawable icon) {
				View view = parent.getChildAt(childIndex);
				Object tag = view.getTag();
				
				// Unlike the left layout, this variant shows the icon in the more button rather
				// than beside the label.
				if (tag instanceof PlusRightHolder) {
					((PlusRightHolder) tag).actionMore.setImageDrawable(icon);
				}
			}
		}
		
		class PlusRightHolder implements ItemHolder {
			private final View root;
			private final TextView label;
			private final ImageView actionMore;
			
			public PlusRightHolder(SidebarAdapter adapter) {
				root = inflater.inflate(R.layout.sidebar_item_plus_r, null);
				
				label = (TextView) root.findViewById(R.id.label);
				label.setOnClickListener(clickListener);
				label.setOnLongClickListener(longClickListener);
				
				actionMore = (ImageView) root.findViewById(R.id.action_more);
				actionMore.setOnClickListener(clickListener);
				actionMore.setOnLongClickListener(longClickListener);
				
				root.setTag(this);
				label.setTextColor(bar.getLabelColor(context));
				
				if (compactPadding) {
					root.setPadding(0, 0, 0, 0);
				}
			}
			
			@Override
			public View getRootView() {
				return root;
			}

			@Override
			public void bind(SidebarAction item) {
				label.setTag(item);
				actionMore.setTag(item);
				label.setText(item.getLabel(context));
				actionMore.setImageDrawable(loadIcon(item));
			}
		}
	}
	
	/**
	 * Matching ignores case, and the constraint is used in full as a single term.
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			// Keep a copy of the unfiltered items so that filtering can be undone
			if (filteredItems == null) {
				// Example: with constraint "Map", the label "Street Map" lowercases to "street
				// map", which contains "map", so the action is kept; "Camera" is dropped.
				filteredItems = new ArrayList<SidebarAction>(items);
			}
			
			if (constraint != null && constraint.length() != 0) {
				final String prefix = constraint.toString().toLowerCase();
				final ArrayList<SidebarAction> filter = new ArrayList<SidebarAction>();
				
				for (int index = 0; index < filteredItems.size(); index++) {
					final SidebarAction item = filteredItems.get(index);
					// A null label becomes the empty string, which never contains a non-empty
					// prefix, so unlabelled actions drop out of every search.
					String label = item.getLabel(context);
					
					if (label == null) {
						label = "";
					}
					
					final String entry = label.toLowerCase();
					if (entry.startsWith(prefix) || entry.contains(prefix)) {
						filter.add(item);
					} else {
						// Splits on single spaces only, so the words stay in the lowercased form.
						final String[] words = entry.split(" ");
						
						for (String word : words) {
							if (word.startsWith(prefix)) {
								filter.add(item);
								break;
							}
						}
					}
				}
				results.count = filter.size();
				results.values = filter;
			} else {
				// A null or empty constraint restores the whole snapshot taken on the first pass.
				results.count = filteredItems.size();
				results.values = filteredItems;
			}
			return results;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the UI thread, as Filter requires. The clear is safe even when the values
			// are the snapshot itself, because filteredItems is a separate list that addAll copies
			// from.
			items.clear();
			items.addAll((List<SidebarAction>) results.values);
			notifyDataSetChanged();
		}
	}
}
