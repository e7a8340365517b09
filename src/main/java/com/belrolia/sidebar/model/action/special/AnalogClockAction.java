/*
 * Shows an analog clock in the sidebar, and a tap or long press on it closes the sidebar and opens
 * the alarm screen that DigitalClockAction.getAlarmSystem picks. The clock view is inflated once
 * and reused, while mContext is reset on each getCustomView call so the click handlers use the
 * current sidebar's context.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.view.AnalogClockView;
import com.belrolia.sidebar.view.SidebarView;

public class AnalogClockAction extends Action implements View.OnClickListener, View.OnLongClickListener {
    private AnalogClockView mView;
    private Context mContext;

    public AnalogClockAction() {
        super(21);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.analog_clock);
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active,
            ColorFilter color_deactive) {
        // The icon is always tinted with the fixed holo blue colour in MULTIPLY mode, and the
        // active and inactive filters passed in are not used.
        Drawable drawable = context.getResources().getDrawable(R.drawable.action_time);
        drawable.setColorFilter(
                context.getResources().getColor(R.color.holo_blue_light),
                PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    @Override
    public boolean useCustomView() {
        return true;
    }

    @Override
    public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
        mContext = parentView.getContext();
        // The view is built and themed only on the first call. A later call with a different bar
        // reuses it with the first bar's theme and the same listeners.
        if (mView == null) {
            mView = (AnalogClockView) LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.action_analog, null);
            mView.setThemeClock(bar.getBarTheme(mContext, false));
            mView.setOnClickListener(this);
            mView.setOnLongClickListener(this);
        }

        return mView;
    }

    @Override
    public void execute(Context context) {
        // A tap and a long press lead to the same alarm screen, with no extra argument.
        startSettingActivity(context, DigitalClockAction.getAlarmSystem(context), null);
    }

    @Override
    public boolean executeLongClick(Context context) {
        startSettingActivity(context, DigitalClockAction.getAlarmSystem(context), null);
        return true;
    }

    @Override
    public void onClick(View v) {
        // This relies on getCustomView having set mContext first, because the listeners exist only
        // after that call.
        closeSidebar(mContext);
        execute(mContext);
    }

    @Override
    public boolean onLongClick(View v) {
        closeSidebar(mContext);
        executeLongClick(mContext);
        // Returning true consumes the long press, so the view does not deliver a click when the
        // finger lifts.
        return true;
    }

}
