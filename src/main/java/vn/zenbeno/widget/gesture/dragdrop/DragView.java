package vn.zenbeno.widget.gesture.dragdrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import vn.zenbeno.widget.gesture.GestureInfo;

/**
 * The floating copy of the dragged view: a small window that draws the bitmap and follows the
 * finger. The registration point is the place in the bitmap kept under the finger.
 */
public class DragView extends View implements GestureInfo {
	private final Bitmap mBitmap;
	protected final int mRegistrationX;
	protected final int mRegistrationY;
	private final WindowManager mWindowManager;
	protected WindowManager.LayoutParams mLayoutParams;

	public DragView(Context context, Bitmap bitmap, int registrationX, int registrationY, int left, int top,
			int width, int height) {
		super(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
		mRegistrationX = registrationX;
		mRegistrationY = registrationY;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	/**
	 * A system view is an overlay window of its own (like the side bar's), else a panel over the
	 * window of windowToken.
	 */
	public void show(IBinder windowToken, int touchX, int touchY, boolean systemView) {
		final int type = systemView ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR
				: WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(mBitmap.getWidth(), mBitmap.getHeight(),
				touchX - mRegistrationX, touchY - mRegistrationY, type,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		if (!systemView) {
			lp.token = windowToken;
		}
		mLayoutParams = lp;
		mWindowManager.addView(this, lp);
	}

	public void move(int touchX, int touchY) {
		mLayoutParams.x = touchX - mRegistrationX;
		mLayoutParams.y = touchY - mRegistrationY;
		mWindowManager.updateViewLayout(this, mLayoutParams);
	}

	public void remove() {
		mWindowManager.removeView(this);
	}
}
