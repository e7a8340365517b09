package com.belrolia.sidebar.callback;

import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.builtin.AppWidgetItem;

import java.util.ArrayList;

/**
 * Only onBarsLoaded must be implemented. onItemSelected does nothing unless it is overridden.
 */
public abstract class BarListener {
    public abstract void onBarsLoaded(ArrayList<SidebarAction> bars);
    public void onItemSelected(AppWidgetItem item){

    };
}
