package vn.zenbeno.widget.gesture;

/**
 * A drop target. x, y are relative to the target; offsetX, offsetY are the press offset inside
 * the source view.
 */
public interface GestureTarget extends GestureView {
	boolean isDropEnabled();

	boolean acceptDrop(GestureEvent e, int x, int y, int offsetX, int offsetY, GestureInfo info, GestureData data);

	void onDragEnter(GestureEvent e, int x, int y, int offsetX, int offsetY, GestureInfo info, GestureData data);

	void onDragOver(GestureEvent e, int x, int y, int offsetX, int offsetY, GestureInfo info, GestureData data);

	void onDragExit(GestureEvent e, int x, int y, int offsetX, int offsetY, GestureInfo info, GestureData data);

	void onDrop(GestureEvent e, int x, int y, int offsetX, int offsetY, GestureInfo info, GestureData data);
}
