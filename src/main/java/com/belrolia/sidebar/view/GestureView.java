/*
 * Turns touches on a thin edge strip into opening, dragging or collapsing the sidebar drawer. The
 * outer layout reads the collapse width, allowed gestures and indicator setting from preferences,
 * takes the touch direction from the bar's orientation, and builds the window layout for the
 * strip. The inner GestureBarView passes events to a GestureDetectorCompat: scroll, double tap and
 * long press start a gesture, and ACTION_UP or ACTION_CANCEL ends it in finishGesture, which
 * decides whether to open or collapse. attach must run before any touch or command, because
 * gestures drive mSidebarView and mService and commands use mWindowManager. Bit flags in mState
 * pick the strip's background.
 */
package com.belrolia.sidebar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;

public class GestureView extends LinearLayout {

	/**
	 * The touchable strip itself. Its handlers read the outer view's direction, gesture flags,
	 * expand width and shared pointer id, and move the drawer through mSidebarView.
	 */
	class GestureBarView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		BarModel mBar;
		// Set to true while we're handling a gesture.
		private boolean mHandled;
		/**
		 * Bit set for the strip: 1 while a gesture is held, 2 set through addBarState, 4 and 8 for
		 * the setting hints. updateBackground reads it.
		 */
		int mState = 0;
		/**
		 * Set once the drawer has been opened by a gesture, so finishGesture does not decide
		 * again. It is cleared when each gesture ends.
		 */
		private boolean mConsumed = false;
		/**
		 * Set when the latest scroll step moved back toward the edge, or during cancel, so that
		 * finishGesture collapses instead of opening.
		 */
		private boolean mReverseDirection = false;
		private float mLastX = 0;
		/**
		 * Set while a large jump has handed the drawer to move mode. finishGesture then skips its
		 * open-or-collapse decision.
		 */
		private boolean mContentScrolling = false;

		private final GestureDetectorCompat mGestureDetector;

		public GestureBarView(Context context) {
			super(context);
			// Listen for detected gestures.
			mGestureDetector = new GestureDetectorCompat(mContext, this);
			mGestureDetector.setOnDoubleTapListener(this);
			// This runs before the outer refreshMetrics, so the first background uses the default
			// direction and indicator values.
			updateBackground();
		}

		/**
		 * For a left bar (direction 1) the drawer expands on its own and the ratio is ignored.
		 * Otherwise the drawer is placed at the given ratio and laid out.
		 */
		private void openBar(float ratio, String action) {
			if (mTouchDirection == 1) {
				openBarSilently(action);
			} else {
				mSidebarView.onContentOpening(mBar);
				mSidebarView.moveDrawer(ratio);
				mSidebarView.layoutDrawer();
				mConsumed = true;
			}
			trackEvent(mContext, "OPEN_BAR", "Bar " + mBar.barType, action);
		}

		private void openBarSilently(String action) {
			// Let's open the sidebar and remember this gesture so that we don't
			// continue processing anymore.
			mSidebarView.startExpand();
			mConsumed = true;
			trackEvent(mContext, "OPEN_BAR", "Bar " + mBar.barType, action);
		}

		/**
		 * mHandled is reset in onDown, so the flags, expandLayout and the hiding of another active
		 * bar happen at most once per touch sequence.
		 */
		private void beginGesture() {
			if (!mHandled) {
				mHandled = true;
				// This goes through the outer view to mGestureBar, which is this strip once
				// rebuildBarView has run.
				addBarState(2);
				addState(1);
				mSidebarView.expandLayout();

				// Hide another bar that is currently active.
				if (mBar != mService.activeBar)
					mService.hideActiveBar();
			}
		}

