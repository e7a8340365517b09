/*
 * Builds the sidebar's single-page drawer of action items and keeps it in step with
 * SidebarDatabase. show() inflates the layout on its first call only, then bindItems loads the
 * bar's placements into one DrawerGridAdapter per grid. One GestureObserver links the grid with
 * the remove and edit buttons: starting a drag reveals the editor strip, dropping on a button
 * deletes or edits the item, and ending the drag hides the strip. A long press records the current
 * page and opens the action picker, and addAction later places the returned action on that
 * recorded page, so onGridLongClick must run before addAction.
 */
package com.belrolia.sidebar.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.BillingHelperSideBar;
import com.mivavan.pref.BooleanPref;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.BarPlacement;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetAction;
import com.belrolia.sidebar.model.action.builtin.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.AppDrawerActionSelectActivity;
import com.belrolia.sidebar.ui.BillingActivity;
import com.belrolia.sidebar.ui.popup.ActionItem;
import com.belrolia.sidebar.ui.popup.PopupMenu;
import com.belrolia.sidebar.util.SidebarHelper;
import com.belrolia.sidebar.drawing.BlueTintDrawableTask;
import com.belrolia.sidebar.view.sidelauncher.GridAdapter;
import com.belrolia.sidebar.view.sidelauncher.RealGridView;
import com.belrolia.sidebar.view.sidelauncher.StepPagerStrip;

import java.util.ArrayList;

import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureInfo;
import vn.zenbeno.widget.gesture.GestureRootFrameLayout;
import vn.zenbeno.widget.gesture.GestureView;
import vn.zenbeno.widget.gesture.listener.GestureInOutListener;
import vn.zenbeno.widget.gesture.listener.GestureListener;
import vn.zenbeno.widget.gesture.observer.GestureObserver;
import vn.zenbeno.widget.gesture.widget.GestureTextView;

/**
 * Extends ContextWrapper so the drawer itself is the Context passed to inflation, database
 * lookups, intents and toasts.
 */
