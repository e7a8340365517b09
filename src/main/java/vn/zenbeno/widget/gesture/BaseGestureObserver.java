/*
 * Base for an observer, bound to a Context, that root layouts hand their key, touch and
 * unhandled-move events to. Subclasses supply drag start, cancel, touch handling and execute at a
 * point. The base keeps the state those methods share: offsets, original position, window token, a
 * flag for a gesture in progress and one listener.
 */
package vn.zenbeno.widget.gesture;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import vn.zenbeno.widget.gesture.listener.GestureListener;

abstract public class BaseGestureObserver extends ContextWrapper {
	protected BaseGestureObserver(Context base) {
		super(base);
	}

	public abstract void startDrag(View target, GestureEvent starter, GestureData args);

	public abstract void cancelGesture();

	public abstract boolean onInterceptTouchEvent(MotionEvent ev);

	public abstract boolean onTouchEvent(MotionEvent event);

	abstract public boolean execute(float x, float y);

	public void setCustomShadow(boolean custom) {
		mIsCustomShadow = custom;
	}

	public void setSystemView(boolean isSystemView) {
		mIsSystemView = isSystemView;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a gesture is happening, every key event is consumed, so the root layout skips its
		// own key dispatch.
		if (mIsHappening) {
			return true;
		} else {
			return false;
		}
	}

	public boolean dispatchUnhandledMove(View focused, int direction) {
		return false;
	}

	protected final int[] mTempCoor = new int[2];
	/**
	 * Scratch rect shared by all instances because it is static.
	 */
	protected static final Rect TEMP = new Rect();

	protected float mCurrentOffsetX;
	protected float mCurrentOffsetY;

	protected float mOriginalX;
	protected float mOriginalY;

	protected IBinder mWindowToken;

	protected boolean mIsSystemView = false;
	protected boolean mIsHappening;

	protected GestureListener mGestureListener;

    protected boolean mIsCustomShadow = false;

	public void addGestureListener(GestureListener listener){
		// Replaces any earlier listener; only one is kept.
		mGestureListener = listener;
	}

	protected DisplayMetrics mDisplayMetrics;
    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mWindowToken, 0);
    }

    /**
     * Result lies in min to max - 1: clamp(10, 0, 10) gives 9, clamp(-3, 0, 10) gives 0, clamp(4,
     * 0, 10) gives 4.
     */
    protected static int clamp(int val, int min, int max) {
        if (val < min) {
            return min;
        }
        if (val >= max) {
            return max - 1;
        }
        return val;
    }
}
