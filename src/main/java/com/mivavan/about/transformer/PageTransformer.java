package com.mivavan.about.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a page out as it slides off the screen.
 */
public class PageTransformer implements ViewPager.PageTransformer {
	@Override
	public void transformPage(View page, float position) {
		page.setAlpha(Math.max(0f, 1 - Math.abs(position)));
	}
}
