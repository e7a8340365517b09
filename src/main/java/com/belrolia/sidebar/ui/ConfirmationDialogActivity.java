/*
 * Confirms a power action before running it. onCreate reads an integer code from the
 * "extra_action_recent" extra and shows the matching message. On OK, onClick asks ControlService
 * to perform that action through an intent action string and then closes the screen. actionCode is
 * the only state: it is written once in onCreate and read on each click. Cancel just closes the
 * screen without starting anything.
 */
package com.belrolia.sidebar.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rootshell.core.RootShell;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.ControlService;
import com.belrolia.sidebar.util.ThemeHelper;

public class ConfirmationDialogActivity extends BaseActivity implements View.OnClickListener {

	// 16 = power off, 19 = reboot, 32 = bootloader, 33 = recovery
	int actionCode = -1;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			if (actionCode == 16) {
				// Each branch starts ControlService only when RootShell reports root access;
				// otherwise OK still closes the screen without acting.
				if (RootShell.isRootAvailable())
					startService(
							new Intent(this, ControlService.class).setAction(
									"action.com.belrolia.sidebar.POWEROFF"));
			} else if (actionCode == 19) {
				if (RootShell.isRootAvailable())
					startService(
							new Intent(this, ControlService.class).setAction(
									"action.com.belrolia.sidebar.REBOOT"));
			} else if (actionCode == 32) {
				if (RootShell.isRootAvailable())
					startService(
							new Intent(this, ControlService.class).setAction(
									"action.com.belrolia.sidebar.ACTION_BOOTLOADER"));
			} else if (actionCode == 33) {
				if (RootShell.isRootAvailable())
					startService(
							new Intent(this, ControlService.class).setAction(
									"action.com.belrolia.sidebar.ACTION_RECOVERY"));
			}
			finish();
		} else if (v.getId() == R.id.button_cancle) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ThemeHelper.applyTheme(this);
		super.onCreate(savedInstanceState);

		getActionBarHelper().apply();
		setContentView(R.layout.activity_confirmation);

		Intent intent = getIntent();
		try {
			// getExtras() returns null when the intent carries no extras, and the exception is
			// swallowed, so actionCode stays -1; extras without this key give 0 instead. Neither
			// is a known code, so the message keeps the layout's own text and OK only closes the
			// screen.
			actionCode = intent.getExtras().getInt("extra_action_recent");
		} catch (Throwable e) {
		}

		if (actionCode == 16) {
			((TextView) findViewById(R.id.message_confrimation))
					.setText(R.string.confirmation_power);
		} else if (actionCode == 19) {
			((TextView) findViewById(R.id.message_confrimation))
					.setText(R.string.confirmation_reset);
		} else if (actionCode == 32) {
			((TextView) findViewById(R.id.message_confrimation))
					.setText(R.string.confirmation_boot_Loader);
		} else if (actionCode == 33) {
			((TextView) findViewById(R.id.message_confrimation))
					.setText(R.string.confirmation_recovery);
		}

		this.findViewById(R.id.button_ok).setOnClickListener(this);
		this.findViewById(R.id.button_cancle).setOnClickListener(this);
	}

}
