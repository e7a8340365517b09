/*
 * Full-screen overlay editor that shows one draggable strip per Bar and lets the user move each
 * strip up or down and to the left or right screen edge. It can also drop a strip on one of three
 * targets: edit the bar, resize it, or delete or hide it. A touch goes DOWN → findGestureChild,
 * then MOVE translates the pressed child and highlights the target under the finger. On UP it
 * either restores the old position and opens the chosen action, or stores the new position in the
 * Bar. The pressed child in gesTureTouching stays set after UP, so the delete dialog and the
 * height seek bar act on it later. A Handler closes the height panel three seconds after the user
 * stops dragging its seek bar.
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
import android.text.TextUtils;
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
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.belrolia.sidebar.Analytics;
import com.belrolia.sidebar.CONST;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.db.SideBarDb;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.EditBarActivity;

import java.util.ArrayList;
import java.util.Random;

public class GestureEditView extends RelativeLayout implements CONST {

	/**
	 * Window type for the full-screen params and for the height panel's params; it is static and
	 * not final, so one assignment changes it for every instance.
	 */
	public static int WINDOW_TYPE = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
	/**
	 * Bit flags for the container and each child; values 1, 2 and 8 are distinct bits, so addState
	 * and removeState can set and clear each one on its own.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_OPER_PRESSED = 1;
	public static final int STATE_EDIT_HEIGHT = 2;
	public static final int STATE_SETTING_ACTIVE = 8;
	/**
	 * Scratch rectangle reused by every hit test; each call overwrites it, so no caller may keep a
	 * reference to its contents.
	 */
	private static final Rect TEMP = new Rect();
	/**
	 * Scratch buffer for getLocationOnScreen; findGestureChild leaves the touch offset inside the
	 * hit control in it, and later hit tests overwrite it.
	 */
	private final int[] mTempCoors = new int[2];
	/**
	 * Container-level flags, separate from the mState field inside each GestureChild.
	 */
	private int mState = STATE_NORMAL;
	private final int mSidebarAlign = 1;
	private WindowManager mWm;
	/**
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the window reach windows behind it, and
	 * FLAG_WATCH_OUTSIDE_TOUCH delivers them here as ACTION_OUTSIDE, which onTouchEvent ignores.
	 */
	public static final int WINDOW_COLLAPSE_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	private final ArrayList<GestureChild> mGesChild = new ArrayList<GestureChild>();
	/**
	 * Child hit by the last ACTION_DOWN; ACTION_UP does not clear it, so dialog and seek-bar
	 * callbacks still refer to it afterwards.
	 */
	private GestureChild gesTureTouching = null;
	private Context mContext;
	public WindowManager.LayoutParams mLayoutParam;

	/**
	 * mOldX and mOldY hold the clamped DOWN point, used to put a strip back when it is dropped on
	 * a target; mPreX and mPreY hold the raw DOWN point, the origin of the drag delta.
	 */
	private int mOldX, mOldY;
	private float mPreX, mPreY;

	/**
	 * Becomes true only when a MOVE arrives for a pressed child, so UP can tell a drag from a
	 * plain tap.
	 */
	private boolean onScroll = false;
	/**
	 * Last top edge computed during a drag; UP hands it to manualTranslation and then resets it to
	 * 0.
	 */
	private int positionY;
	private int mMinHeight_gesture;
	private int mHeightStatusBar;

	private LinearLayout layoutEditHeight = null;

	private final long time_delay = 3000;

	/**
	 * Set by any drag or height change; public so the owner can check whether anything was edited.
	 */
	public boolean isChangeData = false;

	/**
	 * Display size in pixels from updateSidebarConf; each Bar's stored position and height is
	 * converted against mMaxY.
	 */
	private int mMaxX, mMaxY;

	private LinearLayout layoutEdit;
	private TextView btn_editHeight;
	private TextView btn_editItem;

	/**
	 * True while a strip is being dragged; it also controls whether the three drop targets are
	 * visible.
	 */
	private boolean handGestureChild = false;
	private ArrayList<Bar> mBars;
	private TextView btn_delete_gone;
	/**
	 * Id of the bar that gets the "new" icon; -1 until init sets it.
	 */
	private long idBarNew = -1;

	/**
	 * Message that hides the edit-height panel once the user stops dragging its seek bar.
	 */
	protected static final int HIDE_DIALOG_EDIT_HEIGHT = 1;
	/**
	 * While not_tracking is false, meaning the seek bar is held, the message re-posts itself every
	 * time_delay ms. It closes the panel only on the first run after tracking has stopped.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_DIALOG_EDIT_HEIGHT:
				if (not_tracking) {
					hideEditHeight();
				} else {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(HIDE_DIALOG_EDIT_HEIGHT), time_delay);
				}
				break;
			}
		}

	};

	/**
	 * Screen metrics must be read first because createGestureView converts positions with mMaxY.
	 * The targets are added before the strips, so the strips, added later, draw above them.
	 */
	private void init(Context context, ArrayList<Bar> bars, long idBarNew) {
		mContext = context;
		mBars = bars;
		this.idBarNew = idBarNew;
		updateSidebarConf();
		addviewSetting();
		createGestureView();
	}

	/**
	 * Each child is placed vertically from its Bar right away. setPositionViewChild is posted
	 * because it reads widths, which stay 0 until the first layout pass.
	 */
	private void createGestureView() {
		for (Bar bar : mBars) {
			final GestureChild child = new GestureChild(mContext, bar);
			addView(child, child.getLayoutGesture());
			mGesChild.add(child);
			ViewHelper.setTranslationY(child, bar.getValuePositionY(mMaxY));
			post(new Runnable() {

				@Override
				public void run() {
					child.setPositionViewChild();
				}
			});
		}
	}

	/**
	 * Builds the top panel holding the edit-item and edit-height targets and the bottom
	 * delete/hide target. The rules are added after addView, but they still apply because the view
	 * keeps the same params object. All targets start hidden until a drag begins.
	 */
	private void addviewSetting() {
		layoutEdit = (LinearLayout) inflate(mContext,
				R.layout.item_edit_gesture, null);
		btn_editItem = (TextView) layoutEdit
				.findViewById(R.id.ges_edit_item);
		btn_editHeight = (TextView) layoutEdit
				.findViewById(R.id.ges_edit_height);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(layoutEdit, param);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout linear = (RelativeLayout) inflate(mContext,
				R.layout.item_delete_gone_gesture, null);
		btn_delete_gone = (TextView) linear
				.findViewById(R.id.ges_delete_or_gone);
		LayoutParams paramDe = new LayoutParams(LayoutParams.WRAP_CONTENT,
				mContext.getResources().getDimensionPixelSize(
						R.dimen.gesture_edit_height));
		addView(linear, paramDe);
		paramDe.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramDe.addRule(RelativeLayout.CENTER_IN_PARENT);
		setHandNullGestureChild();
	}

	public GestureEditView(Context context, ArrayList<Bar> bars, long idBarNew) {
		super(context);
		init(context, bars, idBarNew);

	}

	/**
	 * Reads width, height, status-bar height and the minimum strip height; positions computed
	 * before a call use the old values.
	 */
	public void updateSidebarConf() {
		Display display = ((WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		mMaxX = metrics.widthPixels;
		mMaxY = metrics.heightPixels;
		mHeightStatusBar = mContext.getResources().getDimensionPixelSize(
				R.dimen.status_bar_height);
		mMinHeight_gesture = mContext.getResources().getDimensionPixelSize(
				R.dimen.height_gesture_view_min);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int maskedAction;

		// Clamped into [0, max-1] for hit tests, for example a raw x of 1085 on a 1080-wide
		// display gives 1079; drag deltas use the unclamped raw values.
		final int rawX = clamp((int) event.getRawX(), 0, mMaxX);
		final int rawY = clamp((int) event.getRawY(), 0, mMaxY);
		maskedAction = MotionEventCompat.getActionMasked(event);

		switch (maskedAction) {
		case MotionEvent.ACTION_DOWN:
			mPreX = event.getRawX();
			mPreY = event.getRawY();
			onScroll = false;
			getLocationOnScreen(mTempCoors);
			mOldY = rawY;
			mOldX = rawX;
			// A DOWN outside an open height panel closes it and clears the edit-height flag on
			// every child.
			if (layoutEditHeight != null) {
				if (!dropItemOnButton(rawX, rawY, layoutEditHeight)) {
					if (isState(GestureEditView.STATE_EDIT_HEIGHT)) {
						hideEditHeight();
						for (GestureChild child : mGesChild) {
							child.removeState(STATE_EDIT_HEIGHT);
						}
					}
				}
			}
			final int[] coordinates = mTempCoors;
			// Returning false when no strip is hit means this view gets no MOVE or UP for that
			// gesture.
			gesTureTouching = findGestureChild(rawX, rawY, coordinates);
			if (gesTureTouching != null) {
				gesTureTouching.setState(STATE_OPER_PRESSED);
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			// Closes the height panel on every move; hideEditHeight does nothing when no panel is
			// open.
			hideEditHeight();
			if (gesTureTouching != null) {
				setHandGestureChild();
				isChangeData = true;
				// The new top edge is the drag delta plus the stored top, for example DOWN at 400,
				// now at 460, stored top 300 gives 360. The Bar itself is updated only on UP.
				float dy = event.getRawY() - mPreY
						+ gesTureTouching.mBar.getValuePositionY(mMaxY);
				positionY = (int) dy;
				float dx = event.getRawX() - mPreX + gesTureTouching.mBar.mPositionX;
				onScroll = true;
				// Moves the side strip to whichever half of the screen the finger is on, and
				// records that side in the Bar.
				gesTureTouching.checkLeftRight(event.getX());
				ViewHelper.setTranslationY(gesTureTouching, dy);
				ViewHelper.setTranslationX(gesTureTouching.mControlView, dx);
			}
			// Highlights whichever target the finger is over while dragging.
			if (onHandGestureChild()) {
				if (onScroll) {
					inPositionConfig(rawX, rawY, mTempCoors);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			break;
		case MotionEvent.ACTION_UP:
			// onUp clears the pressed flag and setPositionViewChild snaps the control to the
			// chosen edge before any drop action runs.
			if (gesTureTouching != null) {
				gesTureTouching.onUp();
				gesTureTouching.setPositionViewChild();
				if (onScroll) {
					// A drop on a target first puts the strip back, centered on the DOWN point,
					// and then opens that target's action.
					if (dropItemOnButton(rawX, rawY, btn_editItem)) {
						 gesTureTouching.manualTranslationOld(mOldY, mOldX);
						 startEditBar(gesTureTouching.mBar,false);
					} else if (dropItemOnButton(rawX, rawY, btn_editHeight)) {
						 gesTureTouching.manualTranslationOld(mOldY, mOldX);
						 showLayoutEditHeight();
					} else if (dropItemOnButton(rawX, rawY, btn_delete_gone)) {
						 gesTureTouching.manualTranslationOld(mOldY, mOldX);
						 showdialogConfirm();
					} else {
						// Any other drop stores positionY, which manualTranslation clamps so the
						// strip stays on screen.
						gesTureTouching.manualTranslation(positionY);
					}
					positionY = 0;
				}
			}
			// Hides the targets even when no strip was pressed.
			setHandNullGestureChild();
			invalidate();
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Both buttons act on gesTureTouching at click time, not on a copy taken when the dialog
	 * opened.
	 */
	private void showdialogConfirm() {
		final android.app.AlertDialog senDialog = new AlertDialog.Builder(
				mContext).setTitle(R.string.app_name)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (gesTureTouching != null) {
							// Delete removes the bar from the database, from mBars and from the
							// view tree, and notifies the service with the bar's id.
							SideBarDb.getInstance(mContext).deleteBar(
									gesTureTouching.mBar.mId);
							mBars.remove(gesTureTouching.mBar);
							updateViewGestureBar(gesTureTouching.mBar);
							mGesChild.remove(gesTureTouching);
							removeView(gesTureTouching);
						}
					}
				}).setNeutralButton(R.string.gone, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (gesTureTouching != null) {
							// Hide stores mVisibility = 1 through updateStateBar, then drops the
							// strip from this editor the same way delete does.
							gesTureTouching.mBar.mVisibility = 1;
							SideBarDb.getInstance(mContext).updateStateBar(
									gesTureTouching.mBar);
							updateViewGestureBar(gesTureTouching.mBar);
							mBars.remove(gesTureTouching.mBar);
							mGesChild.remove(gesTureTouching);
							removeView(gesTureTouching);
						}
					}
				}).setMessage(R.string.delete_gone_confirm).create();
		senDialog.show();
	}

	/**
	 * Sends the service a Bundle with cmd 4 and the bar's id.
	 */
	protected void updateViewGestureBar(Bar bar) {
		Bundle data = new Bundle();
		data.putInt("cmd", 4);
		data.putLong("id", bar.mId);
		SidebarService.sendUpdateBar(mContext, data);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because this view's Context is not required to be an
	 * Activity; the editor gets only the bar id.
	 */
	private void startEditBar(Bar bar, boolean isNew) {
		Intent intent = new Intent(mContext, EditBarActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", bar.mId);
		mContext.startActivity(intent);
		Analytics.sendEvent(mContext, "ADD_BAR", "Bar " + bar.mType);
	}

	/**
	 * The rectangle finally tested is the view's on-screen bounds, built from getLocationOnScreen
	 * plus its width and height. This call overwrites mTempCoors.
	 */
	private boolean dropItemOnButton(int x, int y, View viewCheck) {
		final Rect frame = TEMP;
		viewCheck.getHitRect(frame);
		final int[] coordinates = mTempCoors;

		viewCheck.getLocationOnScreen(coordinates);
		frame.offset(coordinates[0] - viewCheck.getLeft(), coordinates[1]
				- viewCheck.getTop());
		frame.set(coordinates[0], coordinates[1], coordinates[0]
				+ viewCheck.getWidth(), coordinates[1] + viewCheck.getHeight());
		return frame.contains(x, y);

	}

	/**
	 * Marks each of the three targets selected when the point is inside it and unselected
	 * otherwise, so exactly the hovered targets are highlighted.
	 */
	private void inPositionConfig(int x, int y, final int[] coordinates) {
		dropInView(x, y, coordinates, btn_editItem);
		dropInView(x, y, coordinates, btn_editHeight);
		dropInView(x, y, coordinates, btn_delete_gone);
	}

	private void dropInView(int x, int y, final int[] coordinates, TextView view) {
		final Rect frame = TEMP;
		view.getHitRect(frame);
		view.getLocationOnScreen(coordinates);
		frame.offset(coordinates[0] - view.getLeft(), coordinates[1]
				- view.getTop());
		frame.set(coordinates[0], coordinates[1], coordinates[0]
				+ view.getWidth(), coordinates[1] + view.getHeight());

		if (frame.contains(x, y)) {
			view.setSelected(true);
		} else {
			view.setSelected(false);
		}
	}

	private void setHandGestureChild() {
		handGestureChild = true;
		showEditView();
	}

	private void setHandNullGestureChild() {
		handGestureChild = false;
		hideEditView();
	}

	private boolean onHandGestureChild() {
		return handGestureChild;
	}

	private void hideEditView() {
		layoutEdit.setVisibility(View.GONE);
		btn_delete_gone.setVisibility(View.GONE);
	}

	private void showEditView() {
		layoutEdit.setVisibility(View.VISIBLE);
		btn_delete_gone.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the first visible child whose control contains the point, in mBars order, so an
	 * earlier bar wins when strips overlap. It returns null when none does.
	 */
	private GestureChild findGestureChild(final int x, final int y,
			final int[] coordinates) {
		final ArrayList<GestureChild> childs = mGesChild;
		final Rect frame = TEMP;

		for (GestureChild gestureChild : childs) {
			if (!gestureChild.acceptGesture())
				continue;
			gestureChild.mControlView.getHitRect(frame);
			gestureChild.mControlView.getLocationOnScreen(coordinates);
			frame.offset(
					coordinates[0] - gestureChild.mControlView.getLeft(),
					coordinates[1] - gestureChild.mControlView.getTop());
			frame.set(coordinates[0], coordinates[1], coordinates[0]
					+ gestureChild.mControlView.getWidth(), coordinates[1]
					+ gestureChild.mControlView.getHeight());
			if (frame.contains(x, y)) {

				// convert to coordinates relative to the touched control
				coordinates[0] = x - coordinates[0];
				coordinates[1] = y - coordinates[1];

				return gestureChild;
			}
		}
		return null;
	}

	/**
	 * The upper bound is exclusive: clamp(1080, 0, 1080) gives 1079 and clamp(-5, 0, 1080) gives
	 * 0.
	 */
	private static int clamp(int val, int min, int max) {
		if (val < min)
			return min;
		else if (val >= max)
			return max - 1;
		else
			return val;
	}

	/**
	 * One strip per Bar: a full-width row as tall as the bar, colored side strips, and a control
	 * view that moves horizontally between the edges.
	 */
	class GestureChild extends LinearLayout {

		public LinearLayout rootGes;
		private View mLayoutHeightGestureLeft;
		private View mLayoutHeightGestureRight;
		private TextView mNameBar;
		public LinearLayout mControlView;
		int mState = 0;
		public Bar mBar;
		final int color_backgound;

		public GestureChild(Context context, Bar bar) {
			super(context);
			mBar = bar;
			registerView();
			final Random rnd = new Random();
			// A random translucent color (alpha 180) helps tell overlapping strips apart.
			color_backgound = Color.argb(180, rnd.nextInt(256),
					rnd.nextInt(256), rnd.nextInt(256));
			setBackground();
			try {
				Thread.sleep(15);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			setPositionView();
		}

		/**
		 * Compares against half the display width, for example on 1080 pixels x 541 gives the
		 * right side (1) and 540 the left (0).
		 */
		public void checkLeftRight(float x) {
			if (x > mMaxX / 2) {
				mBar.mBarPosition = 1;
				setPositionView();
			} else {
				mBar.mBarPosition = 0;
				setPositionView();
			}
		}

		/**
		 * Stores the top first, then clamps it: a top at or above 0 becomes 0, and with mMaxY 1920
		 * and height 400 a top of 1700 becomes 1520.
		 */
		public void manualTranslation(int positionY) {
			saveY(positionY);
			// keep the bar fully inside the screen
			if (mBar.getValuePositionY(mMaxY) <= 0) {
				ViewHelper.setTranslationY(this, 0);
				saveY(0);
			} else if ((mBar.getValuePositionY(mMaxY) + getHeightLayout()) > mMaxY) {
				ViewHelper.setTranslationY(this, mMaxY - getHeightLayout());
				saveY(mMaxY - getHeightLayout());
			}
		}

		/**
		 * Centers the strip vertically on the given y, for example y 500 with height 200 gives top
		 * 400, and picks the side from the given x.
		 */
		public void manualTranslationOld(int rawY, int rawX) {
			saveY(rawY - getHeightLayout() / 2);
			ViewHelper.setTranslationY(this, rawY - getHeightLayout() / 2);
			checkLeftRight(rawX);
			setPositionViewChild();
		}

		/**
		 * The left side gives x 0. The right side puts the control flush with the right edge after
		 * both strips, for example 1080 - 300 - 20 - 20 = 740. The result is saved in the Bar.
		 */
		public void setPositionViewChild() {
			if (mBar.mBarPosition == 0) {
				ViewHelper.setTranslationX(mControlView, 0);
				saveX(0);
			} else {
				ViewHelper.setTranslationX(mControlView, (mMaxX
						- mControlView.getWidth()
						- mLayoutHeightGestureLeft.getWidth() - mLayoutHeightGestureRight
							.getWidth()));
				saveX((mMaxX - mControlView.getWidth()
						- mLayoutHeightGestureLeft.getWidth() - mLayoutHeightGestureRight
							.getWidth()));
			}
		}

		/**
		 * Reads the height set by refeshViewHeight from the layout params rather than the measured
		 * height, so it is valid before layout.
		 */
		public int getHeightLayout() {
			return rootGes.getLayoutParams().height;
		}

		public void saveX(int positionX) {
			mBar.setPositionX(positionX);
		}

		public void saveY(int positionY) {
			mBar.setValuePositionY(positionY, mMaxY);
		}

		public String getLabel() {
			String name = mBar.getLabel(mContext);
			if (TextUtils.isEmpty(name)) {
				name = "SideBar";
			}
			return name;
		}

		public boolean acceptGesture() {
			return isShown();
		}

		private void registerView() {
			rootGes = (LinearLayout) inflate(mContext,
					R.layout.item_gesture_edit, null);
			mLayoutHeightGestureLeft = rootGes
					.findViewById(R.id.height_gesture_left);
			mLayoutHeightGestureRight = rootGes
					.findViewById(R.id.height_gesture_right);
			mNameBar = (TextView) rootGes
					.findViewById(R.id.detail_bar);
			// Only the bar whose id matches idBarNew gets the icon on the right of its label.
			if(idBarNew == mBar.mId) {
				Drawable ic_new = mContext.getResources().getDrawable(R.drawable.ic_new_bar);
				int size_icon = mContext.getResources().getDimensionPixelSize(R.dimen.icon_control_bar);
				ic_new.setBounds(0, 0, size_icon, size_icon);
				mNameBar.setCompoundDrawables(null, null, ic_new, null);
			}
			mNameBar.setText(mBar.getLabel(mContext));
			mControlView = (LinearLayout) rootGes
					.findViewById(R.id.item_control_gesture);
			// rootGes has no layout params until this addView, and refeshViewHeight relies on
			// them.
			addView(rootGes, getLayoutGesture());
			refeshViewHeight();
			setPositionView();
		}

		public LayoutParams getLayoutGesture() {
			LinearLayout.LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			return params;
		}

		/**
		 * Converts the Bar's stored height through mMaxY and applies it to the row.
		 */
		public void refeshViewHeight() {
			LayoutParams param = (LinearLayout.LayoutParams) rootGes
					.getLayoutParams();
			param.height = mBar.getValueHeight(mMaxY);
			rootGes.setLayoutParams(param);
		}

		public void addState(int state) {
			mState |= state;
			setBackground();
		}

		public void removeState(int state) {
			mState &= ~state;
			setBackground();
		}

		public boolean isState(int state) {
			return (mState & state) == state;
		}

		/**
		 * Replaces every flag at once, unlike addState, which only adds one.
		 */
		public void setState(int state) {
			mState = state;
			setBackground();
		}

		public void onUp() {
			removeState(STATE_OPER_PRESSED);
		}

		public void setContentViewTranslationY(int delta) {
			ViewHelper.setTranslationY(this, delta);
		}

		public void setContentViewTranslationX(int delta) {
			ViewHelper.setTranslationX(mControlView, delta);
		}

		@SuppressWarnings("unused")
		private void setGravityLayout() {
			mLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
			setPositionView();
		}

		/**
		 * The unused strip is INVISIBLE rather than GONE, so it keeps its width and the row layout
		 * does not shift.
		 */
		public void setPositionView() {
			if (mBar.mBarPosition == 1) {
				mLayoutHeightGestureLeft.setVisibility(View.INVISIBLE);
				mLayoutHeightGestureRight.setVisibility(View.VISIBLE);
			} else {
				mLayoutHeightGestureLeft.setVisibility(View.VISIBLE);
				mLayoutHeightGestureRight.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * The control is selected while pressed or while its height is being edited. If anything
		 * here throws, the control is painted holo blue dark instead.
		 */
		public void setBackground() {
			try {
				mLayoutHeightGestureLeft
						.setBackgroundColor(color_backgound);
				mLayoutHeightGestureRight
						.setBackgroundColor(color_backgound);
				if (isState(STATE_OPER_PRESSED)) {
					mControlView.setSelected(true);
				} else if (isState(STATE_EDIT_HEIGHT)) {
					mControlView.setSelected(true);
				} else {
					mControlView.setSelected(false);
				}
			} catch (Throwable e) {
				mControlView.setBackgroundColor(mContext.getResources()
						.getColor(android.R.color.holo_blue_dark));
			}

		}
	}

	/**
	 * Restarts the three-second timer; the literal 1 equals HIDE_DIALOG_EDIT_HEIGHT.
	 */
	public void delayHideEditHeight() {
		mHandler.removeMessages(1);
		not_tracking = true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(1), time_delay);
	}

	private void showLayoutEditHeight() {

		// Sets the container flag, and gives the pressed child only the edit-height flag.
		addState(STATE_EDIT_HEIGHT);
		if (gesTureTouching != null) {
			final Bar mb = gesTureTouching.mBar;
			gesTureTouching.setState(STATE_EDIT_HEIGHT);
			layoutEditHeight = (LinearLayout) inflate(mContext,
					R.layout.item_edit_height, null);
			SeekBar skBar = (SeekBar) layoutEditHeight
					.findViewById(R.id.edit_height);
			// The seek bar covers heights from the minimum up to the screen height, for example
			// mMaxY 1920 and minimum 100 give max 1820, and a 400-pixel bar starts at progress
			// 300.
			skBar.setMax(mMaxY - mMinHeight_gesture);
			skBar.setProgress(mb.getValueHeight(mMaxY) - mMinHeight_gesture);
			skBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					delayHideEditHeight();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					not_tracking = false;

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (gesTureTouching != null) {
						isChangeData = true;
						// the bar may not grow past the bottom of the screen
						if ((mMaxY - gesTureTouching.mBar
								.getValuePositionY(mMaxY)) > (mMinHeight_gesture + progress)) {
							gesTureTouching.mBar.setValueHeight(
									(mMinHeight_gesture + progress), mMaxY);
							gesTureTouching.refeshViewHeight();
							requestLayout();
						} else {
							gesTureTouching.mBar
									.setValueHeight((mMaxY - gesTureTouching.mBar
											.getValuePositionY(mMaxY)), mMaxY);
							gesTureTouching.refeshViewHeight();
							requestLayout();
						}
					}
					// Marks the seek bar as in use, so the pending hide message re-posts instead
					// of closing the panel.
					not_tracking = false;
				}
			});
			WindowManager.LayoutParams param = new WindowManager.LayoutParams(500,150,WINDOW_TYPE,
					WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					PixelFormat.TRANSLUCENT);
			param.dimAmount = 50.0f;
			param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			addView(layoutEditHeight, param);
			// Starts the timer right away, so an untouched panel closes after three seconds.
			delayHideEditHeight();

			// Centers the 500-pixel panel horizontally, for example (1080 - 500) / 2 = 290.
			ViewHelper.setTranslationX(layoutEditHeight,
					(mMaxX - param.width ) / 2);
			// place the panel on the half of the screen away from the bar
			if (mb.getValuePositionY(mMaxY) + gesTureTouching.getHeight() / 2 >= mMaxY / 2) {
				ViewHelper.setTranslationY(layoutEditHeight, 100);
			} else {
				ViewHelper.setTranslationY(layoutEditHeight, mMaxY - 100
						- layoutEditHeight.getLayoutParams().height);
			}
		}
	}

	/**
	 * False while the seek bar is held or changing, true once tracking stops.
	 */
	private boolean not_tracking = true;

	/**
	 * Full-screen params for adding this view to the WindowManager, using the collapse flags
	 * above.
	 */
	public WindowManager.LayoutParams getLayoutGestureExpand() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WINDOW_TYPE,
				WINDOW_COLLAPSE_FLAGS, PixelFormat.TRANSLUCENT);
		return params;
	}

	public void addState(int state) {
		mState |= state;
	}

	public void removeState(int state) {
		mState &= ~state;
	}

	public boolean isState(int state) {
		return (mState & state) == state;
	}

	public void setState(int state) {
		mState = state;
	}

	/**
	 * BACK or MENU is consumed only on release and closes the height panel; all other keys, and
	 * presses, go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isIntercept = false;
		int keycode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keycode == KeyEvent.KEYCODE_BACK) {
				isIntercept = true;
				onBackKeyPressed();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				isIntercept = true;
				onBackKeyPressed();
			}
		}
		if (!isIntercept) {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	private void onBackKeyPressed() {
		hideEditHeight();

	}

	/**
	 * Removes the panel and clears the edit-height flag on both the pressed child and the
	 * container; with no panel open, it only clears the container flag.
	 */
	public void hideEditHeight() {
		if (layoutEditHeight != null) {
			removeView(layoutEditHeight);
			if (gesTureTouching != null) {
				gesTureTouching.removeState(STATE_EDIT_HEIGHT);
			}
			layoutEditHeight = null;
		}

		removeState(STATE_EDIT_HEIGHT);
	}

	/**
	 * When NineOldAndroids animates through AnimatorProxy, the size is resolved against the
	 * display size. Otherwise the incoming values are set directly, with the status-bar height
	 * added to the height value.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = widthMeasureSpec;
		int measuredHeight = heightMeasureSpec + mHeightStatusBar;

		if (AnimatorProxy.NEEDS_PROXY) {
			setMeasuredDimension(resolveSize(mMaxX, measuredWidth),
					resolveSize(mMaxY, measuredHeight));
		} else {
			setMeasuredDimension(measuredWidth, measuredHeight);
		}
	}
}
