/*
 * Lets the user tune the sidebar's collapsed gesture-area width with a seek bar bounded by two
 * dimension resources, and applies each new width as soon as a drag ends. The width read from
 * Config when the dialog is set up is kept as oldValue and carried through the saved state, so
 * Cancel can write it back. OK keeps whatever width was last applied. Each applied width is stored
 * in Config first and then sent to SidebarService as an update command.
 */
package com.belrolia.sidebar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.Config;

public class DialogConfigWidthGesture extends BaseDialogFragment {

	private Context context;
	private Config mConf;
	/**
	 * Width to restore on Cancel, taken before any drag and restored from the saved bundle after
	 * recreation.
	 */
	private int oldValue;

	/**
	 * Used when the framework recreates the fragment; onCreate then fills context, config and
	 * oldValue from the activity.
	 */
	public DialogConfigWidthGesture() {
	}

	private DialogConfigWidthGesture(Context context) {
		this.context = context;
		this.mConf = Config.get(context);
		oldValue = mConf.getWidthCollaseSideBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context is null only when the fragment was built through the public constructor rather
		// than create.
		if (context == null) {
			context = getActivity();
			mConf = Config.get(context);
			oldValue = mConf.getWidthCollaseSideBar();
		}
		if (savedInstanceState != null) {
			// The saved value wins over the freshly read one, because Config may already hold a
			// width applied by an earlier drag.
			oldValue = savedInstanceState.getInt("old_width", oldValue);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("old_width", oldValue);
	}

	public static void show(FragmentManager fm, Context context) {
		create(context).show(fm, DialogConfigWidthGesture.class.getSimpleName());
	}

	public static DialogConfigWidthGesture create(Context context) {
		DialogConfigWidthGesture dialog = new DialogConfigWidthGesture(context);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_config_width_gesture, null);
		final TextView text_value = (TextView) view
				.findViewById(R.id.value_process);
		final TextView text_value_min = (TextView) view
				.findViewById(R.id.value_min);
		final TextView text_value_max = (TextView) view
				.findViewById(R.id.value_max);
		final SeekBar sb_width = (SeekBar) view
				.findViewById(R.id.sb_width_gesture);
		int value_real = mConf.getWidthCollaseSideBar();
		final int min = getResources().getDimensionPixelSize(
				R.dimen.super_view_collapse_width_min);
		final int max = getResources().getDimensionPixelSize(
				R.dimen.super_view_collapse_width_max);
		text_value_min.setText("" + min);
		text_value_max.setText("" + max);
		// The bar runs from 0 to max - min, so progress is an offset above min. For example, with
		// min 10, max 40 and a width of 25, the max is 30 and the progress is 15.
		sb_width.setMax(max - min);
		sb_width.setProgress(value_real - min);
		text_value.setText("" + value_real);

		sb_width.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Config is written only when a drag ends, not on every step; the label alone
				// tracks live progress.
				updateSideBarWidth(seekBar.getProgress() + min);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (seekBar.equals(sb_width)) {
					text_value.setText(min + progress + "");
				}
			}

		});

		view.findViewById(R.id.ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dismiss_dialog();
					}
				});

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// Writes the starting width back, undoing any drag that was already saved.
						updateSideBarWidth(oldValue);
						dismiss_dialog();
					}
				});

		return view;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NORMAL, R.style.SidebarDialog);
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.gesture_area_width);
		return dialog;
	}

	private void dismiss_dialog() {
		dismiss();
	}

	private void updateSideBarWidth(int width) {
		mConf.setWidthCollaseSideBar(width);
		// Config is updated before the service is told, so the command is sent after the new width
		// is stored.
		SidebarService.sendUpdateSidebarCmd(context, 16);
	}

}
