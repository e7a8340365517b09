package vn.zenbeno.widget.gesture.slide2action;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;

import vn.zenbeno.widget.gesture.dragdrop.DragView;

/**
 * The floating copy of a slid view; it moves along x only.
 */
public class SlideTempView extends DragView {

	public SlideTempView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top,
			int width, int height) {
		super(context, bitmap, registrationX, registrationY, left, top, width, height);
	}

	public void show(IBinder windowToken, int touchX, int touchY) {
		show(windowToken, touchX, touchY, false);
	}

	public void moveX(int touchX) {
		move(touchX, mLayoutParams.y + mRegistrationY);
	}

	public int getRegistationX() {
		return mRegistrationX;
	}
}
