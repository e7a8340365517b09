/*
 * Models a sidebar folder entry that holds child actions, stores its settings as one delimited
 * string, and draws itself differently for each bar type. flatten and unflatten round-trip the
 * name, style, icon and four display flags. loadActions fills mActions from a source chosen by
 * style, and setActions trims the result to a purchase-based limit. getCustomView shows a paged
 * grid for bar type 6, a four-icon drawer tile for type 11, and a text divider for any other type;
 * the grid path makes this object the click handler and a bar lifecycle listener. Replacing
 * mActions and reading it for the drawer tile both lock on the list, because loading runs on a
 * background thread.
 */
package com.belrolia.sidebar.model.action.special;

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

import com.android.vending.billing.BillingHelper;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.adapter.AdapterViewPagerAction;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.util.iconload.IconLoaderSetting;
import com.belrolia.sidebar.view.SidebarView;
import com.belrolia.sidebar.view.ViewPager;

import java.util.ArrayList;
import java.util.Locale;

/**
 * @see {@link Action}
 * 
 */
public class FolderAction extends Action implements View.OnClickListener, View.OnLongClickListener, OnBarLifecycle {

	// Name of folder
	private String name = "";
	/**
	 * Chooses the content source in loadActions and decides isCachable; flatten persists it.
	 */
	private int style = 0;
	/**
	 * -1 means no custom icon, and flatten then leaves out the icon segment.
	 */
	private int icon_folder = -1;
	private long mFolderId;
	/**
	 * Cap used by setActions. It stays 0, meaning no cap, until getLimitItem runs, and only the
	 * stored-content styles in loadActions call it.
	 */
	private int maxitemVisible = 0;
	private SidebarView mParentView;
	private Context mContext;
	private boolean mExpand = true;
	private boolean mExpandFull = false;
	private boolean mVisibleChildSmart = false;
	private boolean mDefault_color_text = true;
	/**
	 * Used only when mDefault_color_text is false; see getColorTextChild.
	 */
	public int mColor_text_custom = 0;

	/**
	 * Child actions. setActions replaces them under this list's lock, and it may run on the
	 * background task started by DrawerFolderHelper.
	 */
	final ArrayList<Action> mActions;

	/**
	 * Child cells per pager row. It is computed from the expanded width on the first pager render
	 * and then kept.
	 */
	private int itemInRow = 0;

	private View mView;

	private ViewPager mViewPager;

	private int mWidth;

	private AdapterViewPagerAction mAdapter;

	/**
	 * Set when the children are replaced or one is launched, so createAdapter refreshes the pager
	 * on the next render.
	 */
	private boolean mDataChanged;

	private Handler mHandler;

	private Thread mThread;

	private Bar mBar;

	private static final int MESSAGE_ID = 1;

	public boolean isDefault_color_text() {
		return mDefault_color_text;
	}

	public void setDefault_color_text(boolean mDefault_color_text) {
		this.mDefault_color_text = mDefault_color_text;
	}

	public boolean isVisibleChildSmart() {
		return mVisibleChildSmart;
	}

	/**
	 * Gives no cap to generated folders, trials, or when either premium item is purchased.
	 * Otherwise the cap is 15, raised to 30 when the beginner item is purchased. It must run
	 * before setActions for the cap to apply.
	 */
	private void getLimitItem(Context context) {
		if (isCachable() || SideBarApp.isTrial(context) || BillingHelper.getPurchaseState(context, SideBarApp.IAP_PREMIUM) == BillingHelper.STATE_PURCHASED
				|| BillingHelper.getPurchaseState(context, SideBarApp.IAP_PRO2) == BillingHelper.STATE_PURCHASED) {
			maxitemVisible = Integer.MAX_VALUE;
			return;
		}
		maxitemVisible = 15;
		if (BillingHelper.getPurchaseState(context, SideBarApp.IAP_BEGINER2) == BillingHelper.STATE_PURCHASED) {
			maxitemVisible = 30;
		}
	}

	public void setVisibleChildSmart(boolean mVisibleChildSmart) {
		this.mVisibleChildSmart = mVisibleChildSmart;
	}

	public boolean isExpand() {
		return mExpand;
	}

