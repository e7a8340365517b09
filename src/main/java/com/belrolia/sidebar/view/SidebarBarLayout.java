/*
 * Shows each saved bar as a draggable strip on a full-screen overlay and lets the user move it,
 * resize it, edit it or remove it. On ACTION_DOWN the bar whose control area is under the finger
 * becomes selectedBar. ACTION_MOVE drags it and shows the edit, height and delete/gone targets.
 * ACTION_UP either opens the editor, the height panel or the delete dialog, or commits the new
 * position through moveTo. Positions, offsets and heights are written back into each BarModel
 * relative to screenHeight and screenWidth from loadDimensions, so init must load dimensions
 * before it builds any item. The static hitRect and the touchLocation array are scratch buffers
 * reused by every hit test.
 */
package com.belrolia.sidebar.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.belrolia.sidebar.LicenseHelper;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.EditBarActivity;

import java.util.ArrayList;
import java.util.Random;

public class SidebarBarLayout extends RelativeLayout {

	/**
	 * One bar on screen: a gesture strip with a handle on each side, of which only the handle on
	 * the bar's side is visible. Its gestureState bit mask controls whether the control area is
	 * drawn selected.
	 */
	class BarItemView extends LinearLayout {

		public LinearLayout gestureLayout;
		public LinearLayout controlLayout;
		private View leftHandle, rightHandle;
		private TextView detailText;
		int gestureState = 0;
		public BarModel bar;
		final int backgroundColor;

		/**
		 * initViews reads the enclosing layout's context and activeBarId, so init must set them
		 * before addBarViews creates items. The random translucent colour (alpha 180) is picked
		 * after the views exist because refreshBackground paints both handles with it.
		 */
		public BarItemView(Context context, BarModel bar) {
			super(context);
			this.bar = bar;
			initViews();
			Random r = new Random();
			backgroundColor = Color.argb(180, r.nextInt(256), r.nextInt(256), r.nextInt(256));
			refreshBackground();
			try {
				Thread.sleep(15);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			updateHandles();
		}

		private void initViews() {
			gestureLayout = (LinearLayout) inflate(context, R.layout.item_gesture_edit, null);
			leftHandle = gestureLayout.findViewById(R.id.height_gesture_left);
			rightHandle = gestureLayout.findViewById(R.id.height_gesture_right);
			detailText = (TextView) gestureLayout.findViewById(R.id.detail_bar);
			// Only the item whose groupId matches the active id passed to the layout gets the
			// extra icon on the right of its title.
			if (activeBarId == bar.groupId) {
				Drawable drawableRight = context.getResources().getDrawable(R.drawable.ic_new_bar);
				int drawableWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_control_bar);
				drawableRight.setBounds(0, 0, drawableWidth, drawableWidth);
				detailText.setCompoundDrawables(null, null, drawableRight, null);
			}
			detailText.setText(bar.getTitle(context));
			controlLayout = (LinearLayout) gestureLayout.findViewById(R.id.item_control_gesture);
			addView(gestureLayout, createLayoutParams());
			updateHeight();
			updateHandles();
		}

		/**
		 * Snaps the control area to the left edge (offset 0) or the right edge. This uses measured
		 * widths, which are still 0 before the first layout pass; that is why addBarViews posts
		 * this call.
		 */
		public void updatePosition() {
			if (bar.orientation == 0) {
				ViewHelper.setTranslationX(controlLayout, 0);
				// The offset is stored through setOffsetX. ACTION_MOVE later reads bar.offsetX
				// back as the horizontal start of a drag.
				setBarOffset(0);
			} else {
				ViewHelper.setTranslationX(controlLayout, screenWidth - controlLayout.getWidth() - leftHandle.getWidth() - rightHandle.getWidth());
				setBarOffset(screenWidth - controlLayout.getWidth() - leftHandle.getWidth() - rightHandle.getWidth());
			}
		}

		/**
		 * Picks the side by which half of the screen x is in; with screenWidth 1080, x = 600 is
		 * past 540, so orientation becomes 1 and only the right handle shows.
		 */
		public void updateSide(float x) {
			if (x > (screenWidth / 2)) {
				bar.orientation = 1;
				updateHandles();
			} else {
				bar.orientation = 0;
				updateHandles();
			}
		}

