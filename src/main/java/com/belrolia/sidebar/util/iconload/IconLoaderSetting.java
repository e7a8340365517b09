/*
 * Icon loader that tints every icon with one filter built from a color resource, used for both
 * active and inactive states instead of the bar's filters. Icons are still published one at a
 * time, and a failure skips only that icon.
 */
package com.belrolia.sidebar.util.iconload;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.belrolia.sidebar.R;

public class IconLoaderSetting extends IconLoader {

	public IconLoaderSetting(Context contextWeakReference) {
		super(contextWeakReference);
	}

	@Override
	protected Void doInBackground(IconLoadable... params) {
		for (IconLoadable loadble : params) {
			try {
				publishProgress(new IconLoadable.DataPair(loadble, loadble.getIcon(mContext, getColorFilterSetting(mContext),
						getColorFilterSetting(mContext))));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds a new filter on each call; MULTIPLY scales each icon channel by the color, so white
	 * areas take the color.
	 */
	public static ColorFilter getColorFilterSetting(Context context) {
		return new PorterDuffColorFilter(context.getResources().getColor(R.color.holo_blue_light),
				PorterDuff.Mode.MULTIPLY);
	}
}
