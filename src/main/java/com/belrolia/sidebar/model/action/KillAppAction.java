/*
 * A sidebar action with a fixed label and an icon that is always tinted with the first filter. A
 * click asks SidebarHelper.killBackgroundApps for a result message and shows it as a short toast.
 * Unlike CallAction, its click does not call the superclass onClick.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.SidebarHelper;

public class KillAppAction extends SidebarAction {

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.action_kill_app);
	}

	@Override
	public void onClick(Context context) {
		String mes = SidebarHelper.killBackgroundApps(context);
		Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_killapp_white);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public KillAppAction() {
		super(27);
	}
}
