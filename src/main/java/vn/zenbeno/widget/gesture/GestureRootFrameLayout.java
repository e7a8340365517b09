/*
 * FrameLayout that forwards key, touch and unhandled-move events to one BaseGestureObserver
 * supplied from outside, so the gesture logic lives in the observer and not in the view.
 */
package vn.zenbeno.widget.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hands all touch, key and unhandled-move handling to the observer. setGestureObserver must be
 * called before any event arrives because mObserver is not null-checked.
 */
public class GestureRootFrameLayout extends FrameLayout {

    private BaseGestureObserver mObserver;

    public GestureRootFrameLayout(Context context) {
        super(context);
    }

    public GestureRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureObserver(BaseGestureObserver observer) {
        this.mObserver = observer;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The observer sees each key first; super runs only when it returns false.
        return this.mObserver.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The observer alone decides whether the children keep the touch stream.
        return mObserver.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mObserver.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Focus moves the layout could not place are answered by the observer, which by default
        // reports them as unhandled.
        return mObserver.dispatchUnhandledMove(focused, direction);
    }

}
