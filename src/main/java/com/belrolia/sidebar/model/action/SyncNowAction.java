/*
 * Sidebar button whose icon is always tinted with the active filter. A tap calls
 * SyncNowUtil.syncAll, and a long press opens the system sync settings instead.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.SyncNowUtil;

public class SyncNowAction extends Action {

    public SyncNowAction() {
        super(12);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.sync_now);
    }

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		Drawable res;
		res = context.getResources().getDrawable(R.drawable.action_sync_white);
        res.setColorFilter(color_active);
		
		return res;
	}

    @Override
    public void execute(Context context) {
        // Any failure is printed and also shown to the user as a long toast carrying the exception
        // message, so a tap never propagates the error.
        try {
            SyncNowUtil.syncAll(context);
        } catch(Throwable t) {
            t.printStackTrace();
            Toast.makeText(context, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean executeLongClick(Context context) {
        // Returns true to report the long press as consumed.
        startSettingActivity(context, Settings.ACTION_SYNC_SETTINGS);
        return true;
    }
}
