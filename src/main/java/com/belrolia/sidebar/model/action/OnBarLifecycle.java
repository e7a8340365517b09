package com.belrolia.sidebar.model.action;

/**
 * Hooks an action can implement to react to the bar opening and closing.
 */
public interface OnBarLifecycle {

	/**
	 * Hook called when the bar is opening.
	 */
	void onOpening();
	
	/**
	 * Hook called when the bar is closing.
	 */
	void onClosing();
	
}
