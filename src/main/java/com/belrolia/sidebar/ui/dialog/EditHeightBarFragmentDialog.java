/*
 * Shows a full-width dialog pinned to the top of the screen with a seek bar from 0 to 1280 for a
 * bar height. Every progress change is reported to an onBackEditHeight callback as it happens. The
 * current progress is saved across recreation and restored in onCreateView. The callback is not
 * saved, so a recreated dialog moves the bar without reporting anything.
 */
package com.belrolia.sidebar.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.interfaces.onBackEditHeight;

public class EditHeightBarFragmentDialog extends BaseDialogFragment implements
		SeekBar.OnSeekBarChangeListener {

	private int mHeight;
	/**
	 * Set only by create, so it stays null when the system rebuilds the fragment.
	 */
	private onBackEditHeight mCallback = null;
	private SeekBar skBar;

	public static void show(FragmentManager fm, int height,
			onBackEditHeight call_back) {
		final EditHeightBarFragmentDialog dialog = create(height, call_back);
		dialog.show(fm, EditHeightBarFragmentDialog.class.getSimpleName());
	}

	public static EditHeightBarFragmentDialog create(int height,
			onBackEditHeight call_back) {
		final EditHeightBarFragmentDialog dialog = new EditHeightBarFragmentDialog();
		dialog.mCallback = call_back;
		dialog.mHeight = height;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// place the dialog window at the top, full width
		getDialog().getWindow().setGravity(Gravity.CENTER | Gravity.TOP);
		WindowManager.LayoutParams layoutParams = getDialog().getWindow()
				.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// Requests that the soft keyboard be shown when this window opens.
		layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		layoutParams.x = 200;
		getDialog().getWindow().setAttributes(layoutParams);

		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.item_edit_height, null);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		skBar = (SeekBar) layout.findViewById(R.id.edit_height);
		// SeekBar clamps progress to this max, so a height of 1500 shows as 1280 and is saved as
		// 1280.
		skBar.setMax(1280);
		// After recreation, the saved height overrides the value given to create.
		if (savedInstanceState != null) {
			mHeight = savedInstanceState.getInt("height", mHeight);
		}
		// The listener is attached only after this, so setting the initial height is not reported
		// to the callback.
		skBar.setProgress(mHeight);
		skBar.setOnSeekBarChangeListener(this);
		return layout;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Falls back to mHeight when the view was never built and skBar is still null.
		outState.putInt("height", skBar != null ? skBar.getProgress() : mHeight);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		return dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar.equals(skBar)) {
			// Called for programmatic changes as well as drags. The callback is null after the
			// fragment is recreated by the system.
			if (mCallback != null) {
				mCallback.call_back_height(progress);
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
