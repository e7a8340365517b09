/*
 * Supplies an analog clock face as a sidebar action and opens a clock app when it is tapped.
 * createView inflates and themes the AnalogClockView once, registers this object for clicks and
 * long clicks, and keeps the latest SidebarView context in a field for those handlers. Both click
 * paths close the sidebar first and then start the launch intent built by DigitalClockAction; only
 * a tap also starts the helper activity, and failures there are ignored.
 */
package com.belrolia.sidebar.model.action.builtin;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.view.AnalogClockView;
import com.belrolia.sidebar.view.SidebarView;

public class AnalogClockAction extends SidebarAction implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Refreshed on every createView call so the click handlers close the sidebar and launch with
     * the most recent sidebar context.
     */
    private Context context;

    private AnalogClockView clockView;

    public AnalogClockAction() {
        super(21);
    }

    @Override
    public View createView(SidebarView sidebarView, BarModel barModel, View convertView) {
        context = sidebarView.getContext();

        // The clock view is built only once per action; later calls return the same view and
        // ignore convertView, so the theme chosen here is not reapplied.
        if (clockView == null) {
            clockView = (AnalogClockView) LayoutInflater.from(sidebarView.getContext()).inflate(
                    R.layout.action_analog, null);

            boolean splitTheme = false;
            clockView.setThemeClock(barModel.getTheme(context, splitTheme));

            clockView.setOnClickListener(this);
            clockView.setOnLongClickListener(this);
        }
        return clockView;
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.analog_clock);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter iconFilter,
                                   ColorFilter actionFilter) {
        Drawable drawable = context.getResources()
                .getDrawable(R.drawable.action_time);
        // MULTIPLY tints the icon with the light blue color whatever filters are passed in.
        drawable.setColorFilter(context.getResources().getColor(
                R.color.holo_blue_light), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    @Override
    public void onClick(Context context) {
        startWithFallback(context, DigitalClockAction.buildLaunchIntent(context), null);
    }

    @Override
    public boolean onLongClick(Context context) {
        startWithFallback(context, DigitalClockAction.buildLaunchIntent(context), null);
        return true;
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    @Override
    public void onClick(View v) {
        closeSidebar(context);
        onClick(context);
        try {
            startHelperActivity(context);
        } catch (Throwable e) {
            // here OK
        }
    }

    @Override
    public boolean onLongClick(View v) {
        closeSidebar(context);

        onLongClick(context);
        // Returning true consumes the long press, so no click is delivered when the finger lifts.
        return true;
    }

}