		/**
		 * The checks run in priority order: held (1), then 2, then setting selected (8), then
		 * setting normal (4). Any failure while loading a resource falls back to the plain gesture
		 * color.
		 */
		public void updateBackground() {
			try {
				boolean leftBar = mTouchDirection == 1;
				if (hasState(1)) {
					if (mIndicator) {
						if (leftBar) {
							setBackgroundResource(R.drawable.hint_active_selected);
						} else {
							setBackgroundResource(R.drawable.hint_active_selected_right);
						}
					} else {
						setBackgroundColor(mContext.getResources().getColor(R.color.gesture_color_normal));
					}
				} else if (hasState(2)) {
					if (mIndicator) {
						if (leftBar) {
							setBackgroundResource(R.drawable.hint_active_normal);
						} else {
							setBackgroundResource(R.drawable.hint_active_normal_right);
						}
					} else {
						setBackgroundColor(mContext.getResources().getColor(R.color.gesture_color_normal));
					}
				} else if (hasState(8)) {
					if (leftBar) {
						setBackgroundResource(R.drawable.hint_setting_selected);
					} else {
						setBackgroundResource(R.drawable.hint_setting_selected_right);
					}
				} else if (hasState(4)) {
					if (leftBar) {
						setBackgroundResource(R.drawable.hint_setting_normal);
					} else {
						setBackgroundResource(R.drawable.hint_setting_normal_right);
					}
				} else {
					setBackgroundColor(mContext.getResources().getColor(R.color.gesture_color_normal));
				}
			} catch (Throwable e) {
				setBackgroundColor(mContext.getResources().getColor(R.color.gesture_color_normal));
			}
		}

		public void addState(int state) {
			mState |= state;
			updateBackground();
		}

		public void setBarModel(BarModel bar) {
			mBar = bar;
		}

		/**
		 * Decides only if nothing has opened the drawer yet, no move mode is active, and the
		 * sidebar does not have state 16 without state 2. The position is scaled by the direction,
		 * so a right bar needs a negative x, that is, a drag past its left edge. With expand width
		 * 300 on a left bar, x=40 is below 300/6=50 and collapses. x=120 opens with ratio
		 * 1-120/300=0.6.
		 */
		public boolean finishGesture(MotionEvent ev) {
			if (!mConsumed && !(mSidebarView.hasStateFlag(16) && !mSidebarView.hasStateFlag(2)) && !mContentScrolling) {
				float primaryAxis;

				try {
					primaryAxis = MotionEventCompat.getX(ev, mPointerId);
				} catch (Throwable t) {
					primaryAxis = ev.getX();
				}

				if (!mReverseDirection) {
					if (primaryAxis * mTouchDirection < mExpandWidth / 6) {
						mSidebarView.collapse(true);
						trackEvent(mContext, "OPEN_BAR", "Bar " + mBar.barType, "Try, but not open");
					} else {
						// Open the sidebar.
						float ratio = 1 - primaryAxis * mTouchDirection / mExpandWidth;
						openBar(ratio < 0 ? 0 : ratio, "OnUp");
						trackEvent(mContext, "OPEN_BAR", "Bar " + mBar.barType, "Slide to open");
					}
				} else {
					mSidebarView.collapse(true);
				}

				mReverseDirection = false;
			}

			// These run even when the decision above was skipped, so every gesture leaves the held
			// state, bar state 2 and the pointer id cleared.
			mConsumed = false;
			removeState(1);
			removeBarState(2);
			mPointerId = 0;
			return true;
		}

		public void removeState(int state) {
			mState &= ~state;
			updateBackground();
		}

		/**
		 * True only when every bit in the mask is set.
		 */
		public boolean hasState(int state) {
			return ((mState & state) == state ? true : false);
		}

		public void setState(int state) {
			mState = state;
			updateBackground();
		}

