/*
 * Contract for building a page view and refilling it from data.
 */
package com.belrolia.sidebar.model.action.adapter;

import android.widget.LinearLayout;

public interface PageRender {
	public LinearLayout getView ();
	public void render();
}
