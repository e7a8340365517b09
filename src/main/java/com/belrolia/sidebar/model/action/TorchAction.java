/*
 * Sidebar action with action id 17. A tap closes the sidebar and starts the SearchLight activity.
 * It is offered from Gingerbread upward per getRange, and isSupported reports the camera flash
 * flag from SideBarApp.featureSupport. The icon is always tinted with cfOn, since no on/off state
 * is tracked here.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.action.ui.SearchLight;
import com.belrolia.sidebar.model.SidebarAction;

public class TorchAction extends SidebarAction {
    public TorchAction() {
        super(17);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_torch_white);
        icon.setColorFilter(cfOn);

        return icon;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.torch);
    }

    @Override
    public void onClick(Context context) {
        closeSidebar(context);
        // An explicit intent for SearchLight, launched through startSafely with no extra flags
        // added here.
        startSafely(context, new Intent(context, SearchLight.class));
    }

    @Override
    public boolean isSupported() {
        return SideBarApp.featureSupport.get(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public int[] getRange() {
        return new int[]{
                Build.VERSION_CODES.GINGERBREAD,
                Integer.MAX_VALUE
        };
    }
}
