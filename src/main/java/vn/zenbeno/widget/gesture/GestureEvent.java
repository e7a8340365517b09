package vn.zenbeno.widget.gesture;

import android.graphics.Bitmap;
import android.view.View;

/**
 * The source of a gesture.
 */
public interface GestureEvent {
	Bitmap getDragBitmap();

	void onDropCompleted(GestureTarget target, View cell, boolean success);
}
