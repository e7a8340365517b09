package vn.zenbeno.widget.gesture;

/**
 * The floating view that stands for the source while a gesture runs.
 */
public interface GestureInfo {
}
