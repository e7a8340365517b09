/*
 * A sidebar action that starts a sync of everything. Its label is fixed and its icon is always
 * tinted with the first filter. A click calls SyncHelper.requestSyncAll, and a long press opens
 * the system sync settings. No state is read, so the icon never changes between on and off colors.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.util.SyncHelper;

public class SyncAction extends SidebarAction {

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.sync_now);
	}

	@Override
	public boolean onLongClick(Context context) {
		// Opens sync settings and consumes the long press.
		startAction(context, Settings.ACTION_SYNC_SETTINGS);
		return true;
	}

	@Override
	public void onClick(Context context) {
		try {
			// Any failure is printed and shown to the user as a long toast carrying the exception
			// message, so the sidebar keeps running.
			SyncHelper.requestSyncAll(context);
		} catch (Throwable e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_sync_white);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	public SyncAction() {
		super(12);
	}
}
