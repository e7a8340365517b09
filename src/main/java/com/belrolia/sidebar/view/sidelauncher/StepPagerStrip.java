package com.belrolia.sidebar.view.sidelauncher;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The drawer's page dots: one dot per page, the current one drawn solid.
 */
public class StepPagerStrip extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int pageCount;
	private int currentPage;

	public StepPagerStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageCount(int count) {
		pageCount = count;
		invalidate();
	}

	public void setCurrentPage(int page) {
		currentPage = page;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each dot is half the strip high, one dot apart, the row centred.
		final float radius = getHeight() / 4f;
		final float step = radius * 4;
		float x = (getWidth() - step * (pageCount - 1)) / 2;
		for (int i = 0; i < pageCount; i++, x += step) {
			paint.setColor(i == currentPage ? 0xFFFFFFFF : 0x66FFFFFF);
			canvas.drawCircle(x, getHeight() / 2f, radius, paint);
		}
	}
}
