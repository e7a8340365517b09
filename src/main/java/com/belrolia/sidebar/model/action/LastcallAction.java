/*
 * Sidebar button that redials the most recent call and is offered only on devices with telephony.
 * Each method reads the number afresh from CallUtil.getLastCall. As a result, the label, contact
 * id and call intent all follow the newest call-log entry at the moment they are called, not the
 * entry at construction.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.util.setting.CallUtil;

public class LastcallAction extends Action {

	public LastcallAction() {
		super(13);
	}

	protected long getContactId(Context context) {
		return CallUtil.getContactIdForNumber(context, CallUtil.getLastCall(context));
	}

	public String getContactInfo(Context context) {
		return CallUtil.getLastCall(context);
	}
	
	public Intent getLaunchIntent(Context context) {
		// ACTION_CALL places the call directly instead of opening the dialer. The number is
		// appended to "tel:" unencoded.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CallUtil.getLastCall(context)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public boolean isSupportFeature() {
		return SideBarApp.FEATUREMAP.get(PackageManager.FEATURE_TELEPHONY);
	}

	@Override
	public void execute(Context context) throws Exception {
		context.startActivity(getLaunchIntent(context));
		// The call activity is started before the superclass execute runs.
		super.execute(context);
	}
	
	@Override
	public Drawable getIcon(Context context, ColorFilter color_active, ColorFilter color_deactive) {
		Drawable res;
		res = context.getResources().getDrawable(R.drawable.action_call_white);
		res.setColorFilter(color_active);
		return res;
	}

	@Override
	public String getSettingLabel(Context context) {
		return context.getString(R.string.last_call) ;
	}
	
	@Override
	public String getLabel(Context context) {
		// The label is the contact name CallUtil resolves for the last number, recomputed on every
		// call.
		return CallUtil.getContactName(context, CallUtil.getLastCall(context));	
	}
}
