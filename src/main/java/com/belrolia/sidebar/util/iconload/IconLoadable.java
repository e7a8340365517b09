/*
 * Declares an icon source that draws itself with active and inactive color filters, and pairs a
 * source with its loaded drawable for delivery.
 */
package com.belrolia.sidebar.util.iconload;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public interface IconLoadable {

	public Drawable getIcon(Context context, ColorFilter colorFilter, ColorFilter colorFilterDeactive);

	static class DataPair {
		public IconLoadable loadable;
		public Drawable bitmap;

		public DataPair(IconLoadable loadable, Drawable bitmap) {
			this.loadable = loadable;
			this.bitmap = bitmap;
		}
	}

}