	public void setExpand(boolean b) {
		this.mExpand = b;
	}

	public FolderAction() {
		super(99999);
		mActions = new ArrayList<Action>();
	}

	public FolderAction(int style) {
		super(99999);
		this.style = style;
		mActions = new ArrayList<Action>();
	}

	public void setExpandfull(boolean b) {
		mExpandFull = b;
	}

	public boolean isExpandFull() {
		return mExpandFull;

	}

	public int getColorTextChild() {
		// Returns 0 while the default text color is in use, and the custom color otherwise.
		return this.mDefault_color_text == true ? 0 : mColor_text_custom;
	}

	public int getIcon_folder() {
		return icon_folder;
	}

	public void setIcon_folder(int icon_folder) {
		this.icon_folder = icon_folder;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Get folder name
	 * 
	 * @return folder name
	 * @see #setName(String)
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set folder name
	 * 
	 * @param name
	 *            folder name
	 * @see #getName()
	 */
	public void setName(String name) {
		// Null becomes empty so flatten and getLabel never get null.
		this.name = name != null ? name : "";
	}

	@Override
	public String flatten() {
		String res;
		// Output is a head, then five fields joined by "@@@": expand, expandFull,
		// visibleChildSmart, defaultColorText, customColor. The head is name@style[@icon], or only
		// the style when unnamed; an unnamed folder with an icon starts with "@". Example: name
		// "Work", style 2, icon 3 and default flags give
		// "Work@2@3@@@true@@@false@@@false@@@true@@@0".
		if (TextUtils.isEmpty(name)) {
			name = "";
			if (icon_folder == -1)
				res = style + "";
			else
				res = "@" + style + "@" + icon_folder;
		} else {
			if (icon_folder == -1)
				res = name + "@" + style;
			else
				res = name + "@" + style + "@" + icon_folder;
		}
		res = res + "@@@" + Boolean.toString(mExpand) + "@@@" + Boolean.toString(mExpandFull) + "@@@" + Boolean.toString(mVisibleChildSmart) + "@@@" + Boolean.toString(mDefault_color_text) + "@@@" + mColor_text_custom;
		return res;
	}

	@Override
	public void unflatten(String str) {
		// Null or empty input leaves every field unchanged.
		if (!TextUtils.isEmpty(str)) {
			// Shorter strings carry fewer "@@@" fields. Each missing trailing field falls back to
			// its default, so shorter formats still load.
			String[] pp = str.split("@@@");
			if (pp.length >= 6) {
				// A non-numeric color throws NumberFormatException here, because this parse is
				// outside the try below.
				mColor_text_custom = Integer.parseInt(pp[5]);
				mDefault_color_text = Boolean.parseBoolean(pp[4]);
				mVisibleChildSmart = Boolean.parseBoolean(pp[3]);
				mExpandFull = Boolean.parseBoolean(pp[2]);
				mExpand = Boolean.parseBoolean(pp[1]);
			} else if (pp.length >= 5) {
				mColor_text_custom = 0;
				mDefault_color_text = Boolean.parseBoolean(pp[4]);
				mVisibleChildSmart = Boolean.parseBoolean(pp[3]);
				mExpandFull = Boolean.parseBoolean(pp[2]);
				mExpand = Boolean.parseBoolean(pp[1]);
			} else if (pp.length >= 4) {
				mColor_text_custom = 0;
				mDefault_color_text = true;
				mVisibleChildSmart = Boolean.parseBoolean(pp[3]);
				mExpandFull = Boolean.parseBoolean(pp[2]);
				mExpand = Boolean.parseBoolean(pp[1]);
			} else if (pp.length >= 3) {
				mColor_text_custom = 0;
				mDefault_color_text = true;
				mVisibleChildSmart = false;
				mExpandFull = Boolean.parseBoolean(pp[2]);
				mExpand = Boolean.parseBoolean(pp[1]);
			} else if (pp.length >= 2) {
				mColor_text_custom = 0;
				mDefault_color_text = true;
				mExpandFull = false;
				mVisibleChildSmart = false;
				mExpand = Boolean.parseBoolean(pp[1]);
			} else {
				mColor_text_custom = 0;
				mDefault_color_text = true;
				mVisibleChildSmart = false;
				mExpandFull = false;
				mExpand = true;
			}
			// The head is "name@style@icon", "name@style" or "style". For "@4@7" the split gives
			// ["", "4", "7"], so the name stays empty, the style is 4 and the icon is 7.
			if (!TextUtils.isEmpty(pp[0])) {
				str = pp[0];
				String[] parts = str.split("@");
				try {
					if (parts.length >= 3) {
						setName(parts[0]);
						setStyle(Integer.parseInt(parts[1]));
						setIcon_folder(Integer.parseInt(parts[2]));
					} else if (parts.length >= 2) {
						setName(parts[0]);
						setStyle(Integer.parseInt(parts[1]));
					} else if (parts.length == 1) {
						setStyle(Integer.parseInt(parts[0]));
					}
				} catch (NumberFormatException err) {
					// A bad number stops parsing at that field, and fields set before it keep
					// their new values.
					err.printStackTrace();
				}
			}
		}
	}

	@Override
	public String getLabel(Context context) {
		return name;
	}

	/**
	 * @return Identify Id of folder
	 * @see #setFolderId(long)
	 */
	public long getFolderId() {
		return mFolderId;
	}

	/**
	 * Set identify Id of folder
	 * 
	 * @param id
	 */
	public void setFolderId(long id) {
		this.mFolderId = id;
	}

	/**
	 * Get list actions(sub-action) in folder
	 * 
	 * @return list actions
	 */
	public ArrayList<Action> getActions() {
		return mActions;
	}

	/**
	 * Set list actions for folder, trimmed to the visible item limit
	 * 
	 * @param actions
	 */
	public void setActions(ArrayList<Action> actions) {
		// Trimming applies only to stored-content folders with a known cap. It removes from the
		// end of the passed list in place, so the caller's list shrinks too. Example: 20 actions
		// with cap 15 lose indices 19 down to 15.
		if (actions != null && maxitemVisible != 0 && !isCachable()) {
			int nCount = actions.size();
			if (nCount > maxitemVisible) {
				for (int i = nCount - 1; i >= maxitemVisible; i--) {
					actions.remove(i);
				}
			}
		}
		// Uses the same lock as the reader in DrawerFolderHelper's onPostExecute.
		synchronized (mActions) {
			mActions.clear();
			mActions.addAll(actions);
		}
		mDataChanged = true;
	}

	/**
	 * Return true if the folder's content is generated rather than stored
	 * 
	 * @return true/false
	 */
	public boolean isCachable() {
		// Styles 4, 5, 7, 8 and 9 are filled in loadActions from apps, bookmarks or contact lists
		// rather than from the database, and setActions never trims them.
		return style == 5 || style == 7 || style == 8 || style == 9 || style == 4;
	}

	/**
	 * Add new action(sub-action) into folder
	 * 
	 * @param action
	 */
	public void addAction(Action action) {
		// Appends directly, without the lock or cap that setActions applies and without setting
		// mDataChanged.
		mActions.add(action);
	}

	/**
	 * Remove an action(sub-action) from folder
	 * 
	 * @param action
	 * @return true/false
	 */
	public boolean removeAction(Action action) {
		return mActions.remove(action);
	}

	/**
	 * Remove an action(sub-action) from folder with given <b>position</b>
	 * 
	 * @param position
	 * @return removed action
	 */
	public Action removeAction(int position) {
		return mActions.remove(position);
	}

	/**
	 * 
	 * Return size of action list
	 * 
	 * @return size of list
	 */
	public int getActionCount() {
		return mActions.size();
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		return Util.getFolderIcon(context, this.icon_folder);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null) {
			if (obj instanceof FolderAction) {
				// Two folders are equal when their folder ids match, whatever their names or
				// children.
				return this.mFolderId == ((FolderAction) obj).mFolderId;
			} else {
				return super.equals(obj);
			}
		}
		return false;
	}

