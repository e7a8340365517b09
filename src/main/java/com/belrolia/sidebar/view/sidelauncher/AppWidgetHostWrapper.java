/*
 * Lets a LinearLayout track each touch itself while its children still get the gesture. A down
 * posts a long-press check and stops ancestors from intercepting. A move of 5 pixels or more on
 * either axis, an up or a cancel ends that check. An up or cancel also records the top activity
 * and reads it again 300 ms later; if it changed, or the first reading was null, an update command
 * goes to the sidebar service. Of the two long-press flags, one ends the press on the next event,
 * and the other holds off the activity check until the next down.
 */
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

public class AppWidgetHostWrapper extends LinearLayout {

    /**
     * Milliseconds between a release and the second top-activity reading.
     */
    private static final long TASK_CHECK_TIMEOUT = 300L;
    private float startX;
    private float startY;
    private CheckForLongPress mPendingCheckForLongPress;
    private boolean mHasPerformedLongPress;
    private boolean mLongPressFired;
    private ComponentName startComponent;

    public AppWidgetHostWrapper(Context context) {
        super(context);
    }

    /**
     * Exceptions from children restoring saved state are printed and dropped, so a bad saved state
     * does not abort restoring this view.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        try {
            super.dispatchRestoreInstanceState(container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flag = true;
        // After a long press fired, this call clears the flag, ends the press and returns true, so
        // the parent takes this event from the children.
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            checkToCancel(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = ev.getY();
                    startX = ev.getX();
                    postCheckForLongClick();
                    // Keeps ancestors from stealing the gesture while the long-press timer runs;
                    // released on up, cancel or when the long click is performed.
                    disallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // No break here: up and cancel fall through so checkToCancel also runs for
                    // them, ending the press and scheduling the activity check.
                    disallowInterceptTouchEvent(false);

                default:
                    checkToCancel(ev);
                    break;
            }
            // Until a long press fires, this layout never intercepts, so the children see the
            // whole gesture.
            flag = false;
        }
        return flag;
    }

    private void disallowInterceptTouchEvent(boolean disallow) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(disallow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        checkToCancel(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Falls through so the framework still handles the event after the ancestor lock
                // is released.
                disallowInterceptTouchEvent(false);
            default:
                return super.onTouchEvent(event);
        }
    }

    private void checkToCancel(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // small movements keep the pending long press alive
                if (Math.abs(event.getY() - startY) < 5 && Math.abs(event.getX() - startX) < 5) {
                    // From a down at (100, 100), a move to (103, 104) stays under 5 on both axes
                    // and stops here; a move to (100, 106) falls through and cancels the press.
                    break;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // check to double action - action up before check long click
                mHasPerformedLongPress = false;
                if (mPendingCheckForLongPress != null) {
                    removeCallbacks(mPendingCheckForLongPress);
                    mPendingCheckForLongPress = null;
                }
                // Only a real release or cancel schedules the top-activity check, not a cancelling
                // move, and not after a long press fired.
                if (event.getAction() != MotionEvent.ACTION_MOVE && !mLongPressFired) {
                    // Reading the top activity here and again when CheckRecentTask runs shows
                    // whether it changed within that delay.
                    startComponent = getRunningComponent(getContext());
                    postDelayed(CheckRecentTask, TASK_CHECK_TIMEOUT);
                }

                break;
        }
    }

    @Override
    public boolean performLongClick() {
        // Releases the ancestor lock set on down before the long click runs.
        disallowInterceptTouchEvent(false);
        return super.performLongClick();
    }

    private void postCheckForLongClick() {
        mHasPerformedLongPress = false;
        mLongPressFired = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
            mPendingCheckForLongPress.rememberWindowAttachCount();
            postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
        }
    }

    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        if (mPendingCheckForLongPress != null)
            removeCallbacks(mPendingCheckForLongPress);
    }

    /**
     * Top activity of the most recent running task, or null when the task list is empty.
     */
    private static ComponentName getRunningComponent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.isEmpty())
            return null;
        ComponentName comp = ((ActivityManager.RunningTaskInfo) tasks.get(0)).topActivity;
        return comp;
    }

    private final Runnable CheckRecentTask = new Runnable() {
        @Override
        public void run() {
            ComponentName runningComp = getRunningComponent(getContext());
            // A null first reading counts as a change, so the update is sent.
            if ((startComponent == null) || (!startComponent.equals(runningComp)))
                SidebarService.sendUpdateSidebarCmd(getContext(), 5);
        }
    };

    class CheckForLongPress
            implements Runnable {
        private int mOriginalWindowAttachCount;

        public void run() {
            // Fires only while attached and focused, in the same window attachment as when posted,
            // and if no long press has run yet.
            if ((getParent() != null) && (hasWindowFocus()) && (mOriginalWindowAttachCount == getWindowAttachCount()) && (!mHasPerformedLongPress)) {
                if (performLongClick()) {
                    mHasPerformedLongPress = true;
                    mLongPressFired = true;
                    // A fired long press drops any activity check still pending from an earlier
                    // release.
                    removeCallbacks(CheckRecentTask);
                }
            }

        }

        /**
         * Recorded when the check is posted, so run can tell whether the view was detached and
         * reattached meanwhile.
         */
        public void rememberWindowAttachCount() {
            mOriginalWindowAttachCount = getWindowAttachCount();
        }
    }
}
