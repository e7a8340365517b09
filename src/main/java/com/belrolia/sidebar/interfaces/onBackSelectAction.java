package com.belrolia.sidebar.interfaces;

/**
 * Answer of a single-choice picker: the position of the row the user tapped, in the order of the
 * list the picker was given.
 */
public interface onBackSelectAction {

	void onBackSelectPosition(int position);
}
