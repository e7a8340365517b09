/*
 * Runs the app-drawer panel of a sidebar: a single-page ViewPager whose grid shows drawer actions
 * at stored positions, with drag targets to remove or edit them. The layout is inflated lazily on
 * the first onAppDrawerOpening, then loadData reads the bar's drawer actions from SideBarDb into
 * one adapter per page and hands them to the grids. A long press on the grid saves the current
 * page in savedPos and opens either billing or the action picker; the picked action comes back
 * through addActionToPosition, which needs that saved page. Moves and deletions in the grid are
 * written straight to SideBarDb.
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

import com.android.vending.billing.BillingHelper;
import com.mivavan.common.pref.MCBooleanPreference;
import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.DrawerActionWrapper;
import com.belrolia.sidebar.model.action.special.AppWidgetAction;
import com.belrolia.sidebar.model.action.special.DashClockAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.AppDrawerActionSelectActivity;
import com.belrolia.sidebar.ui.BillingActivity;
import com.belrolia.sidebar.ui.actionpanel.ActionItem;
import com.belrolia.sidebar.ui.actionpanel.QuickAction;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.util.iconload.IconLoaderSetting;
import com.belrolia.sidebar.view.sidelauncher.RealGridView;
import com.belrolia.sidebar.view.sidelauncher.SingleGridAdapter;
import com.belrolia.sidebar.view.sidelauncher.StepPagerStrip;

import java.util.ArrayList;

import vn.bribevik.lib.widget.gesture.GestureArgs;
import vn.bribevik.lib.widget.gesture.GestureRootFrameLayout;
import vn.bribevik.lib.widget.gesture.GestureSource;
import vn.bribevik.lib.widget.gesture.GestureTarget;
import vn.bribevik.lib.widget.gesture.GestureTempView;
import vn.bribevik.lib.widget.gesture.dragdrop.DragDropObverser;
import vn.bribevik.lib.widget.gesture.listener.GestureInOutListener;
import vn.bribevik.lib.widget.gesture.listener.GestureListener;
import vn.bribevik.lib.widget.gesture.widget.GestureTextView;

/**
 * Extends ContextWrapper so it can inflate layouts, read resources, show toasts and start
 * activities and services; the activities it starts itself carry FLAG_ACTIVITY_NEW_TASK.
 */
public class DrawerBarView extends ContextWrapper implements CONST, RealGridView.OnGridLongClickListener {

    private static String PREF_ADD_ITEM_HINT_SHOWN = "PREF_ADD_ITEM_HINT_SHOWN";

    private static final int LAYOUT_RES_ID = R.layout.include_app_drawer_bar;
    /**
     * PAGE_IDS and GRID_IDS must each hold at least this many ids, and every page index stored for
     * a drawer action must be below it.
     */
    private static final int PAGE_COUNT = 1;
    private boolean isStubInflated = false;

    private static final int[] PAGE_IDS = new int[]{R.id.scroll_drawer_0};
    private static final int[] GRID_IDS = new int[]{R.id.grid_awesome_0};
    /**
     * mPages, mGrids and mAdapters are parallel: index i in each refers to the same page.
     */
    private final ArrayList<View> mPages = new ArrayList<>();
    private final ArrayList<RealGridView> mGrids = new ArrayList<>();
    private final ArrayList<ActionPageAdapter> mAdapters = new ArrayList<>();


    private ViewPager mPager;
    private View mDrawerEditor;

    private final SidebarView mSideBar;
    private final DragDropObverser mDragDropObserver;

    private GestureRootFrameLayout mRoot;
    private Bar mBar;
    /**
     * Pager page that was current at the last long press; -1 until onLongClick first runs, and
     * addActionToPosition uses it as the page index.
     */
    private int savedPos = -1;

    public DrawerBarView(Context c, SidebarView sideBar) {
        super(c);
        mSideBar = sideBar;
        mDragDropObserver = new DragDropObverser(c);
        mDragDropObserver.setSystemView(true);
    }


