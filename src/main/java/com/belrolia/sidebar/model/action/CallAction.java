/*
 * A sidebar action that redials the most recent call. Its icon is always tinted with the first
 * color filter. Its label is the contact name that ContactsHelper finds for the last call number.
 * A click starts an ACTION_CALL intent for that number and then hands over to the superclass click
 * handling. The action is offered only where the app's feature table reports telephony support.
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
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.network.ContactsHelper;

public class CallAction extends SidebarAction {
	@Override
	public Drawable createDrawable(Context context, ColorFilter colorFilter, ColorFilter colorFilter2) {
		Drawable drawable = context.getResources().getDrawable(R.drawable.action_call_white);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.last_call);
	}

	@Override
	public String getLabel(Context context) {
		final String lastCallNumber = ContactsHelper.getLastCallNumber(context);
		return ContactsHelper.getContactNameByNumber(context, lastCallNumber);
	}

	@Override
	public void onClick(Context context) {
		context.startActivity(createCallIntent(context));
		// The superclass onClick runs only after startActivity returns, so if starting the call
		// throws, it is skipped.
		super.onClick(context);
	}

	@Override
	public boolean isSupported() {
		return SideBarApp.featureSupport.get(PackageManager.FEATURE_TELEPHONY);
	}

	public Intent createCallIntent(Context context) {
		// The number is looked up again at click time rather than taken from the label, so the
		// call goes to whichever number is last at that moment.
		final Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ContactsHelper.getLastCallNumber(context)));
		// NEW_TASK is added because the caller's context is not assumed to be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	public CallAction() {
		super(13);
	}
}
