/*
 * Builds blue-tinted drawables on a background task, asking each DrawableProvider for a drawable
 * with a holo blue multiply filter in both filter slots and publishing each result as soon as it
 * is built.
 */
package com.belrolia.sidebar.drawing;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.drawing.DrawableProvider.DrawableResult;

public class BlueTintDrawableTask extends DrawableTask {

	public BlueTintDrawableTask(Context appContext) {
		super(appContext);
	}

	public static ColorFilter createBlueFilter(Context context) {
		return new PorterDuffColorFilter(context.getResources().getColor(
				R.color.holo_blue_light), PorterDuff.Mode.MULTIPLY);
	}

	@Override
	protected Void createDrawables(DrawableProvider... args) {
		for (DrawableProvider provider : args) {
			try {
				// A fresh filter is built for each slot and each provider; a provider that throws
				// is logged and skipped, so the rest still publish.
				Drawable d = provider.createDrawable(context,
						createBlueFilter(context), createBlueFilter(context));
				DrawableResult result = new DrawableResult(provider, d);
				publishProgress(new DrawableResult[]{result});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
