/*
 * Turns a press on a row's reorder handle into a drag that the list consumes to the end.
 * onInterceptTouchEvent records the start row in dragFrom and dragTo. onTouchEvent then reports
 * each new row under the finger through onDrag, scrolls near the edges, and on release passes the
 * start and last rows to onDrop. Only positions are reported; the listeners move the data.
 */
package com.belrolia.sidebar.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.belrolia.sidebar.R;

/**
 * A ListView whose rows are reordered by dragging their handle (R.id.action_reorder). Dragging
 * starts only while a drag or drop listener is set and the handle is visible.
 */
public class TouchListView extends ListView {

	public interface DragListener {
		void onDrag(int from, int to);
	}

	public interface DropListener {
		void onDrop(int from, int to);
	}

	private DragListener dragListener;
	private DropListener dropListener;
	/**
	 * INVALID_POSITION in dragFrom means no drag is running, and onTouchEvent then behaves as a
	 * plain ListView.
	 */
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;
	private final Rect handleRect = new Rect();

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragListener(DragListener listener) {
		dragListener = listener;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (dragListener != null || dropListener != null)) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && isOnHandle(position, x, y)) {
				dragFrom = position;
				dragTo = position;
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnHandle(int position, int x, int y) {
		// Children are indexed from the first visible row: position 12 with row 10 at the top is
		// child 2.
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(R.id.action_reorder);
		if (handle == null || handle.getVisibility() != View.VISIBLE)
			return false;
		handleRect.set(0, 0, handle.getWidth(), handle.getHeight());
		// The handle's bounds are mapped into list coordinates so they compare with the event's x
		// and y.
		offsetDescendantRectToMyCoords(handle, handleRect);
		return handleRect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			int position = pointToPosition((int) ev.getX(), y);
			// onDrag always gets the original start row; a finger over a gap between rows keeps
			// the last target.
			if (position != INVALID_POSITION && position != dragTo) {
				dragTo = position;
				if (dragListener != null)
					dragListener.onDrag(dragFrom, dragTo);
			}
			// scroll when the finger nears the top or bottom edge
			int edge = getHeight() / 8;
			// With a height of 800 the edge band is 100 px, and each move inside it scrolls 50 px.
			if (y < edge)
				smoothScrollBy(-edge / 2, 50);
			else if (y > getHeight() - edge)
				smoothScrollBy(edge / 2, 50);
			break;
		case MotionEvent.ACTION_UP:
			if (dropListener != null)
				dropListener.onDrop(dragFrom, dragTo);
			dragFrom = INVALID_POSITION;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragFrom = INVALID_POSITION;
			break;
		default:
			break;
		}
		return true;
	}
}