		/**
		 * Unlike hasState, any matching bit of the preference mask is enough.
		 */
		boolean hasGlobalFlag(int flag) {
			return (mGesture & flag) != 0;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (hasGlobalFlag(BarModel.FLAG_DOUBLE_TAP)) {
				beginGesture();
				openBar(1f, "DoubleTap");
				return true;
			}
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/**
		 * Resets the per-gesture flags and records the first pointer, which later scroll and up
		 * events read by id.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			mHandled = false;
			mContentScrolling = false;
			mLastX = 0;
			mPointerId = MotionEventCompat.getPointerId(e, 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings are only consumed, not acted on.
			return hasGlobalFlag(BarModel.FLAG_FLING);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (hasGlobalFlag(BarModel.FLAG_LONG_PRESS)) {
				beginGesture();
				openBar(1f, "LongPress");
			}
		}

		/**
		 * While the sidebar lacks state 4, each step only announces the opening. After that, the
		 * scaled change since the last sample chooses the mode. A jump above 200 px moves a left
		 * bar's offset directly, but snaps a right bar's drawer fully to ratio 1 and enters move
		 * mode. For example, mLastX 0 and a right-bar x of -250 give (-250-0)*-1=250, which is
		 * above 200. A negative change marks reverse direction. mLastX is updated only in this
		 * branch.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (hasGlobalFlag(BarModel.FLAG_SCROLL)) {
				beginGesture();

				float primaryAxis;

				try {
					primaryAxis = MotionEventCompat.getX(e2, mPointerId);
				} catch (Throwable e) {
					primaryAxis = e2.getX();
				}

				if (!mSidebarView.hasStateFlag(4)) {
					mSidebarView.onContentOpening(mBar);
				} else {
					if ((primaryAxis - mLastX) * mTouchDirection > 200) {
						// Switch to move mode.
						mContentScrolling = true;
						if (mTouchDirection == 1) {
							mSidebarView.updateOffset(mTouchDirection * primaryAxis);
							mContentScrolling = false;
							mReverseDirection = false;
						} else {
							mSidebarView.moveDrawer(1f);
							mSidebarView.layoutDrawer();
						}
					} else {
						if ((primaryAxis - mLastX) * mTouchDirection < 0) {
							mSidebarView.updateOffset(mTouchDirection * primaryAxis);
							mReverseDirection = true;
						} else {
							mReverseDirection = false;
							mSidebarView.updateOffset(mTouchDirection * primaryAxis);
						}
					}
					mLastX = primaryAxis;
				}
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			mGestureDetector.onTouchEvent(ev);

			// Returning true for down and move keeps this strip receiving the rest of the touch
			// sequence.
			switch (MotionEventCompat.getActionMasked(ev)) {
				case MotionEvent.ACTION_OUTSIDE:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_DOWN:
				return true;
				case MotionEvent.ACTION_CANCEL:
				// Settle the gesture without opening the bar.
				mReverseDirection = true;
				finishGesture(ev);
				// finishGesture clears the flag only when it makes a decision, so it is reset here
				// as well.
				mReverseDirection = false;
				return true;
				case MotionEvent.ACTION_UP:
				return finishGesture(ev);
				default:
				return super.onTouchEvent(ev);
			}
		}
	}

	private WindowManager mWindowManager;
	private AppPreferences mSettings;
	private int mGesture;
	private boolean mIndicator;
	private int mTouchDirection;
	private Context mContext;
	private GestureBarView mGestureBar;
	private SidebarView mSidebarView;
	private SidebarService mService;
	private BarModel mBar;
	private int mScreenHeight;
	private int mBarWidth;
	private int mExpandWidth;
	private int mPointerId = 0;

	@SuppressLint("NewApi")
	public GestureView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public GestureView(Context context, BarModel bar) {
		super(context);
		setBar(bar);
		initialize(context);
	}

	private void initialize(Context context) {
		mContext = context;
		// Touch settings.
		mSettings = AppPreferences.getInstance(context);
		// Expand width.
		mExpandWidth = context.getResources().getDimensionPixelSize(R.dimen.sidebar_expand_width);
		// Create views.
		mGestureBar = new GestureBarView(context);
		refreshMetrics();
	}

	/**
	 * Update the touch direction according to current drawer configuration.
	 */
	private void updateDirection() {
		if (mBar != null) {
			// Orientation 0 is the left edge and gives direction 1. Any other value gives -1,
			// which mirrors x in the gesture math.
			mTouchDirection = mBar.orientation == 0 ? 1 : -1;
			mBar.refreshView();
		}
	}

	/**
	 * Replaces the child with a fresh strip that carries the current bar model. The strip built in
	 * initialize gets no model of its own.
	 */
	private void rebuildBarView() {
		removeAllViews();
		mGestureBar = new GestureBarView(mContext);
		mGestureBar.setBarModel(mBar);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
		// Leaves 2 px at the top and bottom of the strip.
		params.topMargin = 2;
		params.bottomMargin = 2;
		addView(mGestureBar, params);
	}

	/**
	 * Must run again after any preference change, because gesture flags, indicator, width and
	 * direction are all cached here.
	 */
	public void refreshMetrics() {
		// Metrics.
		Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Dimensions.
		mScreenHeight = metrics.heightPixels;
		mBarWidth = mSettings.getCollapseWidth();
		// Gestures.
		mGesture = mSettings.getWayToOpenBar();
		// Indicator.
		mIndicator = mSettings.isShowBarHoverIndicator();
		// Direction.
		updateDirection();
	}

	public void addBarState(int state) {
		mGestureBar.addState(state);
	}

	public void onCommand(Bundle bundle) {

		if (bundle == null)
			return;

		// Command 4 falls through into 16, so it refreshes and updates the layout twice. A missing
		// key gives -1, which is ignored.
		switch (bundle.getInt("cmd", -1)) {
			case 4: {
				refreshMetrics();
				mWindowManager.updateViewLayout(GestureView.this, getLayoutGestureView());
				// Falls through and refreshes once more.
			}
			case 16: {
				refreshMetrics();
				mWindowManager.updateViewLayout(GestureView.this, getLayoutGestureView());
				break;
			}
		}

	}

	public void replaceBar(BarModel bar) {
		setBar(bar);
		rebuildBarView();
	}

	public void attach(SidebarService service, WindowManager windowManager, SidebarView sidebarView) {
		mService = service;
		mWindowManager = windowManager;
		mSidebarView = sidebarView;
		mExpandWidth = mSidebarView.getExpandWidth();
	}

	public void removeBarState(int state) {
		mGestureBar.removeState(state);
	}

	public void onBarUpdate(Bundle bundle) {
		if (bundle != null) {
			int cmd = bundle.getInt("cmd");
			long id = bundle.getLong("id");
			// Acts only on command 1 for this bar's group. A sort order change is applied before
			// copyFrom. If the bar is no longer in the database, only metrics and layout are
			// refreshed.
			switch (cmd) {
				case 1: {
					if (mBar.groupId == id) {
						BarModel bar = SidebarDatabase.getInstance(mContext).getBar(id);
						if (bar != null) {
							if (bar.sortOrder != mBar.sortOrder) {
								mBar.sortOrder = bar.sortOrder;
								mBar.applySort(mContext);
							}
							mBar.copyFrom(bar);
						}
						refreshMetrics();
						mWindowManager.updateViewLayout(GestureView.this, getLayoutGestureView());
					}
					break;
				}
			}
		}
	}

	public void swapBar(BarModel bar) {
		setBar(bar);
		rebuildBarView();
	}

	public BarModel getBar() {
		return mBar;
	}

	/**
	 * Not focusable, and not touch modal, so touches outside the strip reach the windows below. x
	 * stays 0 relative to the chosen edge, and y and height come from the bar model scaled to the
	 * screen height.
	 */
	public WindowManager.LayoutParams getLayoutGestureView() {
		WindowManager.LayoutParams gestureLayout = new WindowManager.LayoutParams(mBarWidth, mBar.getGestureHeight(mScreenHeight),
				SidebarService.windowType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
		gestureLayout.y =  mBar.getPositionY( mScreenHeight);
		gestureLayout.x = 0;
		if (mBar.orientation == 1)
			gestureLayout.gravity = Gravity.RIGHT | Gravity.TOP;
		else
			gestureLayout.gravity = Gravity.LEFT | Gravity.TOP;
		return gestureLayout;
	}

	public void setBar(BarModel bar) {
		mBar = bar;
		if (mGestureBar != null)
			mGestureBar.setBarModel(bar);
		updateDirection();
	}

	public void setBarState(int state) {
		mGestureBar.setState(state);
	}


	/**
	 * Shows the setting hint background (state 8) only on the strip whose bar group matches. The
	 * strip must already have a bar model.
	 */
	public void setSettingActiveBar(long barId) {
		if (mGestureBar.mBar.groupId == barId) {
			mGestureBar.addState(8);
		}
		else
			mGestureBar.removeState(8);
	}


	public void trackEvent(Context context, String category, String action, String label) {
		// Event tracking is not performed.
	}
}
