package com.belrolia.sidebar.view.sidelauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.List;

import com.belrolia.sidebar.service.SidebarService;

/**
 * Layout that detects long presses on its content.
 * After a touch ends, checks whether the top activity is changed and sends command to service.
 * 
 */
public class LongPressLayout extends LinearLayout {
	private LongPressChecker longPressChecker;
	private boolean longPressTriggered;
	private boolean longPressFired;
	private float downX, downY;

	private ComponentName topActivity;
	private final Runnable delayedTopActivityCheck = new Runnable() {
		@Override
		public void run() {
			ComponentName topApp = getTopActivity(getContext());
			if (topActivity == null || !topActivity.equals(topApp)) {
				// Runs 300ms after a touch ends. Sends the command if the top activity changed in
				// that time or was unknown when the touch ended.
				SidebarService.sendCommand(getContext(), 5);
			}
		}
	};

	public LongPressLayout(Context context) {
		super(context);
	}

	private void resetLongPress() {
		longPressTriggered = false;
		longPressFired = false;
		// A pending check is never rescheduled. A new one starts only after UP, CANCEL or a large
		// move clears the old one.
		if (longPressChecker == null) {
			longPressChecker = new LongPressChecker();
			longPressChecker.recordAttachCount();
			postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
		}
	}

	private void handleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Moving less than 5px on both axes keeps the long press pending.
			if (Math.abs(event.getY() - downY) < 5 && Math.abs(event.getX() - downX) < 5) {
				break;
			}
			// Moved too far: not a long press, fall through to cancel it
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			longPressTriggered = false;
			if (longPressChecker != null) {
				removeCallbacks(longPressChecker);
				longPressChecker = null;
			}
			// A cancelling move does not schedule the top-activity check; only UP and CANCEL do,
			// unless a long press fired.
			if (event.getAction() != MotionEvent.ACTION_MOVE && !longPressFired) {
				topActivity = getTopActivity(getContext());
				postDelayed(delayedTopActivityCheck, 300);
			}
			break;
		default:
			break;
		}
	}

	private void requestParentIntercept(boolean disallowIntercept) {
		// If parent is not null, call its requestDisallowInterceptTouchEvent method
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	private static ComponentName getTopActivity(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Reads the top of the most recent task, or null if the list is empty.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		return tasks.isEmpty() ? null : tasks.get(0).topActivity;
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		longPressTriggered = false;
		if (longPressChecker != null) {
			// longPressChecker stays non-null here, so no new check is scheduled until the gesture
			// ends.
			removeCallbacks(longPressChecker);
		}
	}

	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Restoring child state must not crash the layout
		try {
			super.dispatchRestoreInstanceState(container);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once a long press has fired, this steals the next event from the children and resets the
		// flag.
		if (longPressTriggered) {
			// Consume this event
			longPressTriggered = false;
			handleTouch(event);
			return true;

		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				resetLongPress();
				// Keeps the parent from intercepting during a possible long press. This is
				// released on UP or CANCEL, and in performLongClick.
				requestParentIntercept(true);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				requestParentIntercept(false);
				break;
			}

			// Children usually consume the events, so without this call onTouchEvent would never
			// see them.
			handleTouch(event); // <- Always call this method
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev); // <- Always call this method

		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			requestParentIntercept(false);
			break;
		}

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performLongClick() {
		requestParentIntercept(false);
		return super.performLongClick();
	}

	class LongPressChecker implements Runnable {
		private int attachCount;

		public void recordAttachCount() {
			attachCount = getWindowAttachCount();
		}

		@Override
		public void run() {
			// Fires only while still attached to the same window session and focused, and only
			// once per press.
			if (getParent() != null && hasWindowFocus() && attachCount == getWindowAttachCount() && !longPressTriggered) {
				if (performLongClick()) {
					longPressTriggered = true;
					longPressFired = true;
					
					// A long press must not trigger the top activity check
					removeCallbacks(delayedTopActivityCheck);
				}
			}
		}
	}
}
