/*
 * Contact-bound action for the last call. Its label, contact info and call intent are each rebuilt
 * from CallUtil.getLastCall on every call, so they track the newest call-log entry.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.util.setting.CallUtil;

public class RecallAction extends ContactAction {

	@Override
	public String getSettingLabel(Context context) {
		return context.getString(R.string.recall) ;
	}
	
	public String flatten() {
		// Returns a fixed string regardless of the action's state.
		return ":unnecessary";
	}
	
	public Intent getLaunchIntent(Context context) {
		// ACTION_CALL dials without confirmation, and NEW_TASK lets the call start from a
		// non-Activity context.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + CallUtil.getLastCall(context)));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private long getContactId(Context context) {
		return CallUtil.getContactIdForNumber(context, CallUtil.getLastCall(context));
	}

	public String getContactInfo(Context context) {
		return CallUtil.getLastCall(context);
	}
	
	@Override
	public String getLabel(Context context) {
		return CallUtil.getContactName(context, CallUtil.getLastCall(context));	
	}
}
