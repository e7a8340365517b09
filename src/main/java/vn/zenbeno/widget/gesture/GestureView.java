package vn.zenbeno.widget.gesture;

import android.graphics.Rect;

/**
 * A view the observer can find on screen; implemented by View subclasses.
 */
public interface GestureView {
	void getHitRect(Rect outRect);

	void getLocationOnScreen(int[] location);

	int getLeft();

	int getTop();
}
