package vn.zenbeno.widget.gesture;

/**
 * The data a gesture carries from its source to its target.
 */
public interface GestureData {
}
