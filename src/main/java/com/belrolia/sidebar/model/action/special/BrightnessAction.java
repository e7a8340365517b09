/*
 * Puts a brightness slider and an optional auto-brightness checkbox in the sidebar. The slider's
 * progress maps to backlight levels 10–255 by adding MINIMUM_BACKLIGHT. Each change writes the
 * system settings and swaps in a 1x1 overlay window carrying screenBrightness, so the new level
 * shows at once. The action registers for bar lifecycle events, and on closing it detaches its
 * listeners and removes the overlay. A tap opens BrightnessSettingActivity and a long press opens
 * the system display settings.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.SideBarApp;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.action.OnBarLifecycle;
import com.belrolia.sidebar.model.action.ui.BrightnessSettingActivity;
import com.belrolia.sidebar.util.DisplayUtil;
import com.belrolia.sidebar.view.SidebarView;

public class BrightnessAction extends Action implements CompoundButton.OnCheckedChangeListener,
        SeekBar.OnSeekBarChangeListener, OnBarLifecycle {

    /**
     * Set by getCustomView, and the listeners do nothing while it is null.
     */
    private Context mContext;
    private CheckBox mCheckBox;
    private TextView mValueView;
    private SeekBar mSeekBar;
    private View mView;

    public BrightnessAction() {
        super(8);
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.brightness);
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active,
            ColorFilter color_deactive) {
        Drawable res = context.getResources().getDrawable(R.drawable.action_brightness_high_white);
        res.setColorFilter(color_active);
        return res;
    }

    @Override
    public boolean useCustomView() {
        return true;
    }

    @Override
    public View getCustomView(SidebarView parentView, Bar bar, View convertView) {
        // listener
        parentView.addOnBarLifeCycle(this);
        // The bar's theme is read here but its result is not kept.
        mContext = parentView.getContext();
        //
        // create view
        //
        bar.getBarTheme(mContext, false);
        // The views are inflated and looked up once, and every call after that only refreshes
        // their values and listeners.
        if (mView == null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.item_brightness, null);

            mSeekBar = (SeekBar) mView.findViewById(R.id.control_brightness);
            mValueView = (TextView) mView.findViewById(R.id.percent_brightness);
            mCheckBox = (CheckBox) mView.findViewById(R.id.auto_brightness);
        }
        if (!SideBarApp.FEATUREMAP.get("com.mivavan.onetap.AUTO_BRIGHTNESS")) {
            mView.findViewById(R.id.auto_brightness).setVisibility(View.GONE);
        } else {
            // Auto brightness;
            mCheckBox.setChecked(DisplayUtil.isAutoBrightness(mContext));
            mCheckBox.setOnCheckedChangeListener(this);

        }

        //
        // Refresh render view
        //
        mValueView.setTextColor(bar.getTextColorSetting(mContext));
        mCheckBox.setTextColor(bar.getTextColorSetting(mContext));

        // The slider spans 0–245, which maps to levels 10–255. For example, a current level of 128
        // restores as progress 118.
        mSeekBar.setMax(MAXIMUM_BACKLIGHT - MINIMUM_BACKLIGHT);
        mSeekBar.setProgress(DisplayUtil.getValueBrightness(mContext) - MINIMUM_BACKLIGHT);
        mValueView.setText(mContext.getString(R.string.percent_brightness,
                DisplayUtil.getBrightnessPercent(mContext)));
        // The listener is attached after setProgress, so restoring the current level skips
        // onProgressChanged unless a listener from an earlier call is still set.
        mSeekBar.setOnSeekBarChangeListener(this);

        return mView;
    }

    @Override
    public void execute(Context context) {

        Intent intent = new Intent(context, BrightnessSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean executeLongClick(Context context) {
        startSettingActivity(context, Settings.ACTION_DISPLAY_SETTINGS);
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mContext != null) {
            if (seekBar.equals(mSeekBar)) {
                // Percent = (progress + 10) / 255 * 100, truncated. For example, progress 118
                // gives 128 / 255 ≈ 0.502, shown as 50.
                int per = (int) (((float) (progress + MINIMUM_BACKLIGHT) / (float) MAXIMUM_BACKLIGHT) * 100);
                mValueView.setText(mContext.getString(R.string.percent_brightness,
                        per));
                // Unchecking runs first. With the listener attached, that fires onCheckedChanged,
                // and only then is the auto mode read for setBrightness.
                changestateCheck();
                setBrightness(mContext, progress + MINIMUM_BACKLIGHT, DisplayUtil
                        .isAutoBrightness(mContext));
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mContext != null) {
            // This toggles the system mode and does not apply isChecked, so it depends on the box
            // and the setting already being in step.
            DisplayUtil.toggleAutoBrightness(mContext);
        }
    }

    // ==============================================================================================
    // ===============================SET BRIGHTNESS LEVEL===========================================
    // ==============================================================================================

    private static final int MINIMUM_BACKLIGHT = 10;
    private static final int MAXIMUM_BACKLIGHT = 255;
    private WindowManager mWM;
    private LayoutInflater mInflater;
    private View view;

    public void setBrightness(Context context, int level, boolean mode) {
        // Only the low end is clamped here, and the slider's maximum keeps levels at 255 or below.
        if (level < MINIMUM_BACKLIGHT) {
            level = MINIMUM_BACKLIGHT;
        }

        // Both services are fetched once and kept, and the WindowManager comes from the
        // application context.
        if (mWM == null || mInflater == null) {
            mWM = (WindowManager) context.getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        try {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    mode ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
                            : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The manual level is stored only when automatic mode is off.
        if (!mode) {
            try {
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS,
                        level);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // A tiny overlay window applies the new brightness immediately
        try {
            // The previous overlay is removed only after the new one is added, so the brightness
            // override is not dropped in between.
            View hidden;
            hidden = view;
            view = mInflater.inflate(R.layout.item_action, null);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(1, 1,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            // For example, level 128 gives a window brightness of 128 / 255 ≈ 0.502.
            params.screenBrightness = (float) level / 255;
            mWM.addView(view, params);

            if (hidden != null) {
                mWM.removeView(hidden);
            }
        } catch (Throwable e) {
            // If adding the overlay fails, the failure is only logged, and the settings written
            // above stay in place.
            e.printStackTrace();
        }

    }

    /**
     * This only ever unchecks the box and never checks it.
     */
    public void changestateCheck() {
        if (mCheckBox != null) {
            if (mCheckBox.isChecked()) {
                mCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onOpening() {

    }

    @Override
    public void onClosing() {
        // This assumes getCustomView has run, since the checkbox and slider are created there.
        mCheckBox.setOnCheckedChangeListener(null);
        mSeekBar.setOnSeekBarChangeListener(null);
        // Removing the overlay ends its window brightness override and leaves the stored system
        // setting in effect.
        if (view != null && mWM != null) {
            try {
                mWM.removeView(view);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            view = null;
        }
    }
}
