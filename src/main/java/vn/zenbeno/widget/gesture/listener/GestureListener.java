/*
 * Defines the callbacks for one gesture's life: onGestureBegin when it starts, onGestureDrop when
 * it lands on a target, and onGestureEnd when it finishes. DropListener gives begin and end empty
 * bodies, so a subclass only has to supply onGestureDrop.
 */
package vn.zenbeno.widget.gesture.listener;

import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureView;

public interface GestureListener {
	void onGestureBegin(GestureEvent event, int x, int y, GestureData data);

	/**
	 * The gesture was dropped on target.
	 */
	void onGestureDrop(GestureEvent event, int x, int y, GestureData data, GestureView target);

	void onGestureEnd(GestureEvent event);

	/**
	 * Override only the drop.
	 */
	abstract class DropListener implements GestureListener {
		public void onGestureBegin(GestureEvent event, int x, int y, GestureData data) {
		}

		public void onGestureEnd(GestureEvent event) {
		}
	}
}
