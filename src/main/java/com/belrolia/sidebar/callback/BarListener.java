package com.belrolia.sidebar.callback;

import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.builtin.WidgetAction;

import java.util.ArrayList;

/**
 * Only onBarsLoaded must be implemented. onWidgetItem does nothing unless it is overridden.
 */
public abstract class BarListener {
    public abstract void onBarsLoaded(ArrayList<SidebarAction> bars);
    public void onWidgetItem(WidgetAction item){

    };
}
