/*
 * Creates drawables on a background task: doInBackground passes its providers to createDrawables,
 * which builds one drawable per provider with the BarModel's icon and text filters and publishes
 * each result.
 */
package com.belrolia.sidebar.drawing;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.util.ParallelAsyncTask;
import com.belrolia.sidebar.drawing.DrawableProvider.DrawableResult;

public class DrawableTask extends ParallelAsyncTask {
	protected final Context context;
	private BarModel settings;

	public DrawableTask(Context appContext) {
		context = appContext;
	}

	public DrawableTask(Context appContext, BarModel settings) {
		context = appContext;
		this.settings = settings;
	}

	protected Void createDrawables(DrawableProvider... args) {
		for (DrawableProvider provider : args) {
			try {
				Drawable d = provider.createDrawable(context,
						settings.getIconFilter(context),
						settings.getTextFilter(context));
				DrawableResult result = new DrawableResult(provider, d);
				publishProgress(new DrawableResult[]{result});
			} catch (Throwable e) {
				// A provider that throws is logged and skipped; later providers still run.
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The cast needs the params array's runtime type to be DrawableProvider[]; an Object[]
		// holding providers would throw ClassCastException.
		return createDrawables((DrawableProvider[]) params);
	}

}