	/**
	 * Populate data
	 * 
	 * @param context
	 */
	public void loadActions(Context context) {
		// Style picks the source: 5 is bookmarks, 4 is Util.loadAllApp sorted by Bar.sortActions,
		// 7, 8 and 9 are favorite, frequent and recent contacts, and the listed stored styles read
		// children from the database by folder id. Any other style leaves the list unchanged. This
		// can run off the UI thread.
		switch (this.style) {
		case 5:
			setActions(Util.getBookMark(context));
			break;

		case 4:
			ArrayList<Action> actions = Util.loadAllApp(context);
			Bar.sortActions(context, actions, 1);
			setActions(actions);
			break;
		case 7:
			setActions(Util.getListFavoriteContact(context));
			break;
		case 8:
			setActions(Util.getListFrequentContact(context));
			break;
		case 9:
			setActions(Util.getListRecentContact(context));
			break;
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
		case 10:
		case 12:
			// Computes the cap first so that setActions trims with it.
			getLimitItem(context);
			setActions(SideBarDb.getInstance(context).getActionChild(getFolderId()));
			break;

		default:
			break;
		}

	}

	/**
	 * Folder always uses a custom view
	 */
	@Override
	public boolean useCustomView() {

		return true;
	}

	/**
	 * @see Action#getCustomView(SidebarView, Bar, View)
	 */
	@Override
	public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
		// Keeps the parent and context for the click handlers and createAdapter.
		mParentView = parentView;
		mContext = mParentView.getContext();
		switch (bar.mType) {
		case 6: {
			// Registers this object with the parent as an OnBarLifecycle listener, so
			// onPostViewRender and onClosing apply to this folder.
			parentView.addOnBarLifeCycle(this);
			mBar = bar;
			if (mView == null) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.action_special_app, null);
				mViewPager = (ViewPager) mView.findViewById(R.id.viewPager_action);
			}
			// Example: an expand width of 600px and a cell width of 120px give 5 per row.
			if (itemInRow == 0)
				itemInRow = mParentView.getExpandWidth() / mContext.getResources().getDimensionPixelSize(R.dimen.width_special_action);
			// Full expansion with more than one row of children gets two rows of height, an empty
			// folder wraps its content, and every other case gets one row.
			if (isExpandFull() && mActions.size() > itemInRow) {
				ViewGroup.LayoutParams layoutparam = mViewPager.getLayoutParams();
				layoutparam.height = (int) (2 * (mContext.getResources().getDimension(R.dimen.height_special_action)));
				mViewPager.setLayoutParams(layoutparam);
			} else if (mActions.size() == 0) {
				ViewGroup.LayoutParams layoutparam = mViewPager.getLayoutParams();
				layoutparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mViewPager.setLayoutParams(layoutparam);
			} else {
				ViewGroup.LayoutParams layoutparam = mViewPager.getLayoutParams();
				layoutparam.height = (int) mContext.getResources().getDimension(R.dimen.height_special_action);
				mViewPager.setLayoutParams(layoutparam);
			}
			createAdapter();
			return mView;
		}
		case 11: {
			mBar = bar;
			DrawerFolderHelper helper;
			// The helper stores itself as the view's tag when created, so a reused view gives it
			// back here.
			if (mView == null) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.action_drawer_folder, null);
				helper = new DrawerFolderHelper(mView);
			} else {
				helper = (DrawerFolderHelper) mView.getTag();
			}
			helper.update(mContext);
			return mView;
		}
		default: {
			// Only a recycled TextView is reused; any other convertView is ignored.
			if (convertView != null && convertView instanceof TextView) {
				mView = convertView;
			}
			if (mView == null) {
				mView = LayoutInflater.from(mContext).inflate(R.layout.action_divider, null);
			}
			if (mView != null && mView instanceof TextView) {
				TextView tv = ((TextView) mView);
				tv.setTextColor(bar.getBarTheme(mContext, false).icColorFilter);
				tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				String title = getLabel(mContext);
				if (TextUtils.isEmpty(title)) {
					tv.setText(R.string.folder_style);
				} else {
					// Locale.US keeps upper-casing the same whatever the device locale.
					tv.setText(title.toUpperCase(Locale.US));
				}
			}
			mView.setTag(this);
			return mView;
		}
		}
	}

	private void createAdapter() {
		int width = mParentView.getExpandWidth();
		// A new adapter is built on first use or when the expand width changes, since cell layout
		// depends on width. Otherwise the existing adapter is refreshed only when data changed.
		if (mAdapter == null || mWidth != width) {
			mWidth = width;
			mAdapter = new AdapterViewPagerAction(mContext, mActions, mBar, mWidth, this);
			mAdapter.setOnClickListener(this);
			mAdapter.setOnLongClickListener(this);
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageSelected(int position) {
					// Refreshes the content of the newly selected page.
					mAdapter.updateDataSetChanged(mViewPager, position);
				}
			});
		} else if (mDataChanged) {
			mAdapter.updateDataSetChanged(mViewPager, mViewPager.getCurrentItem());
		}
		mDataChanged = false;
	}

	@Override
	public void onPostViewRender() {
		// Skips folders whose pager path has never rendered.
		if (mAdapter != null && mViewPager != null) {
			mAdapter.updateDataSetChanged(mViewPager, mViewPager.getCurrentItem());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		// Only the label and setting views are handled, and their tag is read as the child Action.
		if (id == R.id.label || id == R.id.setting) {
			Action a = (Action) v.getTag();
			try {
				// The sidebar closes before the child runs. A failure is logged and the long click
				// is reported as not handled.
				closeSidebar(mContext);
				a.executeLongClick(mContext);
				mDataChanged = true;
				return true;
			} catch (Throwable err) {
				err.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.label || id == R.id.setting) {
			Action a = (Action) v.getTag();
			try {
				closeSidebar(mContext);
				a.execute(mContext);
				// Marks data as changed so the next render refreshes the pager.
				mDataChanged = true;
			} catch (Throwable err) {
				err.printStackTrace();
			}
		}
	}

	@Override
	public void onOpening() {

	}

	@Override
	public void onClosing() {
		// Cancels pending messages and interrupts the worker when the bar closes; each step is
		// skipped if its object is null.
		if (mHandler != null) {
			mHandler.removeMessages(MESSAGE_ID);
		}
		if (mThread != null) {
			try {
				mThread.interrupt();
			} catch (Throwable err) {
			}
		}

	}

	@Override
	public void execute(Context context) throws Exception {
		// Running the folder itself only shows its label in a toast.
		Toast.makeText(context, "folder: " + getLabel(context), Toast.LENGTH_SHORT).show();
	}

	private class DrawerFolderHelper {
		/**
		 * Slots for up to four child icons on the drawer tile.
		 */
		private final ImageView[] mItems = new ImageView[4];
		private final View mView;

		private final TextView mName;

		DrawerFolderHelper(View view) {
			mView = view;
			mName = (TextView) view.findViewById(R.id.text_folder_name);
			mItems[0] = (ImageView) view.findViewById(R.id.img_folder_item_1);
			mItems[1] = (ImageView) view.findViewById(R.id.img_folder_item_2);
			mItems[2] = (ImageView) view.findViewById(R.id.img_folder_item_3);
			mItems[3] = (ImageView) view.findViewById(R.id.img_folder_item_4);
			mView.setTag(this);
		}

		/**
		 * Sets the name at once, loads children in the background, then on the UI thread shows
		 * icons for the first four children and hides unused slots. A null child leaves its slot
		 * as it was.
		 */
		void update(final Context context) {
			mName.setText(getName());
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					loadActions(context);
					return null;
				}

				protected void onPostExecute(Void result) {
					synchronized (mActions) {
					int i = 0;
					// i carries over so the second loop hides slots past the child count. For
					// example, 2 children show slots 0 and 1 and hide slots 2 and 3.
					for (; i < mActions.size() && i < 4; i++) {
						final Action action = mActions.get(i);
						if (action != null) {
							mItems[i].setVisibility(View.VISIBLE);
							mItems[i].setImageDrawable(action.getIcon(context, IconLoaderSetting.getColorFilterSetting(context), IconLoaderSetting.getColorFilterSetting(context)));
						}
					}
					for (; i < 4; i++) {
						mItems[i].setVisibility(View.INVISIBLE);
					}
					}
				};
			}.execute();
		}
	}

}
