/*
 * Defines the callback that builds one drawable from two color filters, and the pairing of
 * provider and drawable that drawing tasks publish as progress.
 */
package com.belrolia.sidebar.drawing;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public interface DrawableProvider {
	Drawable createDrawable(Context context, ColorFilter filter1,
			ColorFilter filter2);

	public class DrawableResult {
		public DrawableProvider provider;
		public Drawable drawable;

		public DrawableResult(DrawableProvider provider, Drawable drawable) {
			this.provider = provider;
			this.drawable = drawable;
		}
	}
}
