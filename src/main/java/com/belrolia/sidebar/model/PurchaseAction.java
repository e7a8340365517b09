/*
 * Action with id 30 that sends the user to the billing screen; its icon and label come from the
 * upgrade resources. Its sidebar row is one TextView, inflated lazily. execute, executeLongClick
 * and the row's click and long-click listeners all go through startBillingActivity. That method
 * sends sidebar update command 5 to SidebarService, then opens BillingActivity.
 */
package com.belrolia.sidebar.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.ui.BillingActivity;
import com.belrolia.sidebar.view.SidebarView;

public class PurchaseAction extends Action implements View.OnClickListener,View.OnLongClickListener  {
	private TextView mView;
	/**
	 * Context of the last parent view given to getCustomView. The row's listeners read it, and it
	 * is set before those listeners are attached.
	 */
	private Context mContext;

	public PurchaseAction() {
		super(30);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.upgrade);
	}

	@Override
	public Drawable getIcon(Context context, ColorFilter color_active,
			ColorFilter color_deactive) {
		Drawable res = context.getResources().getDrawable(R.drawable.ic_upgrade);
		// Only the active filter is applied; color_deactive is not used.
		res.setColorFilter(color_active);
		return res;
	}

	@Override
	public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
		mContext = parentView.getContext();
		// The row is inflated once per instance and then reused. convertView is ignored, and later
		// calls only refresh mContext.
		if (mView == null) {
			mView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.sidebar_item_l, null);
			mView.setOnClickListener(this);
			mView.setOnLongClickListener(this);
			
			Drawable icon = mContext.getResources().getDrawable(R.drawable.ic_upgrade);
			// SRC_IN tints the icon's opaque pixels with the bar theme's icon color.
			icon.setColorFilter(bar.getBarTheme(mContext, false).icColorFilter, PorterDuff.Mode.SRC_IN);
			mView.setCompoundDrawables(icon, null, null, null);
			mView.setText(R.string.action_purchase_request);
		}
		return mView;
	}

	@Override
	public void execute(Context context) throws Exception {
		startBillingActivity(context);
	}

	@Override
	public boolean executeLongClick(Context context) throws Exception {
		startBillingActivity(context);
		return true;
	}

	@Override
	public void onClick(View v) {
		startBillingActivity(mContext);
	}

	@Override
	public boolean onLongClick(View v) {
		startBillingActivity(mContext);
		// Returning false reports the long press as not consumed, unlike executeLongClick, which
		// returns true.
		return false;
	}
	
	private void startBillingActivity(Context context) {
		// The update command is sent before the activity is started.
		SidebarService.sendUpdateSidebarCmd(context, 5);
    	Intent intent = new Intent(context, BillingActivity.class);
		
		startSettingActivity(context, intent);
	}

}
