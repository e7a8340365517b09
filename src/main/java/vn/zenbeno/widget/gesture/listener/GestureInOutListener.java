/*
 * Three callbacks share one argument list: the gesture's source, the view it is over, two
 * coordinate pairs, the floating view and the carried data. Callback implements all three as
 * no-ops.
 */
package vn.zenbeno.widget.gesture.listener;

import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureInfo;
import vn.zenbeno.widget.gesture.GestureView;

/**
 * Told when a gesture enters, moves over and leaves a target.
 */
public interface GestureInOutListener {
	/**
	 * Takes the arguments of GestureTarget.onDragEnter plus the GestureView concerned.
	 */
	void onGestureIn(GestureEvent event, GestureView view, int x, int y, int offsetX, int offsetY,
			GestureInfo info, GestureData data);

	void onGestureMove(GestureEvent event, GestureView view, int x, int y, int offsetX, int offsetY,
			GestureInfo info, GestureData data);

	void onGestureOut(GestureEvent event, GestureView view, int x, int y, int offsetX, int offsetY,
			GestureInfo info, GestureData data);

	/**
	 * Override only what is needed.
	 */
	abstract class Callback implements GestureInOutListener {
		/**
		 * Empty, like the two below, so a subclass that overrides only this one ignores moves and
		 * exits.
		 */
		public void onGestureIn(GestureEvent event, GestureView view, int x, int y, int offsetX,
				int offsetY, GestureInfo info, GestureData data) {
		}

		public void onGestureMove(GestureEvent event, GestureView view, int x, int y, int offsetX,
				int offsetY, GestureInfo info, GestureData data) {
		}

		public void onGestureOut(GestureEvent event, GestureView view, int x, int y, int offsetX,
				int offsetY, GestureInfo info, GestureData data) {
		}
	}
}
