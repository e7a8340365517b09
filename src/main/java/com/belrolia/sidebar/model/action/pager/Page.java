/*
 * A page exposes its root layout and can rebind its views to the current items.
 */
package com.belrolia.sidebar.model.action.pager;

import android.widget.LinearLayout;

public interface Page {
    public LinearLayout getView();
    public void render();
}
