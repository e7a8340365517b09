/*
 * Runs a sidebar overlay that a service adds to the window manager. It switches between a 1x1
 * non-focusable window while collapsed and a full-screen, optionally dimmed window while expanded.
 * Animated opening and closing post runnables on a Handler; each run steps `offset` by
 * `scrollStep` every 10 ms and resizes the parent layout through updateWidth. A BarModel supplies
 * the data and creates the SidebarPanel controller, which handles most content work. Click,
 * long-click, key and popup-menu events go to actions or activities, usually collapsing the bar
 * first. attach must run before any collapse or expand, because those use the WindowManager and
 * service it stores.
 */
package com.belrolia.sidebar.view;

import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.nineoldandroids.view.animation.AnimatorProxy;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.SidebarPanel;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.ContactAction;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.BarEditorActivity;
import com.belrolia.sidebar.ui.BillingActivity;
import com.belrolia.sidebar.ui.EditBarActivity;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.StoreLauncher;

import java.util.ArrayList;

/**
 * The view is its own click, long-click and menu-item listener, so events from child views are
 * told apart by view id.
 */
public class SidebarView extends FrameLayout implements
		MenuItem.OnMenuItemClickListener, View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Set by the model constructor or setBar; getExpandWidth, initController and
	 * getLayoutExpandParams read it directly, so it must be set before they run.
	 */
	private BarModel bar = null;

	public FrameLayout contentLayout;

	// =======================

	// 1 = collapsed, 2 = expanded
	int stateFlags = 0;

	/**
	 * Set by showBar, and by bindBar when a controller exists; until it is true, openBar only
	 * shows a toast.
	 */
	private boolean dataReady = false;
	/**
	 * While true, a further animated collapse request on the non-left path collapses at once
	 * instead of starting a second hide animation.
	 */
	private boolean animating = false;
	/**
	 * True while openRunnable is still stepping the offset; collapse checks it before asking the
	 * slide to stop.
	 */
	public boolean sliding = false;
        /**
         * Read by openRunnable on its next run: when set, the slide ends and both this flag and
         * sliding are cleared.
         */
        public boolean cancelSlide = false;
	
	private Context context;
	private SidebarService service;
	private FrameLayout parentLayout;
	private SidebarPanel barController;
	private WindowManager windowManager;
	private AppPreferences settings;

	private Handler handler;
	/**
	 * Pixels moved per 10 ms step; onMeasure recomputes it as an eleventh of the panel width, so
	 * 330 px gives 30.
	 */
	private int scrollStep = 30;
	private int screenWidth;
    private int screenHeight;

	private boolean dimBackground;

	// =============================
	// ========= Receivers =========
	// =============================
	public ExtensionsReceiver extensionsReceiver;

	// ==================================
	// ============= Animation ==========
	// ==================================
	// 1 when the bar sits on the left edge, -1 when it sits on the right edge
	private int direction;

    /**
     * Copied from settings by refreshMetrics and applied to the expanded window only when
     * dimBackground is true.
     */
    private float dimAmount;
	
	// ==========================================
	// ============= Method Callback ============
	// ==========================================
	public ArrayList<ActionCallback> actionItems = new ArrayList<>();
	/**
	 * Rebuilt on every showMenu call; holds the popup shown last.
	 */
	public MenuPopupHelper popupMenu;
    /**
     * Signed slide position that updateWidth adds to the panel width. For a left bar, 0 means
     * fully open and minus the panel width means fully closed.
     */
    public int offset;

    /**
     * The inflation constructors leave bar null, so direction stays 0 until setBar or a bar update
     * computes it.
     */
    public SidebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SidebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The model is stored before init, so init's refreshMetrics can already derive direction from
	 * it.
	 */
	public SidebarView(Context context, BarModel model) {
		super(context);
		bar = model;
		init(context);
	}

	private void init(Context ctx) {
		this.context = ctx;
		settings = AppPreferences.getInstance(context);
		// The second setState overwrites the first, so stateFlags ends as 16, not 17.
		setState(1);
		setState(16);
		
		setOnClickListener(this);
		refreshMetrics();
	}

	/**
	 * Handles the more button. Action id 9 must be a ContactAction: it collapses at once and opens
	 * the contact. Other ids do nothing.
	 */
	private void handleActionClick(View view, SidebarAction action) {
		switch (action.getActionId()) {
		case 9:
			collapse(false);
			((ContactAction) action).openContact(context);
			break;
		default:
			break;
		}
	}


	
	/**
	 * With no controller yet this does nothing and leaves dataReady unchanged; showBar sets the
	 * flag itself.
	 */
	private void bindBar(BarModel model) {
		if (barController != null) {
			dataReady = true;
			barController.setState(model);
		}

	}

	/**
	 * Builds a full-screen window that lets outside touches pass through and still reports them.
	 * FLAG_DIM_BEHIND is always set, so a zero dimAmount turns dimming off. Orientation 0 pins the
	 * window left; any other value pins it right.
	 */
	private WindowManager.LayoutParams getLayoutExpandParams() {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, SidebarService.windowType,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
						WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
						WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				PixelFormat.TRANSLUCENT);
        if (dimBackground) {
            layoutParams.dimAmount = dimAmount;
        } else {
            layoutParams.dimAmount = 0.0F;
        }

		layoutParams.gravity = (bar.orientation == 0) ? (Gravity.LEFT) : (Gravity.RIGHT);
		return layoutParams;
	}

	/**
	 * Creates the controller only once; getExpandWidth has the same null check, so both paths
	 * share one instance.
	 */
	private void initController() {

        if(barController == null){
			barController = bar.createController(this, service);
        }

	}
    private void updateDirection() {
        if (bar != null) {
            direction = (bar.orientation == 0) ? 1 : -1;
        }
    }

    /**
     * Collapses at once before starting the activity. NEW_TASK is required when starting an
     * activity from a context that is not an Activity. Any failure is printed and swallowed.
     */
    private void startBilling() {
        try {
            collapse(false);
            context.startActivity(new Intent(context, BillingActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }

	// ============================
	// ========= Methods ==========
	// ============================
	public void refreshMetrics() {
        // Reads the default display's size, the dimming preferences and the edge direction; called
        // from init and again on command 4.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        dimBackground = settings.isDimming();
        dimAmount = settings.getDimmingValue();

        updateDirection();
    }

	/**
	 * Clamps x to the panel width and converts it to a controller offset. With width 300 and x
	 * 120, a left bar gets (120 - 300) * 1 = -180, and a right bar gets +180.
	 */
	void updateOffset(float x) {
		int xOffset = (int) ((x >= getExpandWidth()) ? getExpandWidth() : x);
		int newOffset = (xOffset - getExpandWidth()) * direction;
		barController.setOffset(newOffset);
	}

	public void addStateFlag(int newFlag) {
		stateFlags |= newFlag;
	}

	/**
	 * Only command 4 is handled: it reloads metrics, collapses without animation and reapplies the
	 * collapsed params. A missing cmd reads as -1 and is ignored.
	 */
	public void onCommand(Bundle data) {
		if (data != null) {
			int cmd = data.getInt("cmd", -1);

			switch (cmd) {
				case 4:
					refreshMetrics();
					collapse(false);
					windowManager.updateViewLayout(this, getLayoutCollapseParams());
					break;
				default:
					break;
			}

		}

	}


	/**
	 * Builds a new four-item popup on every call, anchored to the tapped view, with this view
	 * listening to each item.
	 */
	public void showMenu(View anchor) {

		MenuBuilder popupMenuBuilder = new MenuBuilder(context);

		popupMenuBuilder.add(0, R.id.action_edit, 0, R.string.edit).setOnMenuItemClickListener(this);
		popupMenuBuilder.add(0, R.id.action_new, 0, R.string.add_bar).setOnMenuItemClickListener(this);
        popupMenuBuilder.add(0, R.id.action_support, 0, R.string.support).setOnMenuItemClickListener(this);
		popupMenuBuilder.add(0, R.id.action_other_apps, 0, R.string.other_apps).setOnMenuItemClickListener(this);

		popupMenu = new MenuPopupHelper(context, popupMenuBuilder);
		popupMenu.setAnchorView(anchor);
		popupMenu.show();
	}


	/**
	 * Id 99999 selects a position: the view's tag under R.id.wrap_content must hold an Integer,
	 * which goes to the controller without collapsing. Any other action collapses at once and runs
	 * its click, printing failures.
	 */
	void handleItemClick(View view, SidebarAction action) {
		switch (action.getActionId()) {
        case 99999:
            int pos = (int) view.getTag(R.id.wrap_content);
            barController.onPositionChanged(pos);
            break;
        default:
            try {
                collapse(false);
                action.onClick(context);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            break;
		}
	}

	/**
	 * Runs under the list's own lock and skips callbacks already present by equals, so adding the
	 * same one twice keeps one copy.
	 */
	public void addActionItem(ActionCallback actionItem) {
		synchronized (actionItems) {
			if (!actionItems.contains(actionItem)) {
				actionItems.add(actionItem);
			}
		}
		
	}


	/**
	 * Unregisters only when the model reports extensions and swallows any failure; the field is
	 * cleared in every case.
	 */
	public void unregisterExtensionReceiver(BarModel model) {
		if (model != null && model.hasExtensions()) {
			try{
				context.unregisterReceiver(extensionsReceiver);
			}catch(Throwable e){
				
			}
		}
		extensionsReceiver = null;

	}

	
	// ============================================
	// ============ Observers methods =============
	// ============================================

	public void attach(SidebarService service,
			WindowManager windowManager,
			GestureView gestureView) {
		// Stores the service and window manager that the layout methods use, then creates the
		// controller if none exists.
		this.service = service;
		this.windowManager = windowManager;

		initController();

	}

	/**
	 * A left-edge bar (direction 1) runs the stepped closeRunnable or collapses at once. Other
	 * directions, including 0 before a bar is known, play the controller's slide animation and
	 * collapse after SidebarPanel.animDuration.
	 */
	public void collapse(boolean animate) {
		if(direction == 1){
			if(openRunnable != null && (sliding))
				cancelSlide = true;
			if (animate) {
				startCollapse();
			} else {
				collapseLayout();
				resetDrawer();
			}
		}else{
			if (animate && !animating) {
				animating = true;
				hideContent();
				// The new Handler uses the calling thread's Looper, so this path must run on a
				// thread that has one.
				Handler hideAnimationHandler = new Handler();
				hideAnimationHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						animating = false;
						collapseLayout();
						resetDrawer();
					}
				}, SidebarPanel.animDuration);
			}else{
				collapseLayout();
				resetDrawer();
			}
		}

	}


        /**
         * Back-key and menu-key handling route here; the collapse is always animated.
         */
        public void close() {
		collapse(true);
	}

	public void moveDrawer(float xOffset) {
		if (barController != null) {
			barController.startSlide(xOffset);
		}
	}

	public void removeStateFlag(int flag) {
		stateFlags &= ~flag;
	}

	/**
	 * Command 1 reloads the bar whose groupId matches from the database. A changed sortOrder is
	 * applied and re-sorted before copyFrom. Direction is then recomputed and the bar rebound.
	 * activeBar is cleared even when the reload returns null.
	 */
	public void onBarUpdated(Bundle data) {
		if (data == null)
			return;
		// Bundle.getInt without a default returns 0 for a missing key, which falls to the default
		// case.
		int cmd = data.getInt("cmd");
		long id = data.getLong("id");

		switch (cmd) {
			case 1:
				if (bar.groupId == id) {
					service.activeBar = null;
					BarModel tmpBar = SidebarDatabase.getInstance(context).getBar(id);
					if (tmpBar != null) {
						if(tmpBar.sortOrder != bar.sortOrder){
							bar.sortOrder = tmpBar.sortOrder;
							bar.applySort(context);
						}
						bar.copyFrom(tmpBar);
						updateDirection();
						showBar(bar);
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Returns early only when no data is bound and no model was passed. Without flag 16, a model
	 * other than the active bar tears down the controller's content. With flag 16, a non-null
	 * model is shown and becomes the service's active bar.
	 */
	void onContentOpening(BarModel clickedModel) {
		if (!dataReady && clickedModel == null) {
			Log.e("onContentOpening", " data not mDataReady");
			return;
		}

		if ((!hasStateFlag(16)
				&& (service.activeBar != clickedModel))) {
			resetDrawer();
		}
		if (hasStateFlag(16)) {
            if (clickedModel != null) {
                barController.onShow();
                service.activeBar = clickedModel;
            }
        }
	}

	/**
	 * Called by the extensions receiver; before a controller exists it does nothing.
	 */
	public void refresh() {
		if (barController != null) {
			barController.onDataSetChanged();
		}
	}

	public void showBar(BarModel model) {
		dataReady = true;
		bindBar(model);
	}
	
	/**
	 * Order matters: expand the window, optionally slide fully in, open content, then attach the
	 * controller through layoutDrawer.
	 */
	public void openBar(boolean animate) {
		if (dataReady) {
			expandLayout();
			if (animate)
				moveDrawer(1.0F);
			onContentOpening(bar);
			layoutDrawer();
		} else {
            Toast.makeText(context, R.string.data_not_ready, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * True when any bit of flag is set, so a mask of 3 matches either the collapsed or the
	 * expanded bit.
	 */
	public boolean hasStateFlag(int flag) {
		return (stateFlags & flag) != 0;
	}
    
    //-------------------------------------------------------------
    // ----------- Controller
    //-------------------------------------------------------------
	void collapseLayout() {
		// Keeps other bits such as 16; only the expanded bit is swapped for the collapsed one.
		windowManager.updateViewLayout(this,getLayoutCollapseParams());
		removeStateFlag(2);

		addStateFlag(1);

	}

	/**
	 * Unlike showBar, this does not set dataReady, so the flag changes only if a controller
	 * exists.
	 */
	public void activateBar(BarModel model) {
		model.setSettingsApplied(true);
		bindBar(model);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acts only on key release. Back always closes. Menu closes when the active bar's type is
		// 11 and otherwise asks the controller to dismiss. Key-downs and other keys use the
		// default dispatch.
		boolean handled = true;
		int keyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				close();
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if ((service.activeBar != null && service.activeBar.barType == 11)) {
					close();
				}else{
					if (barController != null)
						barController.dismiss();
				}
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Destroys the controller's content but keeps the barController field, so later calls reuse
	 * the same controller.
	 */
	void resetDrawer() {
		if (barController != null) {
			barController.destroy();
		}
    }
	void expandLayout() {
		// Applies expanded params only while bit 2 is clear; bit 1 stays set alongside bit 2 until
		// collapseLayout runs.
		if (!hasStateFlag(2)) {
			windowManager.updateViewLayout(this, getLayoutExpandParams());
			addStateFlag(2);
		}
		
	}

	void layoutDrawer() {
		if (barController != null) {
			barController.onAttach();
		}
	}

    public SideBarDrawer getAppDrawer() {
        return barController.getMenuView();
    }

    public AppWidgetHost getAppWidgetHost() {
		return service.appWidgetHost;
	}

	/**
	 * @return the bar
	 */
	public BarModel getBar() {
		return bar;
	}
	
	/**
	 * Creates the controller on demand, so onMeasure and the runnables can call this before
	 * attach; the service passed is then still null.
	 */
	public int getExpandWidth() {
        if(barController == null) {
            barController =  bar.createController(this, service);
        }
        return barController.getPanelWidth();
	}


	/**
	 * A 1x1 window that cannot take focus and lets other touches pass, keeping the view attached
	 * while collapsed.
	 */
	public WindowManager.LayoutParams getLayoutCollapseParams() {
		return new WindowManager.LayoutParams(1, 1, SidebarService.windowType,

				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
	}


	public ViewGroup getViewSideBar() {
		return bar.getBarView();
	}

	// =======================================
	// ========== Animation methods ==========
	// =======================================

	public void hideContent() {
        if(barController != null){
            barController.playSlideAnimation();
        }
	}
	
	public void startExpand(){
		// Creates the Handler lazily on the calling thread's Looper; both runnables re-post
		// themselves on this same Handler.
		if(handler == null)
			handler = new Handler();
		handler.post(openRunnable);
	} 
	
	public void startCollapse(){
		if(handler == null)
			handler = new Handler();
		handler.post(closeRunnable);
	} 

	/**
	 * Binds the model before recomputing direction from its orientation.
	 */
	public void setBar(BarModel model) {
		this.bar = model;
		showBar(model);
		updateDirection();
	}

	public void setState(int state) {
		this.stateFlags = state;
	}


	/**
	 * Each call replaces the field with a new receiver; unregisterExtensionReceiver later removes
	 * the one stored here.
	 */
	public void registerExtensionReceiver() {
		extensionsReceiver = new ExtensionsReceiver();
		extensionsReceiver.register(context);
	}

	/**
	 * Needs parentLayout from onFinishInflate. Example: panel 300, offset -120, left bar gives 300
	 * + (-120 * 1) = 180 px.
	 */
	public void updateWidth() {
		ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
		params.width = (offset * direction) + getExpandWidth();
		parentLayout.setLayoutParams(params);
	}


	// -------------------------
	// Receiver
	// -------------------------
	public class ExtensionsReceiver extends BroadcastReceiver {

		public void register(Context context) {
			// Registration failures are swallowed, leaving the receiver unregistered.
			try {
				IntentFilter filter = new IntentFilter("com.belrolia.dashclock.action.EXTENSIONS_CHANGED");
				context.registerReceiver(ExtensionsReceiver.this, filter);
			}catch (Throwable ignore){}

		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.belrolia.dashclock.action.EXTENSIONS_CHANGED".equals(intent.getAction())) {
				SidebarView.this.refresh();
			}
		}
	}




	// ======================================
	// =============== Callback =============
	// ======================================
	@Override
	public
	boolean onMenuItemClick(MenuItem item) {
		// Collapses at once before anything else. With no active bar it returns without acting.
		// Every path returns false.
		int id = item.getItemId();
		collapse(false);
		if(service.activeBar == null)
			return false;
		final BarModel activeBar = service.activeBar;
		switch (id){
            case R.id.action_edit:
                if (activeBar != null) {
                    // The editor receives the active bar's groupId under "id", with "_focus" set
                    // to false.
                    Intent dlgIntent = new Intent(context, EditBarActivity.class);
                    dlgIntent.putExtra("id", activeBar.groupId);

                    dlgIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dlgIntent.putExtra("_focus", false);
                    context.startActivity(dlgIntent);

                }
                break;
            case R.id.action_new:
                Intent intent = new Intent(context, BarEditorActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("_isBar", true);
                context.startActivity(intent);
                break;
            case R.id.action_support:
                StoreLauncher.openUrlResource(context, R.string.support_url);
                break;
            case R.id.action_other_apps:
                StoreLauncher.openStorePage(context);
                break;
            case R.id.action_upgrade:
                Toast.makeText(context, "implement it!!! please", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
       	}
		return false;
	}

	@Override
	public void onClick(View view) {
		// Routing relies on view ids. For label, icon, setting and action_more, the view's tag
		// must hold a SidebarAction or the cast throws.
		switch (view.getId()) {
			case R.id.label:
			case R.id.icon:
			case R.id.setting:
                handleItemClick(view, (SidebarAction) view.getTag());
				break;
            case R.id.action_menu:
				showMenu(view);
				break;
			case R.id.action_more:
				handleActionClick(view, (SidebarAction) view.getTag());
				break;
			case R.id.empty_text:
                startBilling();
				break;
			case R.id.drawer_layout:
				collapse(true);
				break;
            default:
                break;

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Finds the parent and content layouts that updateWidth and callers rely on, then clears any
	 * controller content.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		parentLayout = (FrameLayout) findViewById(R.id.view_parent);
		contentLayout = (FrameLayout) findViewById(R.id.view_content);
		resetDrawer();
	}

	/**
	 * Collapses with animation before handing the long click to the tagged action; exceptions are
	 * printed and the click is reported as unhandled.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
			case R.id.label:
			case R.id.icon:
			case R.id.setting:
			case R.id.action_more:
				try {
					collapse(true);
					return ((SidebarAction) view.getTag()).onLongClick(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			default:
				return false;
		}
	}

	/**
	 * Recomputes scrollStep from the panel width, e.g. 330 / 11 = 30 px per step. The width is one
	 * pixel less than the screen width. When NineOldAndroids needs its proxy, sizes go through
	 * resolveSize instead.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = screenWidth - 1;

		scrollStep = (int) (getExpandWidth() / 11);

		if (AnimatorProxy.NEEDS_PROXY) {
			int widthSize = resolveSize(screenWidth, width);
			int heightSize = resolveSize(screenHeight, heightMeasureSpec);
			setMeasuredDimension(widthSize, heightSize);
		} else {
			setMeasuredDimension(width, heightMeasureSpec);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = true;


		// A touch down that reaches this view starts an animated collapse. Up, move, cancel and
		// outside events are consumed without action; only other actions use the default handler.
		switch (MotionEventCompat.getActionMasked(event)) {


			case MotionEvent.ACTION_DOWN:
				collapse(true);
				break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                result = super.onTouchEvent(event);
				break;

		}

		return result;

	}



    /**
     * Lowers offset by scrollStep every 10 ms and clamps at minus the panel width. With width 300
     * and step 30 from 0, ten runs reach -300, and the eleventh collapses the window and resets
     * the drawer.
     */
    private Runnable closeRunnable = new Runnable() {

		@Override
		public void run() {
			if(offset > getExpandWidth() * -1){
				offset -= scrollStep;
				if(offset <= getExpandWidth() * -1)
					offset = getExpandWidth() * -1;
				updateWidth();
				handler.postDelayed(this, 10);
			}else{
				collapseLayout();
				resetDrawer();
			}
		}

	};
	/**
	 * Raises offset by scrollStep every 10 ms while it is negative, then opens content and
	 * attaches the controller. A set cancelSlide ends the loop without opening.
	 */
	private Runnable openRunnable = new Runnable() {
		
        @Override
        public void run() {
            if (!cancelSlide) {
                if (offset < 0){
                    sliding = true;
                    offset += scrollStep;
                    updateWidth();
                    handler.postDelayed(this, 10);
                } else {
                    onContentOpening(bar);
                    layoutDrawer();
                    sliding = false;
                }
            } else {
                sliding = false;
                cancelSlide = false;
            }
        }

    };

}