    private void initilize() {
        // Inflated without a parent; it is attached to the sidebar view at the end of this method.
        mRoot = (GestureRootFrameLayout) LayoutInflater.from(this).inflate(LAYOUT_RES_ID, null);
        mRoot.setGestureObserver(mDragDropObserver);
        mPager = (ViewPager) mRoot.findViewById(R.id.pager_drawer);
        mPager.setOffscreenPageLimit(PAGE_COUNT);

        mDrawerEditor = mRoot.findViewById(R.id.layout_drawer_editor);
        setupDragDrop();

        // Each page view and its grid are looked up by the fixed ids; each grid reports long
        // presses to this object and is registered as a drop target with the shared observer.
        for (int i = 0; i < PAGE_COUNT; i++) {
            mPages.add(mPager.findViewById(PAGE_IDS[i]));
            RealGridView grid = (RealGridView) mPager.findViewById(GRID_IDS[i]);
            grid.setOnGridLongClickListener(this);
            grid.setGestureObserver(mDragDropObserver);
            grid.setOnItemLocationChangedListener(new RealGridView.OnItemLocationChangedListener() {

                @Override
                public void onChanged(RealGridView view, View convertView, int pos, Rect rectOnGrid) {
                    ActionPageAdapter adapter = (ActionPageAdapter) view.getAdapter();
                    DrawerActionWrapper drawerAction = adapter.getAction(pos);
                    drawerAction.setPosition(rectOnGrid.left, rectOnGrid.top);
                    SideBarDb.getInstance(DrawerBarView.this).updateDrawerAction(drawerAction);
                }
            });
            mDragDropObserver.addDroppable(grid);
            mGrids.add(grid);
        }


        // pager adapter
        PagerAdapter adapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity check, because instantiateItem returns the page view itself as the key.
                return (arg0 == (View) arg1);
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                // Pages already exist inside the pager's layout, so the page view is returned
                // without being added to the container.
                return mPages.get(position);
            }
        };
        mPager.setAdapter(adapter);
        final StepPagerStrip strip = (StepPagerStrip) mRoot.findViewById(R.id.page_strip_drawer);
        strip.setPageCount(PAGE_COUNT);
        // Keeps the page strip indicator in step with the selected page.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                strip.setCurrentPage(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        mSideBar.getViewSideBar().addView(mRoot, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Wires the remove and edit buttons as drop targets, and the observer's start and end
     * callbacks that show and hide the editor bar.
     */
    private void setupDragDrop() {
        final GestureTextView remove = (GestureTextView) mRoot.findViewById(R.id.btn_drawer_remove);
        final GestureTextView edit = (GestureTextView) mRoot.findViewById(R.id.btn_drawer_edit);

        GestureListener.LazyGestureListener actionListener = new GestureListener.LazyGestureListener() {

            @Override
            public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {
                // Only drags from a grid carry DragGridArgs; the dragged child's index in the grid
                // is used as its index in the adapter.
                if (args instanceof RealGridView.DragGridArgs) {
                    View dragging = ((RealGridView.DragGridArgs) args).dragging;
                    RealGridView grid = (RealGridView) source;
                    ActionPageAdapter adapter = (ActionPageAdapter) grid.getAdapter();
                    int index = grid.indexOfChild(dragging);
                    if (target == remove) {
                        // The view leaves the grid without animation, then the adapter drops the
                        // wrapper and deletes its action from the database.
                        grid.removeView(dragging, false);// set do not animate
                        adapter.removeView(index);
                    } else if (target == edit) {
                        Action action = adapter.getAction(index).getAction();
                        if (action instanceof FolderAction) {
                            // The sidebar closes first; folders can be edited only on trial or
                            // premium, otherwise the billing screen opens.
                            mSideBar.closeSidebar(false);
                            if (BillingHelper.isTrialOrPremium(DrawerBarView.this)) {
                                AppDrawerActionSelectActivity.editFolder(DrawerBarView.this, (FolderAction) action, mBar.mId);
                            } else {
                                startActivity(new Intent(DrawerBarView.this, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }
                        }
                        else if (action instanceof DashClockAction) {
                            // Get the Settings Action and launch it 
                            final DashClockAction dashclock = (DashClockAction) action;

                            // On any failure, just show an error toast
                            try {

                                // Opens the extension's settings activity; any Throwable while
                                // building or starting the intent ends in the error toast, and the
                                // sidebar is closed only after startActivity succeeds.
                                Intent intent = new Intent()
                                        .setComponent(dashclock.getExtensionListing(DrawerBarView.this).settingsActivity)
                                        .putExtra("com.google.android.apps.dashclock.extra.FROM_DASHCLOCK_SETTINGS", true)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                mSideBar.closeSidebar(false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                Toast.makeText(DrawerBarView.this, R.string.extension_setting_launch_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Only folders and DashClock actions are editable; anything else
                            // dropped on edit gets this toast.
                            Toast.makeText(DrawerBarView.this, R.string.non_editing_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        GestureInOutListener.LazyGestureInOutListener actionInOutListener = new GestureInOutListener.LazyGestureInOutListener() {

            @Override
            public void onExit(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView tempView, GestureArgs args) {
                // Undoes onEnter: white text and no filter on the first (left) compound drawable.
                TextView v = (TextView) target;
                v.setTextColor(Color.WHITE);
                v.getCompoundDrawables()[0].setColorFilter(null);
            }

            @Override
            public void onEnter(GestureSource source, GestureTarget target, int x, int y, int xOffset, int yOffset, GestureTempView tempView, GestureArgs args) {
                // Hovering a target tints its text and left drawable red; both targets are
                // GestureTextViews, so the cast holds.
                TextView v = (TextView) target;
                v.setTextColor(Color.RED);
                v.getCompoundDrawables()[0].setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
            }
        };

        remove.setGestureInOutListener(actionInOutListener);
        remove.setGestureListener(actionListener);
        edit.setGestureInOutListener(actionInOutListener);
        edit.setGestureListener(actionListener);

        mDragDropObserver.addDroppable(edit);
        mDragDropObserver.addDroppable(remove);

        mDragDropObserver.setGestureListener(new GestureListener() {

            @Override
            public void onGestureStart(GestureSource source, int x, int y, GestureArgs args) {
                // Starting any drag shows the remove/edit bar sliding in from the top.
                mDrawerEditor.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(DrawerBarView.this, R.anim.anim_show_from_top);
                mDrawerEditor.startAnimation(anim);
            }

            @Override
            public void onGestureExcute(GestureSource source, int x, int y, GestureArgs args, GestureTarget target) {

            }

            @Override
            public void onGestureEnd(GestureSource source) {
                // Hides the editor bar again and cancels the drag on the source, which is cast to
                // RealGridView.
                mDrawerEditor.setVisibility(View.GONE);
                RealGridView grid = (RealGridView) source;
                grid.cancelDrag();
            }
        });
    }

    /**
     * Re-renders every page from the adapters' current lists without reading the database.
     */
    public void refresh() {
        for (ActionPageAdapter adapter : mAdapters) {
            adapter.notifyDataChanged();
        }
    }

    private void loadData(Bar bar) {
        // Reloads only when a different Bar object is given, compared by reference; the same
        // object just re-renders the existing adapters.
        if (mBar == null || mBar != bar) {
            mBar = bar;
            // Fresh adapters replace the old ones, one per page, before the database rows are
            // sorted into them.
            mAdapters.clear();
            for (int i = 0; i < PAGE_COUNT; i++) {
                ActionPageAdapter adapter = new ActionPageAdapter(this);
                mAdapters.add(adapter);
            }
            ArrayList<DrawerActionWrapper> wrappers = SideBarDb.getInstance(this).getDrawerActions(mBar.mId);
            ArrayList<Action> actions = new ArrayList<>();

            for (DrawerActionWrapper wrapper : wrappers) {
                // Each wrapper goes to the adapter of its stored page, so that index must be below
                // PAGE_COUNT.
                mAdapters.get(wrapper.getPage()).mActions.add(wrapper);
                actions.add(wrapper.getAction());
            }
            // The bar's action list is replaced with the loaded actions, so checks such as
            // hasDashClock in recheckService see the drawer's content.
            mBar.setActions(actions);
            recheckService();

            for (int i = 0; i < PAGE_COUNT; i++) {
                // Adapters are attached only after they are filled.
                mGrids.get(i).setAdapter(mAdapters.get(i));
            }

        } else {
            for (ActionPageAdapter adapter : mAdapters) {
                adapter.notifyDataChanged();
            }
        }
    }

    public void onAppDrawerOpening(Bar bar) {
        // mRoot being null marks the first call; initilize must run before loadData because
        // loadData hands adapters to the grids that initilize collects.
        if (mRoot == null)
            initilize();
        loadData(bar);
    }

    public void onAppDrawerOpened(Bar bar) {
        MCBooleanPreference pref = new MCBooleanPreference(this, PREF_ADD_ITEM_HINT_SHOWN);
        // The add-item hint appears only once: the flag is stored before the hint is shown.
        if (!pref.getValue(false)) {
            pref.setValue(true);
            String text = getString(R.string.drawer_add_action_hint);
            showHint(text);
        }
    }

    public void addActionToPosition(Action action, Point p) {
        // Must follow onLongClick, which stored the page in savedPos; the pager jumps there
        // without animation and the new wrapper's rectangle at p is tested against that page's
        // grid.
        int displayingIndex = savedPos;
        mPager.setCurrentItem(savedPos, false);
        RealGridView displaying = mGrids.get(displayingIndex);
        ActionPageAdapter adapter = mAdapters.get(displayingIndex);

        DrawerActionWrapper drawerAction = new DrawerActionWrapper(this, action);
        drawerAction.setPage(displayingIndex);
        drawerAction.setPosition(p.x, p.y);
        Rect boundRect = drawerAction.getRect();
        // An occupied spot only produces a toast with the item's width and height; nothing is
        // saved.
        if (displaying.isEmpty(boundRect)) {
            SideBarDb db = SideBarDb.getInstance(this);
            // The database id is set on the action before the bar and the adapter receive it.
            long id = db.insertDrawerActionToBar(drawerAction, mBar.mId);
            action.setIdDb(id);

            mBar.addAction(action);
            recheckService();

            adapter.mActions.add(drawerAction);
            adapter.notifyDataChanged();

            // Open Special Activities
            if (action instanceof FolderAction) {
                FolderAction folder = (FolderAction) action;
                // A folder's id is its database id; folders whose style is not special open the
                // folder editor and return early, skipping forceOpenBar.
                folder.setFolderId(action.getIdDb());
                if (!Util.isFolderSpecial(folder.getStyle())) {
                    AppDrawerActionSelectActivity.editFolder(this, folder, mBar.mId);
                    return;
                }
            }
            // Reopens the sidebar that onLongClick closed.
            mSideBar.forceOpenBar(false);
        } else {
            Toast.makeText(this, getString(R.string.drawer_invalid_position, boundRect.width(), boundRect.height()), Toast.LENGTH_SHORT).show();
        }
    }

    private void showHint(String text) {

        View layoutHint;
        // The ViewStub is inflated only once and then leaves the view tree, so later calls find
        // the inflated hint by its own id.
        if (!isStubInflated) {
            isStubInflated = true;
            ViewStub hint = (ViewStub) mRoot.findViewById(R.id.stub_hint);
            layoutHint = hint.inflate();
            final View v = layoutHint;
            layoutHint.findViewById(R.id.btn_close_hint).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Closing only hides the hint; a later showHint makes it visible again with
                    // new text.
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            layoutHint = mRoot.findViewById(R.id.layout_drawer_hint);
        }
        layoutHint.setVisibility(View.VISIBLE);

        TextView textHint = (TextView) layoutHint.findViewById(R.id.text_hint);
        textHint.setText(text);
    }

    /**
     * True while the grid holds fewer items than the billing limit, e.g. limit 10 with 9 items
     * allows one more, with 10 it does not.
     */
    private boolean checkLimitItem(RealGridView gridView) {
        int limit = BillingHelper.getMaxItemCount(this);
        return limit > gridView.getAdapter().getCount();
    }

    @Override
    public void onLongClick(RealGridView gridView, int posX, int posY) {
        // The page is saved before anything else because addActionToPosition, reached after the
        // picker, needs it.
        savedPos = mPager.getCurrentItem();
        mSideBar.closeSidebar(false);
        if (!checkLimitItem(gridView)) {
            startActivity(new Intent(DrawerBarView.this, BillingActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            AppDrawerActionSelectActivity.showSelect(this, new Point(posX, posY), mBar.mId);
        }
    }

    /**
     * Holds one page's DrawerActionWrappers in grid order and builds each item's view; loadData
     * and addActionToPosition fill mActions directly.
     */
    private class ActionPageAdapter extends SingleGridAdapter {

        private final ArrayList<DrawerActionWrapper> mActions = new ArrayList<>();


        public ActionPageAdapter(Context c) {
            super(c);
        }

        @Override
        public View getView(int pos, View convertView, final Rect rectOnGrid) {
            final DrawerActionWrapper drawerAction = mActions.get(pos);
            final Action action = drawerAction.getAction();

            final View view;
            // set rect
            if (convertView == null) {
                // A new view takes its rectangle from the stored position; a reused view keeps the
                // rectangle the grid already has.
                rectOnGrid.set(drawerAction.getRect());
            }

            /* Use custom view if exists */
            if (action.useCustomView()) {
                // Actions with id 22 are cast to AppWidgetAction and rebuilt through the sidebar's
                // widget host on every call, without using convertView.
                if (action.getId() == 22) {
                    AppWidgetAction appWidgetAction = (AppWidgetAction) action;
                    view = appWidgetAction.update(getContext(), mSideBar.getAppWidgetHost(), mBar);
                } else {
                    if (convertView == null) {
                        convertView = action.getCustomView(mSideBar, mBar, null);
                        // Folders get their click listener only when the view is first created, so
                        // a reused view keeps it.
                        if (action instanceof FolderAction) {
                            convertView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    excuteFolder(v, (FolderAction) action);
                                }
                            });
                        }
                    } else {
                        convertView = action.getCustomView(mSideBar, mBar, convertView);
                    }
                    view = convertView;
                }
            }
            /* Else - use default */
            else {
                // create view
                ViewHolder holder;
                if (convertView == null) {
                    // Default items use a view holder stored in the tag, so a reused view skips
                    // the inflate and lookups.
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_item_app_drawer, null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(R.id.img_action_icon);
                    holder.label = (TextView) convertView.findViewById(R.id.text_action_label);
                    convertView.setTag(holder);
                    convertView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ViewHolder holder = (ViewHolder) v.getTag();

                            // The action is read from the holder, which each bind refreshes, so a
                            // reused view runs the action it currently shows.
                            mSideBar.execute(v, holder.action);
                        }
                    });
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.action = action;
                holder.icon.setImageDrawable(action.getIcon(getContext(), IconLoaderSetting.getColorFilterSetting(getContext()), IconLoaderSetting.getColorFilterSetting(getContext())));
                holder.label.setText(action.getLabel(getContext()));
                view = convertView;
            }
            return view;
        }

        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public void notifyDataChanged() {
            // Every action gets onPostViewRender before the grid is told to redraw.
            for (DrawerActionWrapper action : mActions)
                action.getAction().onPostViewRender();
            super.notifyDataChanged();
        }

        public void removeView(int pos) {
            try {
                // Removes the wrapper at pos and deletes its action from the database; any
                // exception, such as an out-of-range pos, is printed and ignored.
                DrawerActionWrapper action = mActions.remove(pos);
                SideBarDb db = SideBarDb.getInstance(getContext());
                db.deleteActionOnBar(action.getAction());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public DrawerActionWrapper getAction(int pos) {
            return mActions.get(pos);
        }


        private void excuteFolder(View v, final FolderAction action) {

            final ArrayList<Action> actions = action.getActions();
            // An empty folder shows nothing; otherwise its actions fill a QuickAction popup
            // anchored on the clicked view, with the same colour filter passed for both icon
            // arguments.
            if (!actions.isEmpty()) {
                QuickAction quickAction = new QuickAction(DrawerBarView.this);
                ColorFilter filter = IconLoaderSetting.getColorFilterSetting(DrawerBarView.this);
                for (int i = 0; i < actions.size(); i++) {
                    quickAction.addActionItem(new ActionItem(actions.get(i).getLabel(getContext()), actions.get(i).getIcon(DrawerBarView.this, filter, filter)));
                }
                quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(int pos) {
                        // Picking an item closes the sidebar and runs that action; exceptions it
                        // throws are printed and ignored.
                        mSideBar.closeSidebar(false);
                        try {
                            actions.get(pos).execute(getContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
                quickAction.show(v);
            }
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView label;
        Action action; // used for internal calling
    }


    private void recheckService() {
        if (mBar.hasAppWidget()) {
        }

        // When the bar holds DashClock actions, SidebarService is asked to update extensions for
        // the bar's DashClock components.
        if (mBar.hasDashClock()) {
            final Intent updateExtensionsIntent = new Intent(DrawerBarView.this, SidebarService.class);
            updateExtensionsIntent.setAction("com.belrolia.dashclock.action.UPDATE_EXTENSIONS");
            updateExtensionsIntent.putExtra("com.belrolia.dashclock.extra.UPDATE_REASON",
                    3);
            updateExtensionsIntent.putExtra("com.belrolia.dashclock.extra.COMPONENT_NAMES", mBar.getDashClockComponents());
            startService(updateExtensionsIntent);
        }
    }
}
