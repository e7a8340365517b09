/*
 * Abstract source of grid item views: subclasses give the item count and build or rebind views,
 * and notifyDataSetChanged forwards to the single observer last registered.
 */
package com.belrolia.sidebar.view.sidelauncher;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;

public abstract class GridAdapter {
	private Context context;
	private DataSetObserver observer;

	public GridAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemCount();
	public abstract View getView(int position, View view, Rect outBounds);

	void registerObserver(DataSetObserver observer) {
		this.observer = observer;
	}

	/**
	 * Requires registerObserver to have run first, since observer starts null.
	 */
	public void notifyDataSetChanged() {
		observer.onChanged();
	}

	public Context getContext() {
		return context;
	}
}
