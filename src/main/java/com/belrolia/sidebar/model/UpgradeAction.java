/*
 * Sidebar action that leads the user to the upgrade flow. Every click or long click ends in
 * launchUpgrade, whether it comes through the action callbacks or through the view made by
 * createView. launchUpgrade sends a command to SidebarService and then opens either
 * BillingActivity or HelperActivity, depending on needsUnlock.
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
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.view.SidebarView;

public class UpgradeAction extends SidebarAction implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Set in createView and used by the View listeners, so those listeners depend on createView
     * having run.
     */
    private Context context;

    public UpgradeAction() {
        super(30);
    }

    private void launchUpgrade(Context context) {
        SidebarService.sendCommand(context, 5);
        if (!needsUnlock(context)) {
            Intent billingIntent = new Intent(context, BillingActivity.class);
            startSafely(context, billingIntent);
        } else {
            // open helper activity
            Intent intent = new Intent(context, HelperActivity.class);
            intent.putExtra("id_action_recent", actionId);
            // Needed to start an activity from a context that is not an Activity, such as the
            // service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter colorFilter,
            ColorFilter deaciveColorFilter) {
        Drawable ret = context.getResources().getDrawable(R.drawable.ic_upgrade);
        ret.setColorFilter(colorFilter);
        return ret;
    }

    private TextView textView;

    @Override
    public View createView(SidebarView parent, BarModel page,
            View convertView) {
        context = parent.getContext();

        // Only one view is built per action, and it is returned on every call; convertView is not
        // used.
        if (textView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            textView = (TextView) inflater.inflate(
                    R.layout.sidebar_item_l, null);
            textView.setOnClickListener(this);
            textView.setOnLongClickListener(this);
            // The theme's icon color is applied with SRC_IN, so the icon keeps its shape but takes
            // that single color.
            final int filter = page.getTheme(context, false).icColorFilter;
            Drawable d= context.getResources().getDrawable(R.drawable.ic_upgrade);
            d.setColorFilter(filter, PorterDuff.Mode.SRC_IN);
            textView.setCompoundDrawables(d, null, null, null);
            textView.setText(R.string.action_purchase_request);
        }

        return textView;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.upgrade);
    }

    @Override
    public boolean onLongClick(Context context) {
        launchUpgrade(context);
        return true;
    }

    @Override
    public void onClick(Context context) {
        launchUpgrade(context);
    }

    @Override
    public void onClick(View view) {
        // Uses the context stored by createView, not the context of the clicked view.
        launchUpgrade(context);
    }

    @Override
    public boolean onLongClick(View view) {
        launchUpgrade(context);
        return false;
    }

}