public class SideBarDrawer extends ContextWrapper implements
		RealGridView.OnGridLongClickListener {
	
	/**
	 * Preference key that keeps the add-item hint from showing more than once, even across
	 * restarts.
	 */
	private static String HINT_SHOWN_PREF_KEY = "PREF_ADD_ITEM_HINT_SHOWN";

	/**
	 * GRID_IDS and SCROLL_IDS are parallel: entry i names the grid and the scroll container of
	 * page i, and every page loop below stops at 1 to match their single entry.
	 */
	private static final int[] GRID_IDS = new int[] { R.id.grid_awesome_0 };
	private static final int[] SCROLL_IDS = new int[] { R.id.scroll_drawer_0 };
	/**
	 * scrollViews, grids and adapters are indexed by page, so index 0 in each belongs to the same
	 * page.
	 */
	private final ArrayList<View> scrollViews = new ArrayList<View>();
	private final ArrayList<RealGridView> grids = new ArrayList<RealGridView>();
	private final ArrayList<DrawerGridAdapter> adapters = new ArrayList<DrawerGridAdapter>();
	private ViewPager pager;
	/**
	 * Stays -1 until the first long press; addAction uses it as the page index.
	 */
	private int currentGridIndex = -1;

	private final SidebarView sidebar;
	private GestureRootFrameLayout rootLayout;
	/**
	 * bindItems compares this by reference to decide whether to reload from the database.
	 */
	private BarModel drawerSpec;
	private View editorLayout;

	/**
	 * In-memory flag recording whether the hint ViewStub has been inflated; a stub can inflate
	 * only once, so later calls look the inflated layout up by its id instead.
	 */
	private boolean hintShown = false;

	private final GestureObserver gestureObserver;

	public SideBarDrawer(Context base, SidebarView sidebar) {
		super(base);
		this.sidebar = sidebar;
		// One observer is shared by the grid and both editor buttons, so drags from the grid can
		// land on the buttons.
		this.gestureObserver = new GestureObserver(base);
		gestureObserver.setSystemView(true);
	}

	private void showHint(final String hint) {
		View hintView;
		// The close button is wired only when the stub is first inflated; after that the same hint
		// view is reused and only its text changes.
		if (!hintShown) {
			hintShown = true;
			ViewStub stub = (ViewStub) rootLayout.findViewById(R.id.stub_hint);
			hintView = stub.inflate();
			final View inflatedHint = hintView;
			hintView.findViewById(R.id.btn_close_hint).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							inflatedHint.setVisibility(View.GONE);

						}
					});
		} else
			hintView = rootLayout.findViewById(R.id.layout_drawer_hint);
		hintView.setVisibility(View.VISIBLE);
		((TextView) hintView.findViewById(R.id.text_hint)).setText(hint);
	}

	/**
	 * Picks the item limit by purchase state. Trial, premium or pro2 gives no limit, beginner2
	 * gives 30, and anything else gives 15.
	 */
	private boolean canAddMore(RealGridView grid) {
		int maxItems;
		if (SideBarApp.isInTrial(this)
				|| BillingHelperSideBar.getPurchaseState(this,
						SideBarApp.skuPremium) == BillingHelperSideBar.STATE_PURCHASED
				|| BillingHelperSideBar.getPurchaseState(this,
						SideBarApp.skuPro2) == BillingHelperSideBar.STATE_PURCHASED)
			maxItems = Integer.MAX_VALUE;
		else if (BillingHelperSideBar.getPurchaseState(this,
				SideBarApp.skuBeginner2) == BillingHelperSideBar.STATE_PURCHASED)
			maxItems = 30;
		else
			maxItems = 15;

		// The comparison is strict, so a grid holding 15 items with a limit of 15 returns false
		// and the caller opens billing.
		return maxItems > grid.getAdapter().getItemCount();
	}

	/**
	 * Runs once, from show(), when rootLayout is still null; it must finish before bindItems,
	 * because bindItems reads grids.
	 */
	private void initDrawer() {
		rootLayout = (GestureRootFrameLayout) LayoutInflater.from(this)
				.inflate(R.layout.include_app_drawer_bar, null);
		rootLayout.setGestureObserver(gestureObserver);

		pager = (ViewPager) rootLayout.findViewById(R.id.pager_drawer);
		pager.setOffscreenPageLimit(1);

		editorLayout = rootLayout.findViewById(R.id.layout_drawer_editor);
		initGestureButtons();
		// Both views are looked up inside the pager, so each page view is already a child of the
		// pager before the adapter below returns it.
		for (int i = 0; i < 1; i++) {
			final View scrollView = pager.findViewById(SCROLL_IDS[i]);
			scrollViews.add(scrollView);

			final RealGridView grid = (RealGridView) pager
					.findViewById(GRID_IDS[i]);
			grid.setOnGridLongClickListener(this);
			grid.setGestureObserver(gestureObserver);
			// Each time the grid reports a new rectangle for an item, the item's placement gets
			// the rect's top-left corner and its database row is updated at once, so moves persist
			// without a separate save.
			grid.setOnItemLocationChangedListener(new RealGridView.OnItemLocationChangedListener() {

				@Override
				public void onItemLocationChanged(RealGridView gridView,
						View item, int position, Rect rect) {

					DrawerGridAdapter adapter = (DrawerGridAdapter) gridView
							.getAdapter();
					BarPlacement placement = adapter.getItemAt(position);
					placement.setPosition(rect.left, rect.top);
					SidebarDatabase database = SidebarDatabase
							.getInstance(SideBarDrawer.this);
					database.updateActionItem(placement);
				}
			});

			gestureObserver.registerView(grid);
			grids.add(grid);
		}
		// instantiateItem hands back the existing scroll view for the page rather than inflating
		// one; isViewFromObject then matches by identity.
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				return scrollViews.get(position);
			}
		};
		pager.setAdapter(adapter);
		final StepPagerStrip pageStrip = (StepPagerStrip) rootLayout
				.findViewById(R.id.page_strip_drawer);
		pageStrip.setPageCount(1);
		// Keeps the page strip's highlighted step in step with the selected pager page.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageStrip.setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The drawer fills the sidebar's container view.
		sidebar.getViewSideBar().addView(rootLayout,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
	}

	private void initGestureButtons() {

		final GestureTextView removeBtn = (GestureTextView) rootLayout
				.findViewById(R.id.btn_drawer_remove);
		final GestureTextView editBtn = (GestureTextView) rootLayout
				.findViewById(R.id.btn_drawer_edit);

		// Reacts only to grid drag items. The gesture event is cast to RealGridView, and the
		// dragged view's child index is used as the adapter position, so child order must match
		// adapter order.
		GestureListener.DropListener dropListener = new GestureListener.DropListener() {
			@Override
			public void onGestureDrop(GestureEvent event, int primary, int secondary,
					GestureData data, GestureView target) {
				if (data instanceof RealGridView.DragItem) {
					View view = ((RealGridView.DragItem) data).view;
					RealGridView grid = (RealGridView) event;
					DrawerGridAdapter adapter = (DrawerGridAdapter) grid
							.getAdapter();
					int index = grid.indexOfChild(view);

					// Removes the view from the grid first, then the list entry and the database
					// row through the adapter.
					if (target == removeBtn) {
						grid.removeGridView(view, false);
						adapter.removeItem(index);
					} else if (target == editBtn) {
						BarPlacement item = adapter.getItemAt(index);
						SidebarAction item2 = item.getAction();
						// Only folders can be edited. Editing needs trial or premium, a narrower
						// set than canAddMore accepts, so a pro2 or beginner2 purchase opens
						// billing here.
						if (item2 instanceof FolderAction) {
							sidebar.collapse(false);
							if (SideBarApp.isInTrial(SideBarDrawer.this)
									|| BillingHelperSideBar.getPurchaseState(
											SideBarDrawer.this,
											SideBarApp.skuPremium) == BillingHelperSideBar.STATE_PURCHASED) {
								AppDrawerActionSelectActivity.startEditFolder(
										SideBarDrawer.this,
										(FolderAction) item2, drawerSpec.groupId);
							} else {
								startActivity(new Intent(SideBarDrawer.this,
										BillingActivity.class).addFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						} else {
							// Any action that is not a folder gets a short toast instead of an
							// editor.
							Toast.makeText(SideBarDrawer.this,
									R.string.non_editing_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		};

		// Turns the hovered button and its drawable red while a drag is over it, and back to white
		// with no filter when the drag leaves.
		GestureInOutListener.Callback gestureInOutListener = new GestureInOutListener.Callback() {
			@Override
			public void onGestureIn(GestureEvent event, GestureView view,
					int x, int y, int originX, int originY, GestureInfo pointer,
					GestureData data) {

				TextView btn = (TextView) view;
				btn.setTextColor(Color.RED);
				// Index 0 is the left compound drawable, so each button must have one set.
				btn.getCompoundDrawables()[0].setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
			}

			@Override
			public void onGestureOut(GestureEvent event, GestureView view,
					int x, int y, int originX, int originY, GestureInfo pointer,
					GestureData data) {
				
				TextView btn = (TextView) view;
				btn.setTextColor(Color.WHITE);
				btn.getCompoundDrawables()[0].setColorFilter(null);
			}
		};

		removeBtn.setGestureInOutListener(gestureInOutListener);

		removeBtn.setGestureListener(dropListener);

		editBtn.setGestureInOutListener(gestureInOutListener);

		editBtn.setGestureListener(dropListener);
		// Registration lets the observer deliver drops and hover in/out events to the two buttons.
		gestureObserver.registerView(editBtn);
		gestureObserver.registerView(removeBtn);

		// Observer-wide listener: any drag start shows the editor strip with a slide-in from the
		// top, and any drag end hides it and clears the grid highlight. The end handler casts the
		// event to RealGridView.
		gestureObserver.addGestureListener(new GestureListener() {

			@Override
			public void onGestureEnd(GestureEvent event) {
				editorLayout.setVisibility(View.GONE);
				RealGridView grid = (RealGridView) event;
				grid.clearHighlight();
			}

			@Override
			public void onGestureBegin(GestureEvent event, int primary,
					int secondary, GestureData data) {
				editorLayout.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(SideBarDrawer.this,
						R.anim.anim_show_from_top);
				editorLayout.startAnimation(anim);
			}

			@Override
			public void onGestureDrop(GestureEvent event, int x, int y,
					GestureData data, GestureView target) {
			}
		});
	}

	/**
	 * Reloads from the database only when a different BarModel instance is passed. The same
	 * instance just rebinds the existing adapters.
	 */
	private void bindItems(BarModel spec) {
		final boolean newData;
		if (drawerSpec == null || drawerSpec != spec)
			newData = true;
		else
			newData = false;
		if (newData) {
			drawerSpec = spec;
			adapters.clear();
			for (int i = 0; i < 1; i++) {
				DrawerGridAdapter adapter = new DrawerGridAdapter(this);
				adapters.add(adapter);
			}
			SidebarDatabase database = SidebarDatabase.getInstance(this);
			ArrayList<BarPlacement> barPlacements = database.getActionItemsByBar(drawerSpec.groupId);
			ArrayList<SidebarAction> barActions = new ArrayList<SidebarAction>();
			for(BarPlacement bp : barPlacements) {
				// A placement's order is used as its page index into adapters, so every stored
				// order must be 0 while there is one page.
				adapters.get(bp.getOrder()).items.add(bp);
				barActions.add(bp.getAction());
			}
			// Replaces the model's action list with the actions in the order the database returned
			// them.
			drawerSpec.setItems(barActions);
			
			notifyDashclockExtensions();
			for (int j = 0; j < 1; j++) {
				final RealGridView grid = grids.get(j);
				// Setting the adapter only after all placements are added lets the grid build its
				// views from the full list.
				grid.setAdapter(adapters.get(j));
			}
		} else {
			for (DrawerGridAdapter adapter : adapters) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * When the bar holds extensions, asks SidebarService to update them, passing the bar's
	 * component names in the intent.
	 */
	private void notifyDashclockExtensions() {
		if(drawerSpec.hasWidgets()) {
		}
		if(drawerSpec.hasExtensions()) {
			Intent service = new Intent(this, SidebarService.class);
			service.setAction("com.belrolia.dashclock.action.UPDATE_EXTENSIONS");
			service.putExtra("com.belrolia.dashclock.extra.COMPONENT_NAMES", drawerSpec.getComponents());
			startService(service);
		}
	}
	
	/**
	 * Rebinds all item views without reading the database, for example after action data changed
	 * elsewhere.
	 */
	public void refresh() {
		for (DrawerGridAdapter adapter : adapters) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * pointer is the long-press point in grid coordinates. If the item's bounds there overlap
	 * another item, the action is neither stored nor shown and the bar is not reopened.
	 */
	public void addAction(SidebarAction action, Point pointer) {
		int page = currentGridIndex;
		pager.setCurrentItem(currentGridIndex, false);
		RealGridView grid = grids.get(page);
		DrawerGridAdapter adapter = adapters.get(page);
		
		BarPlacement item = new BarPlacement(this, action);
		item.setOrder(page);
		item.setPosition(pointer.x, pointer.y);
		if (grid.isRectFree(item.getBounds())) {
			SidebarDatabase database = SidebarDatabase.getInstance(this);
			// The row id from the insert goes back onto the action before it is added to the model
			// and the adapter, so later updates and deletes can find the row.
			action.setRowId(database.insertActionItem(item, drawerSpec.groupId));
			drawerSpec.addItem(action);
			notifyDashclockExtensions();
			adapter.items.add(item);
			adapter.notifyDataSetChanged();
			if(action instanceof FolderAction) {
				FolderAction folder = (FolderAction) action;
				// A new folder uses its own action row id as its folder id.
				folder.setFolderId(action.getRowId());
				// Folders with generated items are added directly; any other folder opens the folder
				// editor and returns before the bar is reopened.
				if(!SidebarHelper.isGeneratedBarType(folder.getFolderType())) {
					AppDrawerActionSelectActivity.startEditFolder(this,
							folder, drawerSpec.groupId);
					return;
				}
			}
			// Reopens the bar once the action is placed, since onGridLongClick collapsed it before
			// the picker opened.
			sidebar.openBar(false);
		}
	}

	/**
	 * Holds the placements of one page and builds their views. Its list is filled directly by
	 * bindItems and addAction.
	 */
	private class DrawerGridAdapter extends GridAdapter {
		private final ArrayList<BarPlacement> items = new ArrayList<BarPlacement>();

		public DrawerGridAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, Rect rect) {
			final BarPlacement item = items.get(position);
			final SidebarAction action = item.getAction();
			final boolean createNew;
			if (convertView == null)
				createNew = true;
			else
				createNew = false;
			
			// Only a new view takes its rectangle from the stored bounds; a reused view keeps the
			// rectangle the grid already has.
			if (createNew)
				rect.set(item.getBounds());

			if (action.isExclusive()) {

				// Actions with id 22 are cast to AppWidgetAction and build a fresh widget view on
				// every call, even when a view could be reused.
				if (action.getActionId() == 22) {
					AppWidgetAction widget = (AppWidgetAction) action;
					convertView = widget.createWidgetView(getContext(),
							sidebar.getAppWidgetHost(), drawerSpec);
				} else if (createNew) {
					convertView = action.createView(sidebar, drawerSpec, null);
					// A tap on a folder view opens a popup of the folder's contents instead of
					// running an action.
					if(action instanceof FolderAction)
					convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							showActionMenu(v, (FolderAction) action);
						}
					});
				} else {
					convertView = action.createView(sidebar, drawerSpec, convertView);
				}
			} else {
				ItemViewHolder holder;
				// Inflates the standard icon-and-label item and keeps its parts in a holder set as
				// the tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.grid_item_app_drawer, null);
					holder = new ItemViewHolder();
					holder.icon = (ImageView) convertView
							.findViewById(R.id.img_action_icon);
					holder.label = (TextView) convertView
							.findViewById(R.id.text_action_label);
					convertView.setTag(holder);
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The action is read from the tag at click time, so a reused view runs
							// the action it is currently bound to.
							ItemViewHolder holder = (ItemViewHolder) v.getTag();
							sidebar.handleItemClick(v, holder.action);
						}
					});
				} else
					holder = (ItemViewHolder) convertView.getTag();

				holder.action = action;
				// The same blue tint filter is passed for both drawable filter arguments.
				holder.icon.setImageDrawable(action.createDrawable(getContext(), 
						BlueTintDrawableTask.createBlueFilter(getContext()),
						BlueTintDrawableTask.createBlueFilter(getContext())));
				holder.label.setText(action.getLabel(getContext()));
			}
			return convertView;
		}
		
		/**
		 * Shows nothing for an empty folder. Menu positions match subItems indices, so pos picks
		 * the chosen sub-action.
		 */
		private void showActionMenu(View anchor, final FolderAction parent) {
			
			final ArrayList<SidebarAction> subItems = parent.getItems();
			if(subItems.isEmpty())
				return;
			PopupMenu popupMenu = new PopupMenu(SideBarDrawer.this);
			ColorFilter filter = BlueTintDrawableTask.createBlueFilter(SideBarDrawer.this);
			for(int i = 0; i < subItems.size(); i++) {
				popupMenu.addItem(new ActionItem(subItems.get(i).getLabel(getContext()), subItems.get(i).createDrawable(SideBarDrawer.this, filter, filter)));
			}
			popupMenu.setActionListener(new PopupMenu.OnActionListener() {
				
				@Override
				public void onActionSelected(int pos) {
					// Collapses the sidebar before running the sub-action. Any exception from
					// onClick is printed and swallowed, leaving the sidebar collapsed.
					sidebar.collapse(false);
					try {
						subItems.get(pos).onClick(getContext());
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			popupMenu.showAt(anchor);
		}
		
		/**
		 * Removes the list entry before deleting the database row. If the delete throws, the entry
		 * is already gone from the list while the row stays, and an out-of-range index is printed
		 * rather than thrown.
		 */
		public void removeItem(int index) {
			try {
				BarPlacement item = items.remove(index);
				SidebarDatabase database = SidebarDatabase.getInstance(getContext());
				database.deleteAction(item.getAction());
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
		public BarPlacement getItemAt(int index) {
			return items.get(index);
		}

		/**
		 * Calls onDetached on every current action before each rebind, including refresh() and
		 * bindItems with the same bar.
		 */
		@Override
		public void notifyDataSetChanged() {
			for (BarPlacement item : items)
				item.getAction().onDetached();
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the item's views and the action bound to them, so clicks and rebinds can skip
	 * repeated lookups.
	 */
	private static class ItemViewHolder {
		ImageView icon;
		TextView label;
		SidebarAction action;
	}

	/**
	 * Stores the page before anything else, because addAction later reads it. Then it collapses
	 * the sidebar and opens the action picker at the pressed point, or opens billing when the
	 * limit is reached.
	 */
	@Override
	public void onGridLongClick(RealGridView grid, int x, int y) {
		currentGridIndex = pager.getCurrentItem();
		sidebar.collapse(false);
		if (canAddMore(grid)) {
			AppDrawerActionSelectActivity.startNewAction(this, new Point(x, y),
					drawerSpec.groupId);
		} else {
			startActivity(new Intent(this, BillingActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/**
	 * Entry point: inflates the layout on the first call only, then binds the given bar.
	 */
	public void show(BarModel barSpec) {
		if (rootLayout == null) {
			initDrawer();
		}
		bindItems(barSpec);
	}

	/**
	 * Shows the hint only while the stored flag is false and sets the flag before showing it.
	 * rootLayout must already exist, so show() has to run first.
	 */
	public void showAddHint(BarModel drawerSpec) {
		BooleanPref hintShown = new BooleanPref(this, HINT_SHOWN_PREF_KEY);
		if(!hintShown.getBoolean2(false)) {
			hintShown.setBoolean(true);
			showHint(getString(R.string.drawer_add_action_hint));
		}
	}
}
