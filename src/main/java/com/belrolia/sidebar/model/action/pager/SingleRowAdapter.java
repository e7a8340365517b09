/*
 * Shows one action per page with each slot stretched to the page width; no settings are passed, so
 * multiRow is always false.
 */
package com.belrolia.sidebar.model.action.pager;

import android.content.Context;
import android.widget.LinearLayout;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;

import java.util.ArrayList;

public class SingleRowAdapter extends ActionPagerAdapter {

    public SingleRowAdapter(Context context, ArrayList<SidebarAction> items,
            BarModel bar, int containerWidth) {
        super(context, items, bar, containerWidth, null);
    }

    @Override
    protected void computePages() {
        // columns is never assigned here and stays 0; only the two-row paths read it, and those
        // are switched off.
        itemsPerPage = 1;
        pageCount = items.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected LinearLayout.LayoutParams createItemParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)context.getResources().getDimension(R.dimen.height_special_action));
    }
}