		/**
		 * Stores the position first, then clamps it into the screen. With screenHeight 1920 and
		 * content height 300, a request of 1700 overflows (1700 + 300 > 1920), so the item is
		 * moved to 1620. A request of -40 is pinned to 0. A position inside the screen is only
		 * stored here; the item's translation is already there from ACTION_MOVE.
		 */
		public void moveTo(int height) {
			setBarPosition(height);
			if (bar.getPositionY(screenHeight) <= 0) {
				ViewHelper.setTranslationY(this, 0);
				setBarPosition(0);
			} else if ((bar.getPositionY(screenHeight) + getContentHeight()) > screenHeight) {
				ViewHelper.setTranslationY(this, (screenHeight - getContentHeight()));
				setBarPosition(screenHeight - getContentHeight());
			}
		}

		/**
		 * Centres the strip vertically on y, e.g. y 800 with height 300 puts its top at 650, then
		 * picks the side from x and snaps horizontally.
		 */
		public void dragTo(int y, int x) {
			setBarPosition((y - getContentHeight() / 2));
			ViewHelper.setTranslationY(this, y - getContentHeight() / 2);
			updateSide(x);
			updatePosition();
		}

		/**
		 * Reads the layout height set by updateHeight, not the measured height, so it is valid
		 * before layout.
		 */
		public int getContentHeight() {
			return gestureLayout.getLayoutParams().height;
		}

		public void setBarOffset(int offset) {
			bar.setOffsetX(offset);
		}

		public boolean isVisibleOnScreen() {
			return isShown();
		}

		public void setBarPosition(int position) {
			bar.setPositionY(position, screenHeight);
		}

		public LinearLayout.LayoutParams createLayoutParams() {
			return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}

		/**
		 * Clears only the given bits and repaints, leaving any other flags set.
		 */
		public void removeState(int state_flag) {
			gestureState &= ~state_flag;
			refreshBackground();
		}

		public void updateHeight() {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gestureLayout.getLayoutParams();
			params.height = bar.getGestureHeight(screenHeight);
			gestureLayout.setLayoutParams(params);
		}

		/**
		 * True only when every bit of state_flag is set.
		 */
		public boolean hasState(int state_flag) {
			return ((gestureState & state_flag) == state_flag);
		}

		public void refreshBackground() {
			try {
				leftHandle.setBackgroundColor(backgroundColor);
				rightHandle.setBackgroundColor(backgroundColor);
				if (hasState(STATE_TOUCHED))
					controlLayout.setSelected(true);
				else if (hasState(STATE_HEIGHT_EDIT))
					controlLayout.setSelected(true);
				else
					controlLayout.setSelected(false);
			} catch (Throwable e) {
				controlLayout.setBackgroundColor(context.getResources().getColor(android.R.color.holo_blue_dark));
			}
		}

		/**
		 * Replaces the whole mask with state rather than OR-ing it in, so any earlier flag is
		 * dropped.
		 */
		public void addState(int state) {
			gestureState = state;
			refreshBackground();
		}

		public void releaseTouch() {
			removeState(STATE_TOUCHED);
		}

		/**
		 * Orientation 1 means the right side; every other value is treated as the left side.
		 */
		public void updateHandles() {
			if (bar.orientation == 1) {
				leftHandle.setVisibility(View.INVISIBLE);
				rightHandle.setVisibility(View.VISIBLE);
			} else {
				leftHandle.setVisibility(View.VISIBLE);
				rightHandle.setVisibility(View.INVISIBLE);
			}
		}

	}

	// State flags of the layout and of each bar item
	private final static int STATE_SHOW_HEIGHT_EDIT = 0x00000002;
	/**
	 * Message code for the delayed close of the height panel.
	 */
	private final static int HIDE_POINT = 1;
	/**
	 * Item flags; STATE_HEIGHT_EDIT has the same value as the layout's STATE_SHOW_HEIGHT_EDIT but
	 * is kept in each item's own mask.
	 */
	private final static int STATE_TOUCHED = 0x00000001;
	private final static int STATE_HEIGHT_EDIT = 0x00000002;
	private final int defaultFlag = 1;

