/*
 * Lets the user set the collapse width with a seek bar. The value is written to AppPreferences and
 * sent to SidebarService each time a drag ends. The width from before the dialog opened is kept in
 * originalWidth and saved across recreation; Cancel writes it back, while OK just closes and keeps
 * the last saved value. The factory fills the fields in the constructor, and the public
 * no-argument constructor leaves them for onCreate to load from the activity.
 */
package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;

/**
 * The Class GestureWidthDialog.
 */
public class GestureWidthDialog extends BaseDialogFragment {

	/**
	 * New instance.
	 *
	 * @param context the context
	 * @return the dialog fragment
	 */
	public static GestureWidthDialog newInstance(Context context) {
		// Only this factory reaches the private constructor, so context, settings and
		// originalWidth are filled before the fragment is shown.
		return new GestureWidthDialog(context);
	}

	/**
	 * Show dialog.
	 *
	 * @param fm the fm
	 * @param context the context
	 */
	public static void showDialog(FragmentManager fm, Context context) {
		GestureWidthDialog dialog = GestureWidthDialog.newInstance(context);
		dialog.show(fm, GestureWidthDialog.class.getSimpleName());
	}

	private Context context;

	/** The settings. */
	private AppPreferences settings;

	/** The original width. */
	private int originalWidth;

	/**
	 * Instantiates a new gesture width dialog, as used when the system restores the fragment.
	 */
	public GestureWidthDialog() {
	}

	/**
	 * Instantiates a new gesture width dialog.
	 *
	 * @param context the context
	 */
	private GestureWidthDialog(Context context) {
		this.context = context;

		settings = AppPreferences.getInstance(context);

		originalWidth = settings.getCollapseWidth();
	}

	/**
	 * Close.
	 */
	private void close() {
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A null context means the no-argument constructor was used, as on restore, so preferences
		// and the starting width are loaded from the activity.
		if (context == null) {
			context = getActivity();
			settings = AppPreferences.getInstance(context);
			originalWidth = settings.getCollapseWidth();
		}
		// The saved originalWidth wins over the preference just read, because a drag before
		// recreation may already have changed the preference.
		if (savedInstanceState != null) {
			originalWidth = savedInstanceState.getInt("original_width", originalWidth);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("original_width", originalWidth);
	}

	/**
	 * Save width.
	 *
	 * @param width the width
	 */
	private void saveWidth(int width) {
		// The preference is written before command 16 is sent to SidebarService with the same
		// context.
		settings.setCollapseWidth(width);

		SidebarService.sendCommand(context, 16);
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		setStyle(STYLE_NORMAL, R.style.SidebarDialog);

		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setTitle(R.string.gesture_area_width);

		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_config_width_gesture,
				null);

		final TextView processText = (TextView) view
				.findViewById(R.id.value_process);
		final TextView minText = (TextView) view.findViewById(R.id.value_min);
		final TextView maxText = (TextView) view.findViewById(R.id.value_max);
		final SeekBar seekBar = (SeekBar) view
				.findViewById(R.id.sb_width_gesture);

		// Progress is offset by min, so progress 0 to max - min maps to widths min to max.
		// Example: min 10, max 60, stored 25 gives a seek bar max of 50 and progress 15.
		int process = settings.getCollapseWidth();
		final int min = getResources().getDimensionPixelSize(
				R.dimen.super_view_collapse_width_min);
		int max = getResources().getDimensionPixelSize(
				R.dimen.super_view_collapse_width_max);

		minText.setText(min + "");
		maxText.setText(max + "");
		seekBar.setMax(max - min);
		seekBar.setProgress(process - min);
		processText.setText(process + "");

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saving happens only on release, so a drag gives one preference write and one
				// service command, not one per step.
				saveWidth(seekBar.getProgress() + min);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress,
					boolean fromUser) {
				// Only the label follows the thumb live; it shows min plus progress.
				if (bar.equals(seekBar)) {
					processText.setText((min + progress) + "");
				}
			}
		});

		view.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK keeps whatever the last drag saved.
				close();
			}
		});

		view.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Cancel writes back the width from when the dialog opened or was
						// restored, then closes.
						saveWidth(originalWidth);
						close();
					}
				});

		return view;
	}
}
