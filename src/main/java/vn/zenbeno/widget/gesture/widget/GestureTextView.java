/*
 * A TextView that serves as a gesture drop target, forwarding drag enter, over, exit and drop
 * callbacks to up to two optional listeners held in fields. Whether it accepts a drop depends on
 * visibility alone. Each callback checks its listener for null, so either setter can replace or
 * clear a listener at any time.
 */
package vn.zenbeno.widget.gesture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureInfo;
import vn.zenbeno.widget.gesture.GestureTarget;
import vn.zenbeno.widget.gesture.listener.GestureInOutListener;
import vn.zenbeno.widget.gesture.listener.GestureListener;

public class GestureTextView extends TextView implements GestureTarget {
	private GestureListener gestureListener;
	private GestureInOutListener gestureInOutListener;

	public GestureTextView(Context context) {
		super(context);
	}

	public GestureTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isDropEnabled() {
		// isShown is true only when this view and every ancestor are visible and attached to a
		// window, so hiding a parent also disables drops.
		return isShown();
	}

	@Override
	public boolean acceptDrop(GestureEvent e, int localX, int localY, int rawX, int rawY,
			GestureInfo gestureInfo, GestureData gestureData) {
		// The event, coordinates and payload are ignored; acceptance follows visibility only.
		return isDropEnabled();
	}

	@Override
	public void onDrop(GestureEvent e, int localX, int localY, int rawX, int rawY,
			GestureInfo gestureInfo, GestureData gestureData) {
		// The drop is reported only to the GestureListener, while enter, over and exit go only to the
		// GestureInOutListener, so a view with just one of them set sees only part of each
		// gesture.
		if (gestureListener != null) {
			// Only the local coordinates and data reach the listener; raw coordinates and
			// gestureInfo are not passed on.
			gestureListener.onGestureDrop(e, localX, localY, gestureData, this);
		}
	}

	@Override
	public void onDragOver(GestureEvent e, int localX, int localY, int rawX, int rawY,
			GestureInfo gestureInfo, GestureData gestureData) {
		if (gestureInOutListener != null) {
			// Unlike the drop path, this passes local and raw coordinates together with
			// gestureInfo.
			gestureInOutListener.onGestureMove(e, this, localX, localY, rawX, rawY, gestureInfo,
					gestureData);
		}
	}

	@Override
	public void onDragEnter(GestureEvent e, int localX, int localY, int rawX, int rawY,
			GestureInfo gestureInfo, GestureData gestureData) {
		if (gestureInOutListener != null) {
			gestureInOutListener.onGestureIn(e, this, localX, localY, rawX, rawY, gestureInfo,
					gestureData);
		}
	}

	@Override
	public void onDragExit(GestureEvent e, int localX, int localY, int rawX, int rawY,
			GestureInfo gestureInfo, GestureData gestureData) {
		if (gestureInOutListener != null) {
			gestureInOutListener.onGestureOut(e, this, localX, localY, rawX, rawY, gestureInfo,
					gestureData);
		}
	}

	/**
	 * Passing null stops enter, over and exit delivery.
	 */
	public void setGestureInOutListener(GestureInOutListener gestureInOutListener) {
		this.gestureInOutListener = gestureInOutListener;
	}

	public void setGestureListener(GestureListener gestureListener) {
		// Passing null stops drop delivery.
		this.gestureListener = gestureListener;
	}
	
}
