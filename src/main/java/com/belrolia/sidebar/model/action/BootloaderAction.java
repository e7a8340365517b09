/*
 * Sidebar action with action id 32. A tap closes the sidebar and opens ConfirmationDialogActivity,
 * passing the action's own id; the action itself only starts that screen. Its icon is always
 * tinted with cfOn.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.ui.ConfirmationDialogActivity;

public class BootloaderAction extends SidebarAction {
    public BootloaderAction() {
        super(32);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        Drawable icon = context.getResources().getDrawable(R.drawable.action_boot_loader_white);
        icon.setColorFilter(cfOn);

        return icon;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.bootloader);
    }

    @Override
    public void onClick(Context context) {
        closeSidebar(context);

        final Intent intent = new Intent(context, ConfirmationDialogActivity.class);

        // The extra key here is "extra_action_recent", not the "id_action_recent" key that other
        // actions give HelperActivity.
        intent.putExtra("extra_action_recent", actionId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
