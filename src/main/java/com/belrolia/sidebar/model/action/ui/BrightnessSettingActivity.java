/*
 * Shows a screen for setting system screen brightness and automatic mode. When started with the
 * TOGGLE_SETTING action, it instead applies brightness values from the intent extras without
 * building the screen. Every change from the seek bar or the checkbox goes through setBrightness,
 * which records the value and passes it, with the automatic flag, to a BrightnessAction. The seek
 * bar is offset by 10, so it spans brightness 10 to 255. The autoMode field tracks the checkbox,
 * so seek bar changes know which mode to apply.
 */
package com.belrolia.sidebar.model.action.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.action.builtin.BrightnessAction;
import com.belrolia.sidebar.ui.BaseActivity;
import com.belrolia.sidebar.util.DisplaySettings;
import com.belrolia.sidebar.util.ThemeHelper;

public class BrightnessSettingActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	private SeekBar brightnessBar;
	private CheckBox autoModeBox;

	private int autoMode;
	private int brightness;
	private boolean autoBrightnessAvailable = true;

	private BrightnessAction brightnessController;

	/**
	 * Keeps the brightness field in step with the last applied value, and passes the application
	 * context rather than the activity to the controller.
	 */
	private void setBrightness(int value, boolean isAutoMode) {
		brightness = value;
		brightnessController.setBrightness(getApplicationContext(), value, isAutoMode);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		String action = getIntent().getAction();
		// For toggle requests the activity closes here once attached, after applying the extras.
		// onCreate also applies them for the same action, using different defaults for missing
		// extras.
		if ("com.rootuninstall.sidebar.action.TOGGLE_SETTING".equals(action)) {
			setBrightness(getIntent().getIntExtra("com.rootuninstall.sidebar.extra.DATA", 160),
					getIntent().getBooleanExtra("com.rootuninstall.sidebar.extra.DATA_2", true));
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		autoMode = isChecked ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
				: Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
		// Re-applies the seek bar's current level (progress plus the offset of 10) under the new
		// mode, so a mode change takes effect at once.
		setBrightness(brightnessBar.getProgress() + 10,
				autoMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_ok)
			finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is in place before any view is inflated.
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		brightnessController = new BrightnessAction();
		// Toggle request: apply the brightness from the extras without showing the UI
		if ("com.rootuninstall.sidebar.action.TOGGLE_SETTING".equals(intent.getAction())) {
			setBrightness(intent.getIntExtra("com.rootuninstall.sidebar.extra.DATA", 125),
					intent.getBooleanExtra("com.rootuninstall.sidebar.extra.DATA_2", false));
		} else {
			setContentView(R.layout.activity_setting_brightness);
			autoBrightnessAvailable = DisplaySettings
					.isAutoBrightnessAvailable(BrightnessSettingActivity.this);
			brightnessBar = (SeekBar) findViewById(R.id.seekbar);
			// Progress 0..245 maps to brightness 10..255; for example, a stored brightness of 128
			// gives progress 118.
			brightnessBar.setMax(255 - 10);
			try {
				brightness = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS);
			} catch (Settings.SettingNotFoundException snfe) {
				// A missing setting is treated as full brightness, which puts the bar at progress
				// 245.
				brightness = 255;
			}
			brightnessBar.setProgress(brightness - 10);

			autoModeBox = (CheckBox) findViewById(R.id.automatic_mode);

			// When automatic brightness is unavailable, the checkbox is hidden and autoMode is
			// never read from settings.
			if (autoBrightnessAvailable) {
				// The listener is attached before setChecked, so if restoring the saved mode
				// changes the box's state, onCheckedChanged fires and writes the current level
				// back once.
				autoModeBox.setOnCheckedChangeListener(this);
				try {
					autoMode = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS_MODE);
				} catch (Settings.SettingNotFoundException snfe) {
					autoMode = Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
				}
				autoModeBox.setChecked(autoMode != Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			} else {
				autoModeBox.setVisibility(View.GONE);
			}
			// Attached only after setProgress above, so loading the stored level does not itself
			// write a brightness.
			brightnessBar.setOnSeekBarChangeListener(this);
			getActionBarHelper().setUp();
			findViewById(R.id.button_ok).setOnClickListener(this);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setBrightness(progress + 10,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC == autoMode);
		// Moving the bar switches to manual: unchecking fires onCheckedChanged, which applies the
		// level again with the automatic flag off.
		if (autoModeBox.isChecked()) {
			autoModeBox.setChecked(false);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

}
