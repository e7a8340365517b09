/*
 * Supplies an ExpandableListView with the rows of one sidebar bar. Each group is one of the bar's
 * items, and a folder group also expands into its children plus one trailing divider row.
 * createView lets exclusive actions build their own view, and draws every other action through a
 * row holder. The holder's factory is picked once in the constructor from the bar's item style,
 * whether it is a contact bar, and the preferences. loadIcons fills the static iconCache from a
 * parallel background task, and the rows read the cache through loadIcon when they are bound. The
 * filter rewrites the bar's own item list in place.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.ColorUtils;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.model.action.builtin.DividerAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;

public final class SidebarListAdapter extends BaseExpandableListAdapter implements Filterable {
	/**
	 * Shared by every adapter instance and keyed by action. LruCache counts each entry as one by
	 * default, so it holds at most 200 drawables.
	 */
	public static LruCache<SidebarAction, Drawable> iconCache = new LruCache<SidebarAction, Drawable>(
			200);

	protected View.OnClickListener clickListener;
	protected Context context;
	protected BarModel group;
	protected LayoutInflater inflater;
	protected View.OnLongClickListener longClickListener;
	final boolean useTint;
	final boolean useInvertTint;
	private final boolean compactPadding;
	private final int folderPadding;
	protected final int iconSize;
	protected final ArrayList<SidebarAction> items;
	private final AppPreferences settings;
	private final SidebarView sidebarView;
	private final ThemeConfig style;
	private final ViewHolderFactory viewHolderFactory;
	Filter filter;

	public SidebarListAdapter(SidebarView sidebarView, BarModel group) {
		this.context = sidebarView.getContext();
		this.settings = AppPreferences.getInstance(this.context);
		this.group = group;
		this.sidebarView = sidebarView;
		// This is the same list object as group.items, so ItemFilter.publishResults changes the
		// bar model's list directly.
		this.items = this.group.items;
		this.style = this.group.getTheme(this.context, false);
		this.iconSize = this.group.getIconSize(this.context);
		this.inflater = LayoutInflater.from(this.context);
		this.viewHolderFactory = new ViewHolderFactories().createFactory(this.group, this.settings);
		// Bits read from the theme options: 1 sets useTint, 4 sets useInvertTint, and 2 sets
		// compactPadding. With options 5, onIconLoaded tints hidden icons and never inverts them,
		// because useTint is checked first.
		useTint = (style.options & 1) != 0;
		useInvertTint = (style.options & 4) != 0;
		compactPadding = (style.options & 2) != 0;
		folderPadding = (int) context.getResources().getDimension(R.dimen.padding_folder);
	}

	/**
	 * An exclusive action builds a new view on every call and ignores convertView; action id 22 is
	 * cast to AppWidgetAction and builds a widget view. Any other exclusive view is tagged with
	 * its group position under the wrap_content key. A null result is replaced by the action's
	 * placeholder.
	 */
	private View createView(View convertView, SidebarAction item, int groupPosition) {
		View result = null;
		if (item.isExclusive()) {
			if (item.getActionId() == 22) {
				result = ((AppWidgetAction) item).createWidgetView(context, sidebarView.getAppWidgetHost(), group);
			} else {
				result = item.createView(sidebarView, group, null);
				result.setTag(R.id.wrap_content, Integer.valueOf(groupPosition));
			}
		} else {
			ItemViewHolder holder = viewHolderFactory.createHolder(this, convertView);
			holder.bind(item);
			result = holder.getRoot();
		}
		return result != null ? result : item.createPlaceholder(this.context);
	}

	/**
	 * On a cache hit the cached drawable is returned unchanged. On a miss the drawable is loaded
	 * on the calling thread, sized to iconSize and returned without being put in the cache; only
	 * IconLoadTask adds entries.
	 */
	Drawable loadIcon(SidebarAction item) {
		Drawable icon = iconCache.get(item);
		if (icon == null) {
			icon = item.loadDrawable(this.context, this.style);
			if (icon != null) {
				icon.setBounds(0, 0, iconSize, iconSize);
			}
		}
		return icon;
	}

	/**
	 * Only top-level items are detached, and the lock is held on the shared list itself; folder
	 * children are not visited.
	 */
	public void refreshItems() {
		synchronized (this.items) {
			for (SidebarAction item : this.items) {
				item.onDetached();
			}
		}
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setLongClickListener(View.OnLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
	}

	/**
	 * The task gets an array copy of the current top-level items and walks folder children itself.
	 * Each icon arrives on the UI thread through onProgressUpdate, and the adapter is notified
	 * once at the end.
	 */
	public void loadIcons(final AdapterView<?> view) {
		new IconLoadTask(this.context, this.group) {
			@Override
			protected void onProgressUpdate(Object[] results) {
				this.onIconLoaded((IconResult[]) results);
			}

			@Override
			protected void onPostExecute(Object ignore) {
				this.onLoadFinished((Void) ignore);
			}

			// The rows rebind only here, so icons loaded during the run appear all at once when
			// loading finishes.
			protected void onLoadFinished(Void ignore) {
				SidebarListAdapter.this.notifyDataSetChanged();
			}

			// Each progress call carries a single result. A null drawable or an exclusive action
			// is skipped. Only hidden actions are tinted or inverted, and bounds are set again
			// because those helpers may return a new drawable.
			protected void onIconLoaded(IconResult... results) {
				final SidebarAction action = results[0].item;
				Drawable icon = results[0].drawable;
				if (icon != null && !action.isExclusive()) {
					if (action.isHidden()) {
						if (useTint) {
							icon = ColorUtils.tintDrawable(icon, iconSize);
						} else if (useInvertTint) {
							icon = ColorUtils.invertDrawable(icon, iconSize);
						}
					}
					icon.setBounds(0, 0, iconSize, iconSize);
					synchronized (iconCache) {
						iconCache.put(action, icon);
					}
					view.getFirstVisiblePosition();
					view.getLastVisiblePosition();
				}
			}
		}.executeParallel(items.toArray(new SidebarAction[items.size()]));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Any non-folder group has no children. For a folder, the position just past its last item
		// returns null, and getChildView draws that row as a divider. A real child gets the folder
		// as its callback so that TextViewHolder can read the folder's settings.
		final SidebarAction parent = items.get(groupPosition);
		// 99999 marks a folder action
		if (parent.getActionId() == 99999) {
			final ArrayList<SidebarAction> children = ((FolderAction) parent).getItems();
			if (childPosition >= children.size()) return null;
			final SidebarAction result = children.get(childPosition);
			result.setCallback((FolderAction) parent);
			return result;
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final Object object = getChild(groupPosition, childPosition);
		if (object != null) return createView(convertView, (SidebarAction) object, groupPosition);
		return createView(convertView, new DividerAction(), groupPosition);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// For example, a folder holding 3 actions reports 4 children: positions 0 to 2 are actions
		// and position 3 is the divider.
		final SidebarAction parent = items.get(groupPosition);
		if (parent.getActionId() == 99999) {
			// one extra row for the trailing divider
			return ((FolderAction) parent).getItems().size() + 1;
		}
		return 0;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) filter = new ItemFilter();
		return filter;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids come from object identity. With hasStableIds returning true, a row's id follows its
		// action object when filtering reorders or removes items.
		return System.identityHashCode(items.get(groupPosition));
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View result;
		// A position outside the list gets an empty view of zero height, not an exception.
		if (groupPosition < items.size() && groupPosition >= 0) {
			final SidebarAction item = items.get(groupPosition);
			result = createView(convertView, item, groupPosition);
		} else {
			result = new View(context);
			result.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		}
		return result;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The first filtering pass copies the bar's items into originalItems. Every later query,
	 * including an empty one, is answered from that copy, so clearing the filter restores the full
	 * list.
	 */
	private class ItemFilter extends Filter {
		private ArrayList<SidebarAction> originalItems;

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			final FilterResults result = new FilterResults();
			if (originalItems == null) {
				originalItems = new ArrayList<SidebarAction>(items);
			}
			if (constraint == null || constraint.length() == 0) {
				result.count = originalItems.size();
				// The snapshot list itself is returned, not a copy; publishResults only copies its
				// contents into items, so the snapshot stays unchanged.
				result.values = originalItems;
			} else {
				// For example, "Mail" becomes "mail" and keeps an item labelled "Gmail", because
				// "gmail" contains it.
				final String queryString = constraint.toString().toLowerCase();
				final ArrayList<SidebarAction> resultValues = new ArrayList<SidebarAction>();

				for (int i = 0; i < originalItems.size(); i++) {
					final SidebarAction item = originalItems.get(i);
					String itemName = item.getLabel(context);
					if (itemName == null) {
						itemName = "";
					}
					final String itemLower = itemName.toLowerCase();
					if (itemLower.startsWith(queryString) || itemLower.contains(queryString)) {
						resultValues.add(item);
					} else {
						final String[] words = itemLower.split(" ");
						for (String word : words) {
							if (word.startsWith(queryString)) {
								resultValues.add(item);
								break;
							}
						}
					}
				}
				result.count = resultValues.size();
				result.values = resultValues;
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			items.clear();
			items.addAll((ArrayList<SidebarAction>) results.values);
			notifyDataSetChanged();
		}
	}

	interface ItemViewHolder {
		public View getRoot();

		public void bind(SidebarAction action);
	}

	interface ViewHolderFactory {
		public ItemViewHolder createHolder(SidebarListAdapter adapter, View convertView);
	}

	class ViewHolderFactories {
		public final ViewHolderFactory createFactory(BarModel group, AppPreferences settings) {
			// itemStyle 1 gives icon-only rows. Otherwise contact bars get the plus layout, on the
			// left when isPositionZero and on the right if not. All remaining bars use plain text
			// rows.
			return group.itemStyle == 1 ? new IconViewHolderFactory()
					: group.isContactBar() ? settings.isPositionZero() ? new PlusLeftViewHolderFactory()
							: new PlusRightViewHolderFactory() : new TextViewHolderFactory();
		}

		/**
		 * Fills the list width and is iconSize tall. The click listeners are copied when the
		 * holder is built, so setClickListener and setLongClickListener must be called before the
		 * rows are created.
		 */
		class IconViewHolder implements ItemViewHolder {
			private final ImageView icon;

			public IconViewHolder(SidebarListAdapter adapter) {
				super();
				this.icon = (ImageView) adapter.inflater.inflate(R.layout.sidebar_item_icon, null);
				this.icon.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						iconSize));
				this.icon.setOnClickListener(adapter.clickListener);
				this.icon.setOnLongClickListener(adapter.longClickListener);
				if (compactPadding) {
					this.icon.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public View getRoot() {
				return this.icon;
			}

			@Override
			public void bind(SidebarAction action) {
				// Click handlers read the action from the view's tag.
				this.icon.setTag(action);
				this.icon.setImageDrawable(loadIcon(action));
			}
		}

		class TextViewHolder implements ItemViewHolder {
			private final TextView label;

			public TextViewHolder(SidebarListAdapter adapter) {
				super();
				this.label = (TextView) adapter.inflater.inflate(R.layout.sidebar_item_l, null);
				this.label.setTextColor(group.getLabelColor(adapter.context));
				this.label.setOnClickListener(adapter.clickListener);
				this.label.setOnLongClickListener(adapter.longClickListener);
				if (compactPadding) {
					this.label.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public View getRoot() {
				return this.label;
			}

			@Override
			public void bind(SidebarAction action) {
				this.label.setTag(action);
				this.label.setText(action.getLabel(context));
				if (action.getCallback() != null) {
					if (action.getCallback().getMaxCount() != 0) {
						this.label.setTextColor(action.getCallback().getMaxCount());
					}
					if (action.getCallback().isShowBadge()) {
						this.label.setPadding(folderPadding, this.label.getPaddingTop(),
								this.label.getPaddingRight(), this.label.getPaddingBottom());
					}
				}
				this.label.setCompoundDrawables(loadIcon(action), null, null, null);
			}
		}

		class PlusLeftViewHolder implements ItemViewHolder {
			private final TextView label;
			private final ImageView moreButton;
			private final RelativeLayout root;

			public PlusLeftViewHolder(SidebarListAdapter adapter) {
				super();
				this.root = (RelativeLayout) adapter.inflater.inflate(R.layout.sidebar_item_plus_l, null);
				this.label = (TextView) this.root.findViewById(R.id.label);
				this.moreButton = (ImageView) this.root.findViewById(R.id.action_more);
				this.label.setOnClickListener(adapter.clickListener);
				this.label.setOnLongClickListener(adapter.longClickListener);
				this.moreButton.setOnClickListener(adapter.clickListener);
				this.moreButton.setOnLongClickListener(adapter.longClickListener);
				// The root holds the holder as its tag, while the label and the button hold the
				// action, so a factory can find the holder when the row is recycled.
				this.root.setTag(this);
				this.label.setTextColor(group.getLabelColor(adapter.context));
				if (compactPadding) {
					this.root.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public View getRoot() {
				return this.root;
			}

			@Override
			public void bind(SidebarAction action) {
				this.label.setTag(action);
				this.moreButton.setTag(action);
				this.label.setText(action.getLabel(context));
				this.label.setCompoundDrawables(loadIcon(action), null, null, null);
			}
		}

		class PlusRightViewHolder implements ItemViewHolder {
			private final TextView label;
			private final ImageView moreButton;
			private final View root;

			public PlusRightViewHolder(SidebarListAdapter adapter) {
				super();
				this.root = adapter.inflater.inflate(R.layout.sidebar_item_plus_r, null);
				this.label = (TextView) this.root.findViewById(R.id.label);
				this.moreButton = (ImageView) this.root.findViewById(R.id.action_more);
				this.label.setOnClickListener(adapter.clickListener);
				this.label.setOnLongClickListener(adapter.longClickListener);
				this.moreButton.setOnClickListener(adapter.clickListener);
				this.moreButton.setOnLongClickListener(adapter.longClickListener);
				this.root.setTag(this);
				this.label.setTextColor(group.getLabelColor(adapter.context));
				if (compactPadding) {
					this.root.setPadding(0, 0, 0, 0);
				}
			}

			@Override
			public View getRoot() {
				return this.root;
			}

			@Override
			public void bind(SidebarAction action) {
				this.label.setTag(action);
				this.moreButton.setTag(action);
				this.label.setText(action.getLabel(context));
				// This layout shows the icon in the more button, not as a drawable beside the
				// label text.
				this.moreButton.setImageDrawable(loadIcon(action));
			}
		}

		class IconViewHolderFactory implements ViewHolderFactory {
			@Override
			public ItemViewHolder createHolder(SidebarListAdapter adapter, View convertView) {
				// A holder is reused only when the recycled view's tag has the expected holder
				// type. In every other case a new holder inflates a fresh view.
				if (convertView != null) {
					final Object tag = convertView.getTag();
					if (tag != null && tag instanceof IconViewHolder) {
						return (IconViewHolder) tag;
					}
				}
				return new IconViewHolder(adapter);
			}
		}

		class PlusLeftViewHolderFactory implements ViewHolderFactory {
			@Override
			public ItemViewHolder createHolder(SidebarListAdapter adapter, View convertView) {
				if (convertView != null) {
					final Object tag = convertView.getTag();
					if (tag != null && tag instanceof TextViewHolder) {
						return (TextViewHolder) tag;
					}
				}
				return new PlusLeftViewHolder(adapter);
			}
		}

		class PlusRightViewHolderFactory implements ViewHolderFactory {
			@Override
			public ItemViewHolder createHolder(SidebarListAdapter adapter, View convertView) {
				if (convertView != null) {
					final Object tag = convertView.getTag();
					if (tag != null && tag instanceof TextViewHolder) {
						return (TextViewHolder) tag;
					}
				}
				return new PlusRightViewHolder(adapter);
			}
		}

		class TextViewHolderFactory implements ViewHolderFactory {
			@Override
			public ItemViewHolder createHolder(SidebarListAdapter adapter, View convertView) {
				if (convertView != null) {
					final Object tag = convertView.getTag();
					if (tag != null && tag instanceof TextViewHolder) {
						return (TextViewHolder) tag;
					}
				}
				return new TextViewHolder(adapter);
			}
		}
	}

	/**
	 * Builds icon drawables off the UI thread with the bar's icon and text filters, and publishes
	 * each drawable separately so rows can fill in while loading goes on.
	 */
	class IconLoadTask extends ParallelAsyncTask {
		private BarModel barModel;
		protected final Context context;

		public IconLoadTask(Context context, BarModel barModel) {
			this.context = context;
			this.barModel = barModel;
		}

		protected Void loadInBackground(SidebarAction... groups) {
			for (SidebarAction item : groups) {
				// A failure is logged and the loop moves on to the next top-level item. An
				// exception thrown by one folder child also skips that folder's remaining
				// children.
				try {
					publishProgress(new IconResult[] { new IconResult(item, item.createDrawable(this.context,
							barModel.getIconFilter(context), barModel.getTextFilter(context))) });
					if (item.getActionId() == 99999) {
						for (SidebarAction child : ((FolderAction) item).getItems()) {
							publishProgress(new IconResult[] { new IconResult(child, child.createDrawable(this.context,
									barModel.getIconFilter(context), barModel.getTextFilter(context))) });
						}
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return this.loadInBackground((com.belrolia.sidebar.model.SidebarAction[]) params);
		}
	}

	/**
	 * Pairs a drawable with the action it belongs to; the drawable may be null, and onIconLoaded
	 * skips such results.
	 */
	static class IconResult {
		public SidebarAction item;
		public Drawable drawable;

		public IconResult(SidebarAction item, Drawable drawable) {
			this.item = item;
			this.drawable = drawable;
		}
	}
}
