package vn.zenbeno.widget.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Hands all touch, key and unhandled-move handling to the observer. setGestureObverser must be
 * called before any event arrives because mObverser is not null-checked.
 */
public class GestureRootFrameLayout extends FrameLayout {

    private BaseGestureObserver mObverser;

    public GestureRootFrameLayout(Context context) {
        super(context);
    }

    public GestureRootFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureObverser(BaseGestureObserver obverser) {
        this.mObverser = obverser;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The observer consumes keys during a gesture; otherwise normal dispatch runs.
        return this.mObverser.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mObverser.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mObverser.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return mObverser.dispatchUnhandledMove(focused, direction);
    }

}
