/*
 * A pager adapter with one action per page, each cell stretched to the parent's width. No folder
 * is passed, so pages are always single-row.
 */
package com.belrolia.sidebar.model.action.adapter;

import android.content.Context;
import android.widget.LinearLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;

import java.util.ArrayList;

public class AdapterViewPagerActionMessage extends AdapterViewPagerAction {

	public AdapterViewPagerActionMessage(Context context, ArrayList<Action> listAction,
			Bar bar, int width_expland) {
		super(context, listAction, bar, width_expland,null);
	}
	
	@Override
	protected void caculatorNumberPage(){
		// Width no longer matters: each action gets its own page, so 4 actions give 4 pages.
		mItemPerPage = 1;
		mPageCount = mData.size();
	}

	@Override
	protected LinearLayout.LayoutParams getLayoutParam() {
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)mContext.getResources().getDimension(R.dimen.height_special_action));
	}

}
