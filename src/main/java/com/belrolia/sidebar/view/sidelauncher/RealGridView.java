/*
 * Lays children out on a grid of cells whose row and column counts come from resources, and lets a
 * child be moved by long-press drag. A GridAdapter supplies the views and each view's cell
 * rectangle, kept in GridLayoutParams; onMeasure derives the pixel cell size, and onMeasure and
 * onLayout scale cell rectangles by it. A child long press records draggedView and hands a
 * DragItem to the GestureObserver, whose onDragOver calls move the highlight and whose onDrop
 * re-places the item if the new cells are free. A long press on the grid itself reports the
 * pressed cell to the grid listener instead.
 */
package com.belrolia.sidebar.view.sidelauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.belrolia.sidebar.R;

import java.util.ArrayList;

import vn.zenbeno.widget.gesture.GestureData;
import vn.zenbeno.widget.gesture.GestureEvent;
import vn.zenbeno.widget.gesture.GestureInfo;
import vn.zenbeno.widget.gesture.observer.GestureObserver;
import vn.zenbeno.widget.gesture.GestureTarget;

/**
 * RealGridView implements real logic of dragging and dropping.
 * 
 */
public class RealGridView extends ViewGroup implements View.OnLongClickListener, GestureEvent, GestureTarget {
	// Listener for Grid Long Click
	public interface OnGridLongClickListener {
		/**
		 * Receives the cell under the last ACTION_DOWN, found by dividing its pixel position by
		 * the cell size.
		 */
		public void onGridLongClick(RealGridView gridView, int cellX, int cellY);
	}

	// Listener for item location changed
	public interface OnItemLocationChangedListener {
		public void onItemLocationChanged(RealGridView gridView, View child, int position, Rect newRect);
	}

	/**
	 * The constructor casts the view's layout params, so the view must already carry
	 * GridLayoutParams.
	 */
	public static class DragItem implements GestureData {
		public final View view;
		public final GridLayoutParams params;
		public DragItem(final View view) {
			this.view = view;
			params = (GridLayoutParams) view.getLayoutParams();
		}
	}

	/**
	 * GridLayoutParams class represent a rect in Grid.
	 * 
	 */
	public static class GridLayoutParams extends LayoutParams {
		/**
		 * Cell rectangle with exclusive right and bottom; a 2x1 item at column 1, row 3 is (1, 3,
		 * 3, 4).
		 */
		public final Rect bounds;

		public GridLayoutParams(Rect bounds) {
			// Pixel width and height stay zero because onMeasure sizes children from bounds.
			super(0, 0);
			this.bounds = bounds;
		}

		/**
		 * Changes the Rect in place, so every holder of it, such as DragItem.params, sees the new
		 * cells.
		 */
		public void setBounds(int x, int y, int width, int height) {
			bounds.set(x, y, x + width, y + height);
		}
	}

	/**
	 * Static, so all instances share it; after moveCell it holds the cell under the given pixel
	 * position.
	 */
	private static final Point scratchPoint = new Point();

	/**
	 * Replaced by resource values in loadSettings, which both constructors call.
	 */
	private int rowCount = 10;
	private int columnCount = 4;

	private int itemPadding = 2;

	/**
	 * Views in adapter position order, so index i is the view rebound for position i.
	 */
	private ArrayList<View> attachedViews = new ArrayList<View>();

	private Paint gridPaint = new Paint();
	/**
	 * (-1, -1) means no highlight; otherwise the top-left cell where the dragged item would land.
	 */
	private Point highlightCell = new Point(-1, -1);

	/**
	 * Set in onMeasure; every pixel-to-cell division here relies on a measure pass having run.
	 */
	private int cellWidth;
	private int cellHeight;

	private int lastTouchX;
	private int lastTouchY;

	private GestureObserver gestureObserver;
	/**
	 * Child being dragged: skipped when drawing and when testing free space, and cleared by
	 * clearHighlight.
	 */
	private View draggedView;

	private GridAdapter adapter;

	private OnGridLongClickListener gridLongClickListener;
	private OnItemLocationChangedListener itemLocationListener;