	public static int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
	private static final Rect hitRect = new Rect();
	private final int[] touchLocation = new int[2];
	private ArrayList<BarModel> bars;
	private LinearLayout editGestureLayout;
	private TextView itemEditView, heightEditView, deleteGoneView;
	private final ArrayList<BarItemView> barViews = new ArrayList<BarItemView>();
	/**
	 * state holds layout flags. touchDownX and touchDownY are the clamped ACTION_DOWN point.
	 * dragHeight is the last vertical position computed during ACTION_MOVE.
	 */
	private int state = 0, statusBarHeight, minGestureHeight, screenWidth, screenHeight, touchDownY, touchDownX, dragHeight;
	/**
	 * Unclamped raw ACTION_DOWN coordinates, used as the origin of drag deltas.
	 */
	private float downRawX, downRawY;
	private boolean dragged;
	private BarItemView selectedBar = null;
	private Context context;

	private LinearLayout heightPanel = null;
	private final long hideDelayMillis = 3000;
	public boolean heightChanged = false;
	/**
	 * On HIDE_POINT the panel closes only if no seek-bar interaction has cleared autoHide since
	 * the last schedule. Otherwise it waits another 3 s, leaving autoHide cleared until
	 * onStopTrackingTouch schedules again.
	 */
	private final Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HIDE_POINT:
					if (autoHide) {
						dismissHeightPanel();
					} else {
						hideHandler.sendMessageDelayed(hideHandler.obtainMessage(HIDE_POINT), hideDelayMillis);
					}
					break;
			}
		}
	};
	/**
	 * Removing pending messages first keeps at most one close message queued, so each call
	 * restarts the 3 s wait.
	 */
	public void scheduleHide() {
		hideHandler.removeMessages(HIDE_POINT);
		autoHide = true;
		hideHandler.sendMessageDelayed(hideHandler.obtainMessage(HIDE_POINT), hideDelayMillis);
	}
	private boolean autoHide = true;
	private boolean gestureVisible = false;
	private long activeBarId = -1;

	public SidebarBarLayout(Context context, ArrayList<BarModel> bars, long activeBarId) {
		super(context);
		init(context, bars, activeBarId);
	}

	/**
	 * Clamps into [min, max - 1], e.g. with 0 and 1080 a raw 1200 becomes 1079 and -5 becomes 0.
	 */
	private static int clampValue(int position, int min, int max) {
		if (position < min)
			position = min;
		else if (position >= max)
			position = max - 1;
		return position;
	}

	/**
	 * Marks each drop target selected while the finger is over it, so the user sees which action a
	 * release will trigger.
	 */
	private void updateSelection(int rawX, int rawY, int[] location) {
		updateViewSelection(rawX, rawY, location, itemEditView);
		updateViewSelection(rawX, rawY, location, heightEditView);
		updateViewSelection(rawX, rawY, location, deleteGoneView);
	}

	/**
	 * The final rect is the view's on-screen bounds taken from getLocationOnScreen plus its size,
	 * compared against raw screen coordinates.
	 */
	private void updateViewSelection(int rawX, int rawY, int[] location, TextView view) {
		Rect rect = hitRect;
		view.getHitRect(rect);
		view.getLocationOnScreen(location);
		rect.offset(location[0] - view.getLeft(), location[1] - view.getTop());
		rect.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
		if (rect.contains(rawX, rawY)) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
	}

	private void init(Context context, ArrayList<BarModel> bars, long activeId) {
		this.context = context;
		this.bars = bars;
		this.activeBarId = activeId;
		loadDimensions();
		initGestureViews();
		addBarViews();
	}

	/**
	 * The Intent carries only the bar's groupId under "id"; the activity is started as a new task
	 * because context need not be an Activity.
	 */
	private void openEditor(BarModel barModel, boolean createNew) {
		Intent intent = new Intent(context, EditBarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", barModel.groupId);
		context.startActivity(intent);
		LicenseHelper.trackEvent(context, "ADD_BAR", "Bar " + barModel.barType);
	}

	/**
	 * Same on-screen bounds test as updateViewSelection; it writes into the shared touchLocation
	 * array, overwriting whatever it held.
	 */
	private boolean hitTest(int x, int y, View item) {
		Rect rect = hitRect;
		item.getHitRect(rect);
		int[] location = touchLocation;
		item.getLocationOnScreen(location);
		rect.offset(location[0] - item.getLeft(), location[1] - item.getTop());
		rect.set(location[0], location[1], location[0] + item.getWidth(), location[1] + item.getHeight());
		return rect.contains(x, y);
	}

	/**
	 * Returns the first visible item whose control area contains the point, and on a hit turns
	 * location into the touch offset inside that area, e.g. a touch at (300, 520) on an area at
	 * (200, 500) gives (100, 20). On a miss location keeps the last item's screen position and
	 * null is returned.
	 */
	private BarItemView findBarAt(int rawX, int rawY, int[] location) {
		final ArrayList<BarItemView> visibleViews = barViews;
		final Rect rect = hitRect;
		BarItemView item = null;
		for (BarItemView barView : visibleViews) {
			if (!barView.isVisibleOnScreen())
				continue;
			barView.controlLayout.getHitRect(rect);
			barView.controlLayout.getLocationOnScreen(location);
			rect.offset(location[0] - barView.controlLayout.getLeft(), location[1] - barView.controlLayout.getTop());
			rect.set(location[0], location[1], location[0] + barView.controlLayout.getWidth(), location[1] + barView.controlLayout.getHeight());
			if (rect.contains(rawX, rawY)) {
				item = barView;
				location[0] = rawX - location[0];
				location[1] = rawY - location[1];
				break;
			}
		}
		return item;
	}

	/**
	 * Each item is placed at its stored vertical position immediately, while the horizontal snap
	 * is posted so it runs after layout, when controlLayout and handle widths are known.
	 */
	private void addBarViews() {
		for (final BarModel bar : bars) {
			final BarItemView barItem = new BarItemView(context, bar);
			addView(barItem, barItem.createLayoutParams());
			barViews.add(barItem);
			ViewHelper.setTranslationY(barItem, bar.getPositionY(screenHeight));
			post(new Runnable() {
				public void run() {
					barItem.updatePosition();
				}
			});
		}
	}

	/**
	 * The rules are added after addView but on the same params object the child keeps, so they
	 * apply at the next layout pass. Both target groups start hidden.
	 */
	private void initGestureViews() {
		editGestureLayout = (LinearLayout) inflate(context, R.layout.item_edit_gesture, null);
		itemEditView = (TextView) editGestureLayout.findViewById(R.id.ges_edit_item);
		heightEditView = (TextView) editGestureLayout.findViewById(R.id.ges_edit_height);
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(editGestureLayout, layoutParams);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout deleteOrGoneLayout = (RelativeLayout) inflate(context, R.layout.item_delete_gone_gesture, null);
		deleteGoneView = (TextView) deleteOrGoneLayout.findViewById(R.id.ges_delete_or_gone);
		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, context.getResources().getDimensionPixelSize(R.dimen.gesture_edit_height));
		addView(deleteOrGoneLayout, layoutParams);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		hideGestures();
	}

	/**
	 * Both actions drop the selected bar from bars, barViews and the view tree and tell the
	 * service. Delete removes its database row, while gone keeps the row and stores barState 1.
	 * Each checks selectedBar again because the dialog outlives the touch that opened it.
	 */
	private void showDeleteDialog() {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.app_name).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (selectedBar != null) {
					final SidebarDatabase db = SidebarDatabase.getInstance(context);
					db.deleteBar(selectedBar.bar.groupId);
					bars.remove(selectedBar.bar);
					notifyServiceBar(selectedBar.bar);
					barViews.remove(selectedBar);
					removeView(selectedBar);
				}
			}
		}).setNeutralButton(R.string.gone, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (selectedBar != null) {
					selectedBar.bar.barState = 1;// gone
					final SidebarDatabase db = SidebarDatabase.getInstance(context);
					db.updateBarState(selectedBar.bar);
					notifyServiceBar(selectedBar.bar);
					bars.remove(selectedBar.bar);
					barViews.remove(selectedBar);
					removeView(selectedBar);
				}
			}
		}).setMessage(R.string.delete_gone_confirm).create();
		dialog.show();
	}

	private void showGestures() {
		gestureVisible = true;
		showGestureViews();
	}

	private void hideGestures() {
		gestureVisible = false;
		hideGestureViews();
	}

	private boolean isGestureVisible() {
		return gestureVisible;
	}

	private void hideGestureViews() {
		editGestureLayout.setVisibility(View.GONE);
		deleteGoneView.setVisibility(View.GONE);
	}

	private void showGestureViews() {
		editGestureLayout.setVisibility(View.VISIBLE);
		deleteGoneView.setVisibility(View.VISIBLE);
	}

	/**
	 * The seek bar covers heights from minGestureHeight up to the full screen: with screenHeight
	 * 1920 and a minimum of 100 its max is 1820, and a 600 px bar starts at progress 500.
	 */
	private void showHeightPanel() {
		addState(STATE_SHOW_HEIGHT_EDIT);
		if (selectedBar != null) {
			BarModel sidebar = selectedBar.bar;
			selectedBar.addState(STATE_HEIGHT_EDIT);
			heightPanel = (LinearLayout) inflate(context, R.layout.item_edit_height, null);
			// Clicking the panel rebuilds it, which also re-arms the auto hide.
			heightPanel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissHeightPanel();
					showHeightPanel();
				}
			});
			SeekBar seekBar = (SeekBar) heightPanel.findViewById(R.id.edit_height);
			seekBar.setMax(screenHeight - minGestureHeight);
			seekBar.setProgress(sidebar.getGestureHeight(screenHeight) - minGestureHeight);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (selectedBar != null) {
						heightChanged = true;
						// Keeps the bar from running past the bottom edge: a bar at y 1500 on a
						// 1920 screen has 420 px left, so progress 500 (600 px) is cut to 420.
						if (screenHeight - selectedBar.bar.getPositionY(screenHeight) > minGestureHeight + progress) {
							selectedBar.bar.setGestureHeight(minGestureHeight + progress, screenHeight);
							selectedBar.updateHeight();
							requestLayout();
						} else {
							selectedBar.bar.setGestureHeight(screenHeight - selectedBar.bar.getPositionY(screenHeight), screenHeight);
							selectedBar.updateHeight();
							requestLayout();
						}
					}
					// Any change blocks the pending close, and releasing the thumb starts a fresh
					// 3 s wait.
					autoHide = false;
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
					autoHide = false;
				}

				public void onStopTrackingTouch(SeekBar seekBar) {
					scheduleHide();
				}
			});
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_DIM_BEHIND, PixelFormat.TRANSLUCENT);
			params.width = 500;
			params.height = 150;
			params.dimAmount = 50;
			params.gravity = Gravity.CENTER;
			addView(heightPanel, params);
			scheduleHide();
			// Centres the 500 px panel horizontally, e.g. (1080 - 500) / 2 = 290 on a 1080 px
			// screen.
			ViewHelper.setTranslationX(heightPanel, (screenWidth - params.width) / 2);
			// Places the panel on the half of the screen away from the bar: a bar centred at or
			// below the middle gets the panel 100 px from the top. Otherwise it sits 100 px above
			// the bottom, at 1920 - 100 - 150 = 1670 on a 1920 px screen.
			if ((sidebar.getPositionY(screenHeight) + (selectedBar.getHeight() / 2)) >= screenHeight / 2) {
				ViewHelper.setTranslationY(heightPanel, 100);
			} else {
				ViewHelper.setTranslationY(heightPanel, screenHeight - 100 - heightPanel.getLayoutParams().height);
			}
		}
	}

	private void handleBack() {
		dismissHeightPanel();
	}

	/**
	 * Must run before any item is built, since every position and height conversion uses these
	 * sizes.
	 */
	public void loadDimensions() {
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		statusBarHeight = context.getResources().getDimensionPixelSize(R.dimen.status_bar_height);
		minGestureHeight = context.getResources().getDimensionPixelSize(R.dimen.height_gesture_view_min);
	}

	public void addState(int state_flag) {
		state |= state_flag;
	}

	/**
	 * Sends the service a bundle with command code 4 and the bar's groupId so it can react to the
	 * removed or hidden bar.
	 */
	protected void notifyServiceBar(BarModel bar) {
		Bundle b = new Bundle();
		b.putInt("cmd", 4);
		b.putLong("id", bar.groupId);
		SidebarService.sendBarUpdate(context, b);
	}

	public void removeState(int state_flag) {
		state &= ~state_flag;
	}

	/**
	 * Safe to call when no panel is open; the layout flag is cleared either way.
	 */
	public void dismissHeightPanel() {
		if (heightPanel != null) {
			removeView(heightPanel);
			if (selectedBar != null)
				selectedBar.removeState(STATE_HEIGHT_EDIT);
			heightPanel = null;
		}
		removeState(STATE_SHOW_HEIGHT_EDIT);
	}

	public boolean hasState(int state_flag) {
		return ((state & state_flag) == state_flag);
	}

	/**
	 * Back or Menu on key release closes the height panel and is consumed, so neither key reaches
	 * the rest of the window.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (action == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				handleBack();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				handleBack();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Full-screen overlay parameters that never take key focus, pass touches outside to other
	 * windows and report outside touches as ACTION_OUTSIDE.
	 */
	public WindowManager.LayoutParams getLayoutGestureExpand() {
		return new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, windowType, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
	}

	/**
	 * When nineoldandroids needs its animation proxy, the layout is measured to the full screen
	 * size, so translated items are not clipped to the parent's spec.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		heightMeasureSpec += statusBarHeight;
		if (com.nineoldandroids.view.animation.AnimatorProxy.NEEDS_PROXY)
			setMeasuredDimension(resolveSize(screenWidth, widthMeasureSpec), resolveSize(screenHeight, heightMeasureSpec));
		else
			setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clamped coordinates feed hit tests and targets, while drag deltas use the unclamped raw
		// values.
		int rawX = clampValue((int) event.getRawX(), 0, screenWidth), rawY = clampValue((int) event.getRawY(), 0, screenHeight);
		switch (MotionEventCompat.getActionMasked(event)) {
			case MotionEvent.ACTION_DOWN:
				downRawX = event.getRawX();
				downRawY = event.getRawY();
				dragged = false;
				getLocationOnScreen(touchLocation);
				touchDownY = rawY;
				touchDownX = rawX;
				// A touch outside an open height panel closes it and clears the height-edit flag
				// on every item.
				if (heightPanel != null && !hitTest(rawX, rawY, heightPanel)) {
					if (hasState(STATE_SHOW_HEIGHT_EDIT)) {
						dismissHeightPanel();
						for (BarItemView barView : barViews) {
							barView.removeState(STATE_HEIGHT_EDIT);
						}
					}
				}
				// Only a touch on a bar's control area consumes ACTION_DOWN; returning false lets
				// the rest of the gesture pass to other handlers.
				selectedBar = findBarAt(rawX, rawY, touchLocation);
				if (selectedBar != null) {
					selectedBar.addState(STATE_TOUCHED);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (selectedBar != null) {
					selectedBar.releaseTouch();
					// Snaps the item to its edge before the drop is handled. Dropping on a target
					// first puts the bar back, centred on the ACTION_DOWN point. Any other drop
					// commits the dragged height through moveTo.
					selectedBar.updatePosition();
					if (dragged) {
						if (hitTest(rawX, rawY, itemEditView)) {
							selectedBar.dragTo(touchDownY, touchDownX);
							openEditor(selectedBar.bar, false);
						} else if (hitTest(rawX, rawY, heightEditView)) {
							selectedBar.dragTo(touchDownY, touchDownX);
							showHeightPanel();
						} else if (hitTest(rawX, rawY, deleteGoneView)) {
							selectedBar.dragTo(touchDownY, touchDownX);
							showDeleteDialog();
						} else
							selectedBar.moveTo(dragHeight);
						dragHeight = 0;
					}
				}
				hideGestures();
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				dismissHeightPanel();
				if (selectedBar != null) {
					showGestures();
					heightChanged = true;
					// New top is the stored position plus vertical travel, e.g. down at 800, now
					// at 900, position 400 gives 500.
					float dragY = (event.getRawY() - downRawY) + selectedBar.bar.getPositionY(screenHeight);
					dragHeight = (int) dragY;
					// bar.offsetX holds the horizontal offset written by setBarOffset, so this is
					// that offset plus the horizontal travel.
					float tempXorigin = ((event.getRawX() - downRawX) + selectedBar.bar.offsetX);
					dragged = true;
					// The side is chosen from the view-relative x, so the handles can flip while
					// the bar is still being dragged.
					selectedBar.updateSide(event.getX());
					ViewHelper.setTranslationY(selectedBar, dragY);
					ViewHelper.setTranslationX(selectedBar.controlLayout, tempXorigin);
				}
				if (isGestureVisible() && dragged) {
					updateSelection(rawX, rawY, touchLocation);
				}
				return true;
			// Cancel and outside touches are consumed without changing any bar.
			case MotionEvent.ACTION_CANCEL:
				return true;
			case MotionEvent.ACTION_OUTSIDE:
				return true;
			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Overwrites all layout flags at once, unlike addState and removeState.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
