/*
 * Places one Action on a paged drawer grid. The constructor picks the action's footprint in grid
 * cells, setPage and setPosition fix its page and top-left cell, and getRect reports the cells it
 * covers. flatten and create turn page, position and action into a '#'-separated string and back.
 * Width and height are never written to that string; they are recomputed from the action each time
 * a wrapper is built.
 */
package com.belrolia.sidebar.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.graphics.Rect;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.action.special.AppWidgetAction;

public class DrawerActionWrapper {
	
	private final Action mAction;
	
	private int mPage;
	private int mLeft;
	private int mTop;
	/**
	 * Footprint in grid cells, set only by the constructor.
	 */
	private int mWidth;
	private int mHeight;

	private static final char SEPERATE = '#';
	
	public DrawerActionWrapper(Context context, Action action) {
		super();
		mAction = action;
		// Actions without a custom view take one cell. Custom-view actions are sized by id, and
		// two of those ids take their size from the drawer's column-count resource.
		if(mAction.useCustomView()) {
			final int aid = mAction.getId();
			if (aid == 28 || aid == 26 || aid == 8) {
				mWidth = 4;
				mHeight = 1;
			} else if (aid == 21) {
				// Square of side column count minus 2, so 6 columns gives a 4x4 footprint.
				mHeight = mWidth = context.getResources().getInteger(R.integer.drawer_num_of_col) - 2;
			} else if (aid == 20) {
				mWidth = 2;
				mHeight = 1;
			} else if (aid == 99999) {
				mHeight = mWidth = 1;
			} else if (action.getId() == 22) {
				AppWidgetAction widget = (AppWidgetAction) action;
				AppWidgetManager manager = AppWidgetManager.getInstance(context);
				AppWidgetProviderInfo info = manager.getAppWidgetInfo(widget.getWidgetId());
				// Throws when the provider info is missing; create catches this and returns null.
				if (info == null) {
					throw new IllegalArgumentException("Cannot retrieve widget info");
				}
				
				int cellWidth = 70;
				int iconMargin = 15;
				float wcnt = 0, hcnt = 0;
				
				float mDensity = context.getResources().getDimension(R.dimen.size_1dp);
				// Pixels are turned into dp by dividing by the pixel size of size_1dp, then a
				// margin of 15 on each side is added before dividing by 70. For example, 250 px at
				// 2.5 px per dp gives (100 + 30) / 70 = 1.86, which truncates to 1.
				wcnt = (info.minWidth / mDensity + iconMargin * 2) / cellWidth;
				hcnt = (info.minHeight / mDensity + iconMargin * 2) / cellWidth;
				mWidth = (int) wcnt;
				mHeight = (int) hcnt;
				// Clamp so that a widget with a tiny minimum size still takes one cell.
				mWidth = mWidth > 0 ? mWidth : 1;
				mHeight = mHeight > 0 ? mHeight : 1;
			} else if (aid == 37) {
				mWidth = context.getResources().getInteger(R.integer.drawer_num_of_col);
				mHeight = 1;
			}
		} else {
			mWidth = mHeight = 1;
		}
	}
	
	public void setPage(int page) {
		mPage = page;
	}
	
	public void setPosition(int left, int top) {
		mLeft = left;
		mTop = top;
	}
	
	public Action getAction() {
		return mAction;
	}
	
	public int getPage() {
		return mPage;
	}
	
	public Rect getRect() {
		// Right and bottom are exclusive, so left 1, top 2 with a 2x1 footprint gives Rect(1, 2,
		// 3, 3).
		return new Rect(mLeft,mTop,mLeft + mWidth,mTop + mHeight);
	}
	
	public String flatten() {
		StringBuilder builder = new StringBuilder();
		// Format is page#left#top#actionText, for example "2#1#3#xyz".
		builder.append(mPage).append(SEPERATE)
		.append(mLeft).append(SEPERATE)
		.append(mTop).append(SEPERATE)
		.append(mAction.flatten());
		
		return builder.toString();
	}
	
	public static DrawerActionWrapper create(Context context, int actionId, String str) {
		DrawerActionWrapper result = null;
		int tmp = -1;
		
		tmp = str.indexOf(SEPERATE);
		if (tmp == -1) {
			throw new RuntimeException("Invalid data");
		}
		
		// A non-numeric field makes parseInt throw NumberFormatException, which is not caught
		// here.
		int page = Integer.parseInt(str.substring(0, tmp));
		str = str.substring(tmp + 1);
		
		tmp = str.indexOf(SEPERATE);
		if (tmp == -1) {
			throw new RuntimeException("Invalid data");
		}
		
		int left = Integer.parseInt(str.substring(0, tmp));
		str = str.substring(tmp + 1);
		
		tmp = str.indexOf(SEPERATE);
		if (tmp == -1) {
			throw new RuntimeException("Invalid data");
		}
		
		int top = Integer.parseInt(str.substring(0, tmp));
		str = str.substring(tmp + 1);
		
		// Everything after the third '#' goes to the factory whole, so the action's own text may
		// contain '#'.
		Action action = ActionFactory.create(actionId, str);
		
		try {
			result = new DrawerActionWrapper(context, action);
			result.setPage(page);
			result.setPosition(left, top);
		} catch (IllegalArgumentException e) {
			// widget info unavailable: no wrapper
			result = null;
		}
		
		return result;
	}
}
