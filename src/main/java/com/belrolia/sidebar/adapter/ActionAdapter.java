/*
 * List adapter for configuring sidebar actions: each row shows the action's tinted icon and title,
 * a reorder handle, a checkbox and, for three action ids, an edit button. setMode picks order
 * mode, which shows handles, or the other mode, which shows checkboxes, and setOptionVisibility
 * can suppress either. Icons are cached per action in drawableCache: getView builds missing ones
 * synchronously, while loadIcons runs a BlueTintDrawableTask over every item and patches rows that
 * are on screen as results arrive. Checkbox state mirrors selectedItems, which toggleSelected
 * flips.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.drawing.BlueTintDrawableTask;
import com.belrolia.sidebar.drawing.DrawableProvider;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionAdapter extends ArrayAdapter<SidebarAction> {

	protected LayoutInflater inflater;
	protected int selectedPosition = -1;
	protected View.OnClickListener clickListener;

	protected Context context;

	protected int defaultIcon = R.drawable.bg_item_lv_default;

	/**
	 * Keyed by action and written both by getView and by the loadIcons callback; the callback
	 * locks the map and adds only when no entry exists.
	 */
	protected HashMap<SidebarAction, Drawable> drawableCache;
	/**
	 * The same list handed to ArrayAdapter, kept so loadIcons can copy it into an array for the
	 * task.
	 */
	protected final ArrayList<SidebarAction> items;
	private final SidebarDatabase iconManager;
	private int mode = 0;
    private int editVisibility = View.GONE;
	private final ArrayList<SidebarAction> selectedItems = new ArrayList<SidebarAction>();
	protected final int iconSize;
	private boolean showReorder = true;
	/**
	 * Default 0 equals View.VISIBLE, so before any setMode call the handles show and the
	 * checkboxes stay GONE, matching order mode.
	 */
	private int reorderVisibility;
	private boolean showEdit = true;

	static public final int MODE_ORDER_ACTIONS = 0;

	public ActionAdapter(Context context, ArrayList<SidebarAction> shortcutItems) {
		super(context, 0, shortcutItems);
		
		init(context);

		iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_medium);

		iconManager = SidebarDatabase.getInstance(context);
		items = shortcutItems;
	}

	private void init(Context context) {
		drawableCache = new HashMap<SidebarAction, Drawable>();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public ArrayList<SidebarAction> getSelectedItems() {
		return selectedItems;
	}

	/**
	 * Any mode other than MODE_ORDER_ACTIONS is treated as edit mode: handles hidden, checkboxes
	 * shown if showEdit allows. With showReorder false in order mode, both handles and checkboxes
	 * are hidden. Rows are not redrawn here.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (this.mode == MODE_ORDER_ACTIONS) {
			reorderVisibility = showReorder ? View.VISIBLE : View.GONE;
			editVisibility = View.GONE;
		} else {
			reorderVisibility = View.GONE;
			editVisibility = showEdit ? View.VISIBLE : View.GONE;
		}
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	/**
	 * The task runs over an array copy of items; each progress update carries one result, whose
	 * provider is the action and whose drawable is its icon.
	 */
	public void loadIcons(final AdapterView<?> adapterView) {
		new BlueTintDrawableTask(context) {
			protected void onDrawableLoaded(DrawableProvider.DrawableResult... values) {
				SidebarAction action = (SidebarAction) values[0].provider;
				Drawable icon = values[0].drawable;

				if (icon != null) {
					synchronized (drawableCache) {
						// The first icon wins: an entry already stored by getView is not replaced.
						if (!drawableCache.containsKey(action)) {
							drawableCache.put(action, icon);
						}
					}

					int firstVisiblePosition = adapterView.getFirstVisiblePosition();
					int lastVisiblePosition = adapterView.getLastVisiblePosition();

					int position = getPosition(action);

					// Rows outside the visible window are skipped; getView reads the cache when
					// they scroll in.
					if ((position >= firstVisiblePosition)
							&& (position <= lastVisiblePosition)) {
						// Exclusive actions keep the icon that getView set.
						if (action.isExclusive())
							return;

						// child views are indexed from the first visible position
						View view = adapterView.getChildAt(position - firstVisiblePosition);
						if (view == null)
							return;

						Object tag = view.getTag();
						// Only rows made by this adapter's getView carry an ActionViewHolder tag.
						if ((tag == null) || (!(tag instanceof ActionViewHolder)))
							return;

						ActionViewHolder holder = (ActionViewHolder)tag;
						holder.icon.setImageDrawable(icon);
					}
				}
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				// The values are cast to DrawableResult[], and only values[0] is read per update.
				onDrawableLoaded((DrawableProvider.DrawableResult[]) values);
					
			}
			
		}.execute(items.toArray(new SidebarAction[items.size()]));
	}

	public void toggleSelected(SidebarAction item) {
		if (!selectedItems.contains(item))
			selectedItems.add(item);
		else
			selectedItems.remove(item);
	}

	/**
	 * Reapplies the current mode with the new flags and redraws; setOptionVisibility(false, true)
	 * in order mode, for example, hides the handles.
	 */
	public void setOptionVisibility(boolean showOrder, boolean showEdit) {
		showReorder = showOrder;
		this.showEdit = showEdit;
		setMode(mode);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionViewHolder holder;

		// Rows are recycled; a new row stores its holder as the tag that loadIcons also looks up.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.item_action_config, null);
			holder = new ActionViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ActionViewHolder) convertView.getTag();
		}
		

		SidebarAction action = getItem(position);

		Drawable icon = drawableCache.get(action);

        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
            // On a cache miss the icon is built synchronously with two fresh blue filters and
            // cached.
            Drawable drawable = action.createDrawable(context,  BlueTintDrawableTask.createBlueFilter(context), BlueTintDrawableTask.createBlueFilter(context));

            holder.icon.setImageDrawable(drawable);
            drawableCache.put(action, drawable);
        }

		holder.label.setText(action.getTitle(context));
        holder.reorderHandle.setVisibility(reorderVisibility);
        holder.check.setVisibility(editVisibility);

        // only these action types offer an edit button
        if ((action.getActionId() == 31) ||
                (action.getActionId() == 99999) ||
                (action.getActionId() == 28)) {
            // The edit button is the inverse of the checkboxes: shown when they are hidden, hidden
            // when they show.
            holder.editButton.setVisibility(editVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.GONE);
        }

        // Tagging the button with the action lets the shared clickListener tell which row was
        // tapped.
        holder.editButton.setTag(action);
        holder.editButton.setOnClickListener(clickListener);

        // contains compares by equals, so selection follows the action object, not its position.
        holder.check.setChecked(selectedItems.contains(action));
		
		return convertView;
	}

	class ActionViewHolder {
		TextView label;
		ImageView icon;
		CheckBox check;
        ImageView reorderHandle;
        ImageView editButton;

		public ActionViewHolder(View v) {
			this.label = (TextView)v.findViewById(R.id.label);
			this.icon = (ImageView)v.findViewById(R.id.icon);
			this.check = ((CheckBox)v.findViewById(R.id.check));
            this.reorderHandle = (ImageView) v.findViewById(R.id.action_reorder);
            this.editButton = (ImageView) v.findViewById(R.id.edit_item);
		}
	}
}
