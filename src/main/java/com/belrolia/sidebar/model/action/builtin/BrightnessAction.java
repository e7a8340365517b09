/*
 * Provides an inline brightness panel with a slider and an automatic-brightness check box, plus
 * shortcuts to a brightness screen and display settings. createView inflates the panel once and
 * refreshes its values and listeners each time. Slider moves write the system brightness settings
 * through setBrightness and also add a 1x1 overlay window whose screenBrightness takes effect at
 * once. onDone detaches the listeners and removes the overlay; it needs createView to have run
 * first, because it uses the slider and check box without null checks.
 */
package com.belrolia.sidebar.model.action.builtin;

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
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.action.ActionCallback;
import com.belrolia.sidebar.model.action.ui.BrightnessSettingActivity;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.util.DisplaySettings;
import com.belrolia.sidebar.view.SidebarView;

public class BrightnessAction extends SidebarAction implements
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, ActionCallback {

    private SeekBar slider;
    private Context context;
    private TextView percentText;
    private CheckBox autoCheckBox;
    private View view;
    /**
     * Created lazily by setBrightness and reused; the overlay field holds the window most recently
     * added through it.
     */
    private WindowManager windowManager;
    private View overlay;
    private LayoutInflater inflater;

    public BrightnessAction() {
        super(8);
    }

    @Override
    public View createView(SidebarView sidebarView, BarModel barModel, View convertView) {
        sidebarView.addActionItem(this);
        context = sidebarView.getContext();
        boolean splitTheme = false;
        barModel.getTheme(context, splitTheme);

        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_brightness, null);
            slider = (SeekBar) view
                    .findViewById(R.id.control_brightness);
            percentText = (TextView) view
                    .findViewById(R.id.percent_brightness);
            autoCheckBox = (CheckBox) view.findViewById(R.id.auto_brightness);
        }

        // Without the feature flag the check box is hidden and gets no listener. With it, the
        // stored state is applied before the listener is attached, so after onDone has cleared the
        // listener, restoring the box does not toggle the setting.
        if (!SideBarApp.featureSupport.get("com.mivavan.onetap.AUTO_BRIGHTNESS")) {
            view.findViewById(R.id.auto_brightness).setVisibility(View.GONE);
        } else {
            autoCheckBox.setChecked(DisplaySettings
                    .isAutoBrightness(context));
            autoCheckBox.setOnCheckedChangeListener(this);
        }

        percentText.setTextColor(barModel.getLabelColor(context));
        autoCheckBox.setTextColor(barModel.getLabelColor(context));
        // The slider covers brightness 10 to 255 as progress 0 to 245, so a stored brightness of
        // 138 shows as progress 128.
        slider.setMax(245);// 255 - 10
        slider.setProgress(DisplaySettings
                .getScreenBrightness(context) - 10);
        percentText.setText(context.getString(R.string.percent_brightness,
                DisplaySettings.getScreenBrightnessPercent(context)));

        // Attached after setProgress so that, with no listener left from an earlier call,
        // restoring the position writes nothing.
        slider.setOnSeekBarChangeListener(this);
        return view;
    }

    public void setBrightness(Context context, int aBrightnessValue, boolean isAutoBrightness) {
        // Values below 10 are raised to 10, matching the slider's lowest point.
        if (aBrightnessValue < 10) {
            aBrightnessValue = 10;
        }

        if (windowManager == null || inflater == null) {
            Context appContext = context.getApplicationContext();
            windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        try {
            // Mode 1 is automatic and 0 is manual. Failures, such as missing permission to write
            // system settings, are logged and the remaining steps still run.
            android.provider.Settings.System.putInt(
                    context.getContentResolver(), "screen_brightness_mode", isAutoBrightness ? 1 : 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The stored brightness level is written only in manual mode; in automatic mode only the
        // overlay changes what the screen shows.
        if (!isAutoBrightness) {
            try {
                android.provider.Settings.System.putInt(
                        context.getContentResolver(), "screen_brightness", aBrightnessValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // a tiny overlay window applies the new brightness immediately
        try {
            // The new overlay is added before the old one is removed, so a brightness override
            // stays on screen throughout the swap.
            View old = overlay;
            overlay = inflater.inflate(R.layout.item_action, null);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(1, 1,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // Window brightness runs from 0 to 1, so 128 maps to about 0.5 and 255 to 1.0.
            lp.screenBrightness = aBrightnessValue / 255.0f;
            windowManager.addView(overlay, lp);
            if (old != null) {
                windowManager.removeView(old);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDone() {
        autoCheckBox.setOnCheckedChangeListener(null);
        slider.setOnSeekBarChangeListener(null);
        if (overlay != null && windowManager != null) {
            try {
                windowManager.removeView(overlay);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            overlay = null;
        }
    }

    @Override
    public String getLabel(Context context) {
        return context.getString(R.string.brightness);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter iconFilter,
                                   ColorFilter actionFilter) {

        Drawable drawable = context
                .getResources()
                .getDrawable(
                        R.drawable.action_brightness_high_white);
        drawable.setColorFilter(iconFilter);
        return drawable;
    }

    @Override
    public void onClick(Context context) {
        // If unlocking is needed, HelperActivity is launched with this action's id in the
        // id_action_recent extra; otherwise the brightness screen opens directly. NEW_TASK is
        // required because the context is not necessarily an activity.
        if (!needsUnlock(context)) {
            Intent intent = new Intent(context, BrightnessSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HelperActivity.class);
            intent.putExtra("id_action_recent", actionId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(Context context) {
        startAction(context, android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        return true;
    }

    @Override
    public boolean isExclusive() {
        return true;
    }

    public void uncheckAutoBrightness() {
        if (autoCheckBox != null) {
            if (autoCheckBox.isChecked()) {
                autoCheckBox.setChecked(false);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        // Each check change flips the stored automatic mode once, whichever direction the box
        // moved.
        if (context != null) {
            DisplaySettings
                    .toggleAutoBrightness(context);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (context != null) {
            if (seekBar.equals(slider)) {
                // The percent is computed from the real brightness: progress 0 gives 10 / 255 = 3
                // percent and progress 245 gives 100 percent.
                int percent = (int) (((progress + 10) / 255.0f) * 100);
                percentText.setText(context.getString(
                        R.string.percent_brightness, percent));
                // When the box was checked, unchecking it fires onCheckedChanged, which toggles
                // automatic mode before isAutoBrightness is read on the next line, so dragging the
                // slider switches to manual.
                uncheckAutoBrightness();
                setBrightness(context, 10 + progress, DisplaySettings.isAutoBrightness(context));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
