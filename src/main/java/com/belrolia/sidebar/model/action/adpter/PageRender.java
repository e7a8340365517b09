/*
 * Fills a page's slots and exposes the resulting layout.
 */
package com.belrolia.sidebar.model.action.adpter;

import android.widget.LinearLayout;

public interface PageRender {
	void render();

	LinearLayout getView();
}