	public RealGridView(Context context) {
		super(context);
		loadSettings();
	}

	public RealGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadSettings();
	}

	private void syncChildren(boolean animate) {
		// New positions get a fresh view whose bounds the adapter fills; existing positions are
		// rebound with null bounds, so their placement is kept.
		final int count = adapter.getItemCount();
		for (int i = 0; i < count; i++) {
			if (i >= attachedViews.size()) { // New view
				// Create view by calling from adapter
				final Rect bounds = new Rect();
				View view = adapter.getView(i, null, bounds);
				// Set additional layout params to each views
				view.setLayoutParams(new GridLayoutParams(bounds));
				// Add view
				addGridView(view, animate);
				// Appended right after adding, keeping the attachedViews index equal to the
				// adapter position.
				attachedViews.add(view);
			} else {
				adapter.getView(i, attachedViews.get(i), null);
			}
		}
	}

	/**
	 * Stores the cell under a pixel position in cell and returns whether it changed; with
	 * cellWidth 100, px 250 gives column 2.
	 */
	private boolean moveCell(final int px, final int py, Point cell) {
		final int x = px / cellWidth;
		final int y = py / cellHeight;
		if (x != cell.x || y != cell.y) {
			cell.set(px / cellWidth, py / cellHeight);
			return true;
		} else {
			return false;
		}
	}

	private void loadSettings() {
		// Read default settings
		rowCount = getResources().getInteger(R.integer.drawer_num_of_row);
		columnCount = getResources().getInteger(R.integer.drawer_num_of_col);
		itemPadding = getResources().getDimensionPixelSize(R.dimen.drawer_item_padding);
		// Set long click listener
		setOnLongClickListener(this);
	}

	public void addGridView(View view, boolean animate) {
		super.addView(view);
		// A child long press therefore reaches onLongClick and starts a drag.
		view.setOnLongClickListener(this);
		if (animate) {
			// The zoom-in runs only above API level 11; otherwise the view just appears.
			if (Build.VERSION.SDK_INT > 11) {
				AnimationHelper.startAnimation(getContext(), view, R.anim.anim_zoom_in, null);
			}
		}
	}

	@Override
	public void onDropCompleted(GestureTarget target, View cell, boolean isAnimating) {
	}

	@Override
	public boolean isDropEnabled() {
		return isShown();
	}

	/**
	 * Arguments are in cells, not pixels.
	 */
	public boolean canPlace(final int left, final int top, final int width, final int height) {
		return isRectFree(new Rect(left, top, left + width, top + height));
	}

	/**
	 * Check to see whether a given rect in RealGridView is occupied
	 * 
	 * @param checkRect Rect to be checked
	 * @return true if checkRect is free, otherwise false.
	 */
	public boolean isRectFree(final Rect checkRect) {
		// Right and bottom are exclusive, so with 4 columns a 2-wide rect at column 3 has right 5
		// and fails.
		if (checkRect.left < 0 || checkRect.top < 0) {
			return false;
		}
		if (checkRect.right > columnCount || checkRect.bottom > rowCount) {
			return false;
		}
		// Get number of children
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Get child view and its layout params
			final View child = getChildAt(i);
			// Check for currently dragged view
			if (draggedView != null && draggedView == child) {
				// Ignore check with it.
				continue;
			}
			final GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
			// If check rect is intersect with dest rect, the check rect is not free
			if (Rect.intersects(lp.bounds, checkRect)) {
				// Rect.intersects is strict, so rects that only share an edge do not collide.
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean acceptDrop(GestureEvent dragSource, int cellX, int cellY, int px, int py, GestureInfo sourceInfo, GestureData data) {
		// Accepts any data while shown; onDrop ignores data that is not a DragItem of this grid.
		return isDropEnabled();
	}

	@Override
	public void addView(View child) {
		addGridView(child, true);
	}

	public void clearHighlight() {
		// Reset highlight cell
		highlightCell.set(-1, -1);
		invalidate();
		// After this the former dragged child is drawn again and counts as occupied in isRectFree.
		draggedView = null;
	}

	public void removeGridView(final View view, boolean animate) {
		if (animate && Build.VERSION.SDK_INT > 11) {
			// The view stays attached while it zooms out; removal is then posted as a non-animated
			// call.
			AnimationHelper.startAnimation(getContext(), view, R.anim.anim_zoom_out, new AnimationHelper.AnimationEndListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					post(new Runnable() {
						@Override
						public void run() {
							removeGridView(view, false);
						}
					});
				}
			});
		} else {
			super.removeView(view);
			// Keeps attachedViews in step with the children.
			attachedViews.remove(view);
		}
	}

	/**
	 * cellX/cellY are the drop point in pixels and px/py the touch offset inside the dragged view;
	 * both become cells to find the new top-left.
	 */
	@Override
	public void onDrop(GestureEvent dragSource, int cellX, int cellY, int px, int py, GestureInfo sourceInfo, GestureData data) {
		if (data instanceof DragItem) {
			View dragView = ((DragItem) data).view;
			// Items of another grid are ignored.
			if (dragView.getParent() != this) {
				return;
			}
			// Same object as the view's layout params, so setBounds below moves the item in place.
			final GridLayoutParams lp = ((DragItem) data).params;
			moveCell(cellX, cellY, scratchPoint);

			// Example: cellWidth 100, drop at x 350 (column 3), touch 120 px into the item (1
			// cell) gives left column 2.
			final int dragWidth = px / cellWidth;
			final int dragHeight = py / cellHeight;
			scratchPoint.x -= dragWidth;
			scratchPoint.y -= dragHeight;

			// Check new location
			if (canPlace(scratchPoint.x, scratchPoint.y, lp.bounds.width(), lp.bounds.height())) {
				// New location is acceptable
				lp.setBounds(scratchPoint.x, scratchPoint.y, lp.bounds.width(), lp.bounds.height());
				// If the new rect is not free this block is skipped and nothing moves.
				dragView.setLayoutParams(lp);
				// Force to arrange dragged view in appropriate location
				forceLayout();

				// Notify location changed
				if (itemLocationListener != null) {
					itemLocationListener.onItemLocationChanged(this, dragView, indexOfChild(dragView), lp.bounds);
				}
			}
		}
	}

	@Override
	public Bitmap getDragBitmap() {
		// Rebuilding the cache makes the bitmap show the child's current look.
		if (draggedView != null) {
			draggedView.setDrawingCacheEnabled(true);
			draggedView.destroyDrawingCache();
			draggedView.buildDrawingCache();
			return draggedView.getDrawingCache();
		} else {
			return null;
		}
	}

	@Override
	public void onDragEnter(GestureEvent dragSource, int cellX, int cellY, int px, int py, GestureInfo sourceInfo, GestureData data) {
	}

	@Override
	public void onDragOver(GestureEvent dragSource, int cellX, int cellY, int px, int py, GestureInfo sourceInfo, GestureData data) {
		// Same arithmetic as onDrop, so the highlight marks where a drop would put the item's
		// top-left.
		if (data instanceof DragItem) {
			// Move highlight cell
			moveCell(cellX, cellY, scratchPoint);
			// Convert touched position to drop position of dragged view
			final int width = px / cellWidth;
			final int height = py / cellHeight;
			scratchPoint.x -= width;
			scratchPoint.y -= height;
			// Redraws only when the target cell changes, not on every move.
			if (!highlightCell.equals(scratchPoint.x, scratchPoint.y)) {
				highlightCell.set(scratchPoint.x, scratchPoint.y);
				invalidate();
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Grid first, so children paint over it.
		drawGrid(canvas);
		drawChildren(canvas);
	}

	private void drawGrid(Canvas canvas) {
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();

		if (highlightCell.x != -1 && highlightCell.y != -1 && draggedView != null) {
			// Draw highlight cell
			gridPaint.setColor(0x55990000);
			GridLayoutParams lp = (GridLayoutParams) draggedView.getLayoutParams();
			// Spans the dragged item's size in cells: a 2x1 item at cell (1, 0) covers x from
			// cellWidth to 3*cellWidth.
			canvas.drawRect(highlightCell.x * cellWidth, highlightCell.y * cellHeight, 
					(highlightCell.x + lp.bounds.width()) * cellWidth, (highlightCell.y + lp.bounds.height()) * cellHeight,
					gridPaint);
		}

		gridPaint.setColor(0x16FFFFFF);
		int lineCount = rowCount;
		// Horizontal lines fall only between rows; vertical lines start at x 0.
		for (int i = 1; i < lineCount; i++) {
			canvas.drawLine(0, i * cellHeight, width, i * cellHeight, gridPaint);
		}
		lineCount = columnCount;
		for (int i = 0; i < lineCount; i++) {
			canvas.drawLine(i * cellWidth, 0, i * cellWidth, height, gridPaint);
		}
	}

	private void drawChildren(Canvas canvas) {
		// Draw children
		final long drawingTime = getDrawingTime();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// The dragged child is not drawn in its old place.
			if (draggedView != null && getChildAt(i) == draggedView) {
				continue;
			}
			drawChild(canvas, getChildAt(i), drawingTime);
		}
	}

	@Override
	public void onDragExit(GestureEvent dragSource, int cellX, int cellY, int px, int py, GestureInfo sourceInfo, GestureData data) {
		// Clears only the highlight; draggedView stays set until clearHighlight.
		highlightCell.set(-1, -1);
		invalidate();
	}

	public GridAdapter getAdapter() {
		return adapter;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();
			final Rect rect = lp.bounds;
			// Cell rect times cell size, inset by itemPadding: with cellWidth 100 and padding 2,
			// columns 1 to right edge 3 span x 102 to 298.
			child.layout(rect.left * cellWidth + itemPadding, rect.top * cellHeight + itemPadding, 
					rect.right * cellWidth - itemPadding, rect.bottom * cellHeight - itemPadding);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v == this) {
			if (gridLongClickListener != null) {
				// Reports the cell of the touch-down that began this long press.
				gridLongClickListener.onGridLongClick(this, lastTouchX / cellWidth, lastTouchY / cellHeight);
				return true;
			}
		} else {
			if (draggedView == null) {
				// Set before the observer check, so it stays set even when no drag starts.
				draggedView = v;
				if (gestureObserver != null) {
					gestureObserver.startDrag(v, this, new DragItem(v));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Calculate item's standard dimensions
		cellHeight = getMeasuredHeight() / rowCount;
		// Integer division: 410 px over 4 columns gives 102, leaving 2 px unused.
		cellWidth = getMeasuredWidth() / columnCount;

		// Measure all children dimensions
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			final GridLayoutParams lp = (GridLayoutParams) child.getLayoutParams();

			// An exact child size yields an EXACTLY spec: 2 cells of 102 with padding 2 measures
			// the child at 200 px.
			int calcWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, 
					cellWidth * lp.bounds.width() - itemPadding * 2);
			int calcHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, cellHeight * lp.bounds.height() - itemPadding * 2);
			child.measure(calcWidthSpec, calcHeightSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only touch-down is kept, so onLongClick uses where the press began.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastTouchX = (int) ev.getX();
			lastTouchY = (int) ev.getY();
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void removeView(View view) {
		removeGridView(view, true);
	}

	public void setAdapter(GridAdapter adapter) {
		// Clear everything
		super.removeAllViews();
		// super.removeAllViews bypasses the animated removeView, so old children vanish at once.
		attachedViews.clear();

		// Set adapter
		this.adapter = adapter;
		// Later notifyDataSetChanged calls re-sync with animation; the first build below is not
		// animated.
		this.adapter.registerObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				syncChildren(true);
			}
		});

		// Build views by adapter
		syncChildren(false);
	}

	public void setGestureObserver(GestureObserver gestureObserver) {
		this.gestureObserver = gestureObserver;
	}

	public void setOnGridLongClickListener(OnGridLongClickListener listener) {
		gridLongClickListener = listener;
	}

	public void setOnItemLocationChangedListener(OnItemLocationChangedListener listener) {
		itemLocationListener = listener;
	}
}
