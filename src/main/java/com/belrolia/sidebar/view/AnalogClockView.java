/*
 * Draws a clock face from three theme drawables and keeps it current. setThemeClock loads them and
 * asks for a new layout and draw. While the view is attached, a receiver for the minute tick and
 * for time or zone changes only invalidates it. onDraw then works out the centre, one shared scale
 * and the hand angles, and passes each part to drawPart. Until a dial is set, the view measures to
 * its padding and draws nothing.
 */
package com.belrolia.sidebar.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belrolia.sidebar.model.ThemeConfig;

import java.util.Calendar;

/**
 * Analog clock drawn from the theme's dial and hand drawables, showing the current time. The hands
 * are drawn upright and rotated about the centre; the time is read again on every draw.
 */
public class AnalogClockView extends View {
    private Drawable dial;
    private Drawable hourHand;
    private Drawable minuteHand;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            invalidate();
        }
    };

    public AnalogClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThemeClock(ThemeConfig theme) {
        // The three theme fields are used as drawable resource ids; requestLayout is needed
        // because onMeasure takes its size from the dial.
        dial = getResources().getDrawable(theme.clockDial);
        hourHand = getResources().getDrawable(theme.clockHandHour);
        minuteHand = getResources().getDrawable(theme.clockHandMinute);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that was never registered throws, and the catch absorbs that.
        try {
            getContext().unregisterReceiver(timeReceiver);
        } catch (Throwable t) {
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wants the dial's own size; the parent's limits win.
        int size = dial == null ? 0 : Math.max(dial.getIntrinsicWidth(), dial.getIntrinsicHeight());
        // Example: a 200×180 dial uses 200 for both sides, so with 10 px padding on each side it
        // asks for 220×220; an AT_MOST 150 spec gives 150.
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int available = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (dial == null || available <= 0) return;

        int cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // Every part is scaled by the factor that fits the dial, so the hands keep their
        // proportions to it. Drawables without an intrinsic size fill the available square.
        int dialSize = Math.max(dial.getIntrinsicWidth(), dial.getIntrinsicHeight());
        // Capped at 1, so the dial is shrunk to fit but never enlarged: 150 px available for a 200
        // px dial gives 0.75, and 300 px gives 1.
        float scale = dialSize > 0 ? Math.min(1f, (float) available / dialSize) : 1f;

        Calendar now = Calendar.getInstance();
        float minutes = now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f;
        // Calendar.HOUR runs 0–11. At 3:45:30, minutes is 45.5 and hours is 3.758, so the hour
        // hand turns 112.75° and the minute hand 273°.
        float hours = now.get(Calendar.HOUR) + minutes / 60f;

        drawPart(canvas, dial, 0f, cx, cy, scale, available);
        drawPart(canvas, hourHand, hours * 30f, cx, cy, scale, available);
        drawPart(canvas, minuteHand, minutes * 6f, cx, cy, scale, available);
    }

    private void drawPart(Canvas canvas, Drawable part, float degrees, int cx, int cy, float scale, int available) {
        if (part == null) return;
        int w = part.getIntrinsicWidth() > 0 ? (int) (part.getIntrinsicWidth() * scale) : available;
        int h = part.getIntrinsicHeight() > 0 ? (int) (part.getIntrinsicHeight() * scale) : available;
        canvas.save();
        canvas.rotate(degrees, cx, cy);
        // The bounds are centred on the pivot, so each hand turns about its own middle; an odd
        // width loses a pixel to the integer halving.
        part.setBounds(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        part.draw(canvas);
        canvas.restore();
    }
}
