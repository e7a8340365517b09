/*
 * For each IconLoadable, asks for its icon using the bar's active and inactive color filters and
 * publishes the result as a DataPair right away. A Throwable from one icon is printed and skipped,
 * so the remaining icons still load.
 */
package com.belrolia.sidebar.util.iconload;

import android.content.Context;

import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.util.AsyncTaskCompat;

public class IconLoader extends AsyncTaskCompat<IconLoadable, IconLoadable.DataPair, Void> {
	protected final Context mContext;
	private Bar bar;

	public IconLoader(final Context contextWeakReference, Bar bar) {
		mContext = contextWeakReference;
		this.bar = bar;
	}

	public IconLoader(final Context contextWeakReference) {
		mContext = contextWeakReference;
	}

	@Override
	protected Void doInBackground(IconLoadable... params) {
		for (IconLoadable loadble : params) {
			try {
				publishProgress(new IconLoadable.DataPair(loadble, loadble.getIcon(mContext,
						bar.getIconColorFilter(mContext), bar.getIconColorFilterDeactive(mContext))));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
