/*
 * Shows one message or event per page. The slot-per-page count is forced to 1 and the page count
 * equals the number of actions, so the bar width plays no part in paging. Each slot spans the full
 * page width.
 */
package com.belrolia.sidebar.model.action.adpter;

import android.content.Context;
import android.widget.LinearLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;

import java.util.ArrayList;

public class AdapterViewPagerActionMessage extends AdapterViewPagerAction {

    public AdapterViewPagerActionMessage(Context context, ArrayList<Action> listAction,
            Bar bar, int width_expland) {
        super(context, listAction, bar, width_expland);
    }

    @Override
    protected void caculatorNumberPage() {
        // The super constructor runs this override, so the page count is correct from construction
        // on.
        mItemPerPage = 1;
        mPageCount = mData.size();
    }

    @Override
    protected LinearLayout.LayoutParams getLayoutParam() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) mContext.getResources().getDimension(R.dimen.height_special_action));
    }
}
