/*
 * Folder item that loads a list of child actions and shows them in one of three styles, chosen by
 * bar.barType. loadItems fills items from the database, the launcher app list or helper queries,
 * depending on folderType. setItems trims that list to maxItems for non-system folders and marks
 * the view dirty. Bar type 6 shows a ViewPager whose adapter is rebuilt when the expand width
 * changes; otherwise only the current page is refreshed when dirty. Type 11 shows a four-icon
 * preview loaded on a background task, and every other type shows a text header. Child clicks
 * close the sidebar, run the child action and set dirty again.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.drawing.BlueTintDrawableTask;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.pager.ActionPagerAdapter;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.view.SidebarView;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Folder item that holds child actions in items. How it is drawn depends on bar.barType. Its
 * settings round-trip through getKey and onTagChanged.
 */
public class FolderAction extends SidebarAction implements View.OnClickListener,
		View.OnLongClickListener, ActionCallback {

	private long folderId;
	private String folderName = "";
	private int folderType = 0;
	/**
	 * -1 means no subtype, and getKey then leaves the subtype field out.
	 */
	private int folderSubtype = -1;
	/**
	 * 0 means setItems applies no cap. applyPurchaseLimit sets a real value, but only on the
	 * database branch of loadItems.
	 */
	private int maxItems = 0;

	private boolean showLabel = true;
	private boolean showIcons = false;
	private boolean showBadge = false;
	private boolean autoSize = true;
	/**
	 * Used by getMaxCount only when autoSize is false.
	 */
	public int itemLimit = 0;

	private View folderView;
	private ViewPager pager;
	private BarModel bar;
	private ActionPagerAdapter adapter;
	/**
	 * Number of item widths that fit in the expand width. 0 means it has not been computed yet.
	 */
	private int expandColumns = 0;
	/**
	 * Set when items or a child's state change. rebuildPager then refreshes the current page and
	 * clears the flag.
	 */
	private boolean dirty;
	/**
	 * Expand width the current adapter was built for. rebuildPager compares against it to decide
	 * whether to rebuild.
	 */
	private int expandWidth;
	private Context context;
	private SidebarView sidebarView;
	private Handler handler;
	private Thread worker;

	/**
	 * Guarded by its own lock in setItems and the preview task. getItems returns this same list
	 * object.
	 */
	final ArrayList<SidebarAction> items = new ArrayList<SidebarAction>();

	/**
	 * System folders, trial users and owners of the skuPremium or skuPro2 purchase get
	 * Integer.MAX_VALUE. Everyone else gets 15, or 30 with the skuBeginner2 purchase.
	 */
	private void applyPurchaseLimit(Context context) {
		if (!isSystemFolder() && !SideBarApp.isInTrial(context)
				&& BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPremium) != BillingHelperSideBar.STATE_PURCHASED
				&& BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuPro2) != BillingHelperSideBar.STATE_PURCHASED) {
			maxItems = 15;

			if (BillingHelperSideBar.getPurchaseState(context, SideBarApp.skuBeginner2) == BillingHelperSideBar.STATE_PURCHASED) {
				maxItems = 30;
			}
		} else {
			maxItems = Integer.MAX_VALUE;
		}
	}

	/**
	 * Drops pending RELOAD messages and interrupts the worker when each exists. Any error thrown
	 * by interrupt is ignored.
	 */
	@Override
	public void onDone() {
		if (handler != null) handler.removeMessages(RELOAD);
		if (worker != null) {
			try {
				worker.interrupt();
			} catch (Throwable t) {
			}
		}
	}

	public FolderAction() {
		super(99999);
	}

	public FolderAction(int folderType) {
		super(99999);
		this.folderType = folderType;
	}

	@Override
	public String getKey() {
		// Example: name "Work", type 0, no subtype and default settings give
		// "Work@0@@@true@@@false@@@false@@@true@@@0". An unnamed type-1 folder with subtype 3
		// starts with "@1@3", and an unnamed type-0 folder without a subtype starts with just "0".
		String key = "";
		if (TextUtils.isEmpty(folderName)) {
			folderName = "";
			if (folderSubtype == -1) {
				key = "" + folderType;
			} else {
				key = "@" + folderType + "@" + folderSubtype;
			}
		} else if (folderSubtype == -1) key = folderName + "@" + folderType;
		else
		// Add subtype if any
			key = folderName + "@" + folderType + "@" + folderSubtype;

		key += "@@@" + Boolean.toString(showLabel) + "@@@" + Boolean.toString(showIcons)
				+ "@@@" + Boolean.toString(showBadge) + "@@@" + Boolean.toString(autoSize)
				+ "@@@" + itemLimit;
		return key;
	}

	@Override
	public String getLabel(Context context) {
		return folderName;
	}

	@Override
	public View createView(SidebarView sidebarView, BarModel bar, View convertView) {
		this.sidebarView = sidebarView;
		this.context = this.sidebarView.getContext();
		switch (bar.barType) {
		case 6:
			// Paged grid of the folder items
			sidebarView.addActionItem(this);
			this.bar = bar;
			if (this.folderView == null) {
				this.folderView = LayoutInflater.from(context).inflate(
						R.layout.action_special_app, null);
				pager = (ViewPager) this.folderView.findViewById(R.id.viewPager_action);
			}

			// Example: an expand width of 600 px and an item width of 150 px give 4 columns.
			// Integer division drops any remainder.
			if (expandColumns == 0)
				// Here we just calculate capacity
				expandColumns = this.sidebarView.getExpandWidth()
						/ context.getResources().getDimensionPixelSize(R.dimen.width_special_action);

			// With icons shown and more items than one row holds, the pager gets two rows of
			// height. An empty folder wraps its content, and anything else gets one row.
			if (isShowIcons() && items.size() > expandColumns) {
				ViewGroup.LayoutParams params = pager.getLayoutParams();
				params.height = (int) (2 * context.getResources().getDimension(
						R.dimen.height_special_action));
				pager.setLayoutParams(params);
			} else {
				if (items.size() == 0) {
					ViewGroup.LayoutParams params = pager.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					pager.setLayoutParams(params);
				} else {
					ViewGroup.LayoutParams params = pager.getLayoutParams();
					params.height = (int) context.getResources().getDimension(
							R.dimen.height_special_action);
					pager.setLayoutParams(params);
				}
			}

			rebuildPager();
			break;
		case 11:
			// Folder preview with up to four icons
			this.bar = bar;
			FolderViewHolder folderViewHolder;
			if (this.folderView == null) {
				this.folderView = LayoutInflater.from(context).inflate(
						R.layout.action_drawer_folder, null);
				folderViewHolder = new FolderViewHolder(folderView);
			} else {
				// The holder's constructor stores itself as the root's tag, so later calls read it
				// back from folderView.
				folderViewHolder = (FolderViewHolder) this.folderView.getTag();
			}

			folderViewHolder.loadIcons(context);
			break;
		default:
			// Reuses convertView when it is a TextView. Otherwise it keeps an earlier view or
			// inflates the divider layout.
			if (convertView != null && convertView instanceof TextView) this.folderView = convertView;

			if (this.folderView == null) {
				this.folderView = LayoutInflater.from(context).inflate(R.layout.action_divider,
						null);
			}

			if (this.folderView != null && this.folderView instanceof TextView) {
				final TextView textView = (TextView) this.folderView;
				textView.setTextColor(bar.getTheme(context, false).icColorFilter);
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				String name = getLabel(context);
				// With an empty name the header shows the folder_style string. Upper-casing with
				// Locale.US keeps the output the same on every device locale.
				if (TextUtils.isEmpty(name)) textView.setText(R.string.folder_style);
				else
					textView.setText(name.toUpperCase(Locale.US));
			}

			// Append action ID
			folderView.setTag(this);
			break;
		}

		return folderView;
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter nonFocusFilter, ColorFilter blueFilter) {
		return SidebarHelper.getFolderIcon(context, folderSubtype);
	}

	public boolean isShowBadge() {
		return showBadge;
	}

	public boolean isShowLabel() {
		return showLabel;
	}

	public boolean isShowIcons() {
		return showIcons;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the label and setting views inside pager items are handled, and their tags hold the
		// child SidebarAction. dirty is set only if the child runs without throwing.
		if (id == R.id.label || id == R.id.setting) {
			SidebarAction action = (SidebarAction) v.getTag();
			try {
				closeSidebar(context);
				action.onClick(context);
				// notify adapter a change in the page
				dirty = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(Context context) {
		// Tapping the folder row itself only shows a toast with the folder's name.
		Toast.makeText(context, "folder: " + getLabel(context), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.label || id == R.id.setting) {
			SidebarAction action = (SidebarAction) v.getTag();
			try {
				closeSidebar(context);
				// The long press is consumed only when the child's onLongClick does not throw.
				action.onLongClick(context);
				// notify adapter a change in the page
				dirty = true;
				return true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Makes a new adapter on first use, or when the expand width differs from the one the current
	 * adapter was built with. The page listener refreshes each page as it is selected. dirty is
	 * cleared on both branches.
	 */
	private void rebuildPager() {
		int _expandWidth = sidebarView.getExpandWidth();
		if (adapter == null || expandWidth != _expandWidth) {
			this.expandWidth = _expandWidth;// Save it
			// create the adapter
			adapter = new ActionPagerAdapter(context, items, bar, expandWidth, this);
			adapter.setClickListener(this);
			adapter.setLongClickListener(this);
			pager.setAdapter(adapter);
			pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					adapter.refreshPage(pager, position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		} else {
			if (dirty) {
				// Rebuild just the current page
				adapter.refreshPage(pager, pager.getCurrentItem());
			}
		}
		dirty = false;
	}

	public void addItem(SidebarAction action) {
		items.add(action);
	}

	@Override
	public boolean isExclusive() {
		return true;
	}

	private static final int RELOAD = 1;

	/**
	 * Types 0–3, 6, 10 and 12 read child rows for folderId from the database after setting the
	 * purchase cap. Type 4 lists launcher apps sorted with mode 1, falling back to an empty list
	 * on any error. Types 5, 7, 8 and 9 come from SidebarHelper queries, and any other type leaves
	 * items unchanged.
	 */
	public void loadItems(final Context context) {
		switch (folderType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
		case 10:
		case 12:
			// Items stored in the database
			applyPurchaseLimit(context);
			ArrayList<SidebarAction> values = SidebarDatabase.getInstance(context).getChildActions(
					getFolderId());
			setItems(values);
			break;
		case 4:
			ArrayList<SidebarAction> apps = null;
			try {
				apps = SidebarHelper.getLauncherApps(context);
			} catch (Throwable t) {
				t.printStackTrace();
				apps = new ArrayList<SidebarAction>();
			}
			BarModel.sortItems(context, apps, 1);
			setItems(apps);
			break;
		case 5:
			setItems(SidebarHelper.getEmptyList(context));
			break;
		case 7:
			setItems(SidebarHelper.getStarredContacts(context));
			break;
		case 8:
			setItems(SidebarHelper.getFrequentContacts(context));
			break;
		case 9:
			setItems(SidebarHelper.getRecentCommunications(context));
			break;
		default:
			break;
		}
	}

	/**
	 * Trimming removes from the end of the list passed in, which is changed in place. For example,
	 * 20 values with maxItems 15 lose indices 19 down to 15, keeping the first 15. A null list
	 * just clears items.
	 */
	public void setItems(ArrayList<SidebarAction> values) {
		if (values != null) {
			// Apply item limit only in custom folders
			if (maxItems != 0 && !isSystemFolder()) {
				final int size = values.size();
				if (size > maxItems) {
					for (int i = size - 1; i >= maxItems; i--) {
						values.remove(i);
					}
				}
			}
		}

		// The lock is needed because loadItems can run on a background thread while the preview
		// reads items on the UI thread.
		synchronized (items) {
			items.clear();
			if (values != null) items.addAll(values);
		}
		dirty = true;
	}

	/**
	 * These are exactly the types that loadItems fills from helper queries rather than the
	 * database.
	 */
	public boolean isSystemFolder() {
		return folderType == 5
				|| folderType == 7
				|| folderType == 8
				|| folderType == 9
				|| folderType == 4;
	}

	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public void setShowBadge(boolean showBadge) {
		this.showBadge = showBadge;
	}

	public void setFolderName(String name) {
		this.folderName = name == null ? "" : name;
	}

	public void setShowLabel(boolean showLabel) {
		this.showLabel = showLabel;
	}

	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	public void setFolderType(int folderType) {
		this.folderType = folderType;
	}

	@Override
	public boolean equals(Object data) {
		if (data != null) {
			if (data instanceof FolderAction) {
				FolderAction folder = (FolderAction) data;
				return folderId == folder.folderId;
			} else {
				return super.equals(data);
			}
		}
		return false;
	}

	@Override
	public void onTagChanged(String tag) {
		if (TextUtils.isEmpty(tag)) return;

		// Follow the right order
		String[] tokens = tag.split("@@@");
		if (tokens.length >= 6) {
			this.itemLimit = Integer.parseInt(tokens[5]);
			this.autoSize = Boolean.parseBoolean(tokens[4]);
			this.showBadge = Boolean.parseBoolean(tokens[3]);
			this.showIcons = Boolean.parseBoolean(tokens[2]);
			this.showLabel = Boolean.parseBoolean(tokens[1]);
		} else if (tokens.length >= 5) {
			this.itemLimit = 0;
			this.autoSize = Boolean.parseBoolean(tokens[4]);
			this.showBadge = Boolean.parseBoolean(tokens[3]);
			this.showIcons = Boolean.parseBoolean(tokens[2]);
			this.showLabel = Boolean.parseBoolean(tokens[1]);
		} else if (tokens.length >= 4) {
			this.itemLimit = 0;
			this.autoSize = true;
			this.showBadge = Boolean.parseBoolean(tokens[3]);
			this.showIcons = Boolean.parseBoolean(tokens[2]);
			this.showLabel = Boolean.parseBoolean(tokens[1]);
		} else if (tokens.length >= 3) {
			this.itemLimit = 0;
			this.autoSize = true;
			this.showBadge = false;
			this.showIcons = Boolean.parseBoolean(tokens[2]);
			this.showLabel = Boolean.parseBoolean(tokens[1]);
		} else if (tokens.length >= 2) {
			this.itemLimit = 0;
			this.autoSize = true;
			this.showIcons = false;
			this.showBadge = false;
			this.showLabel = Boolean.parseBoolean(tokens[1]);
		} else {
			this.itemLimit = 0;
			this.autoSize = true;
			this.showBadge = false;
			this.showIcons = false;
			this.showLabel = true;
		}

		// Load the right label/type from first token
		if (!TextUtils.isEmpty(tokens[0])) {
			// "@1@3" splits into "", "1" and "3", so the name becomes empty, the type 1 and the
			// subtype 3. A lone "0" sets only the type.
			String[] firstToken = tokens[0].split("@");
			try {
				if (firstToken.length >= 3) {
					setFolderName(firstToken[0]);
					setFolderType(Integer.parseInt(firstToken[1]));
					setFolderSubtype(Integer.parseInt(firstToken[2]));
				} else if (firstToken.length >= 2) {
					setFolderName(firstToken[0]);
					setFolderType(Integer.parseInt(firstToken[1]));
				} else if (firstToken.length == 1) {
					setFolderType(Integer.parseInt(firstToken[0]));
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void setFolderId(long folderId) {
		this.folderId = folderId;
	}

	/**
	 * 0 when autoSize is on, otherwise the stored itemLimit.
	 */
	public int getMaxCount() {
		return autoSize ? 0 : itemLimit;
	}

	/**
	 * Refreshes the current pager page, but only when both the adapter and the pager exist.
	 */
	@Override
	public void onDetached() {
		if (adapter != null) {
			if (pager != null) adapter.refreshPage(pager, pager.getCurrentItem());
		}
	}

	public void setFolderSubtype(int folderSubtype) {
		this.folderSubtype = folderSubtype;
	}

	public int getFolderSubtype() {
		return folderSubtype;
	}

	public int getFolderType() {
		return folderType;
	}

	public String getFolderName() {
		return folderName;
	}

	public long getFolderId() {
		return folderId;
	}

	public ArrayList<SidebarAction> getItems() {
		return items;
	}

	public boolean isAutoSize() {
		return autoSize;
	}

	/**
	 * Holds the name view and the four icon slots of the folder preview layout.
	 */
	private class FolderViewHolder {

		private final ImageView iconViews[] = new ImageView[4];
		private final TextView nameView;
		private final View root;

		FolderViewHolder(View root) {
			this.root = root;
			this.nameView = (TextView) root.findViewById(R.id.text_folder_name);
			iconViews[0] = (ImageView) root.findViewById(R.id.img_folder_item_1);
			iconViews[1] = (ImageView) root.findViewById(R.id.img_folder_item_2);
			iconViews[2] = (ImageView) root.findViewById(R.id.img_folder_item_3);
			iconViews[3] = (ImageView) root.findViewById(R.id.img_folder_item_4);
			this.root.setTag(this);
		}

		/**
		 * loadItems runs on the AsyncTask's background thread. onPostExecute then fills up to four
		 * slots on the UI thread, and a null child leaves its slot unchanged. Example: with 2
		 * items, slots 2 and 3 become INVISIBLE and keep their space.
		 */
		void loadIcons(final Context context) {
			nameView.setText(getFolderName());

			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					loadItems(context);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					int index = 0;
					synchronized (items) {
						for (; index < items.size() && index < 4; index++) {
							final SidebarAction action = items.get(index);
							if (action != null) {
								iconViews[index].setVisibility(View.VISIBLE);
								iconViews[index].setImageDrawable(action.createDrawable(context,
										BlueTintDrawableTask.createBlueFilter(context),
										BlueTintDrawableTask.createBlueFilter(context)));
							}
						}
					}

					for (; index < 4; index++) {
						// Clear the remaining
						iconViews[index].setVisibility(View.INVISIBLE);
					}
				}

			}.execute();
		}
	}
}
