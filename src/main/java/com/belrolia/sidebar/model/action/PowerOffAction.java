/*
 * A sidebar action for powering off. Its icon is always tinted with the first filter, and it is
 * always reported as supported. A click closes the sidebar first and then opens
 * ConfirmationDialogActivity, so the shutdown itself happens only after the user confirms there.
 * The dialog learns which action to confirm from this action's actionId, passed under the
 * "extra_action_recent" extra.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.ui.ConfirmationDialogActivity;

public class PowerOffAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_power_off_white);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.power_off);
	}

	@Override
	public void onClick(Context context) {
		closeSidebar(context);
		final Intent intent = new Intent(context, ConfirmationDialogActivity.class);
		intent.putExtra("extra_action_recent", actionId);
		// NEW_TASK lets the dialog start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	public PowerOffAction() {
		super(16);
	}
}
