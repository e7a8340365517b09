/*
 * Shows a themed dialog holding a ColorPickerView seeded with an initial color, with OK and Cancel
 * buttons routed through one click handler. When a listener is given, OK passes the picker's
 * current color to it and Cancel reports the cancellation, leaving dismissal to the listener. With
 * no listener, either button just dismisses the dialog.
 */
package com.belrolia.sidebar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.view.ColorPickerView;

public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	private final ColorPickerView mColorPicker;

	private final Button mOKButton;
	private final Button mCancelButton;
	/**
	 * May be null, in which case onClick dismisses the dialog itself.
	 */
	private final OnColorPickListener mListener;

	public ColorPickerDialog(Context context, int initialColor, int title,
			OnColorPickListener listener) {
		super(context, R.style.SidebarDialog);
		setTitle(title);
		setContentView(R.layout.color_picker_dialog_layout);
		mColorPicker = (ColorPickerView) this
				.findViewById(R.id.colorPickerView1);
		mColorPicker.setColor(initialColor);
		mOKButton = (Button) this.findViewById(R.id.btOk);
		mOKButton.setOnClickListener(this);
		mCancelButton = (Button) this.findViewById(R.id.btCancel);
		mCancelButton.setOnClickListener(this);
		mListener = listener;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mOKButton)) {
			if (mListener != null) {
				mListener.OnOk(this, mColorPicker.getColor());
			} else {
				dismiss();
			}
		} else if (v.equals(mCancelButton)) {
			if (mListener != null) {
				mListener.OnCancel(this);
			} else {
				dismiss();
			}
		}
	}

	public static interface OnColorPickListener {
		public void OnOk(Dialog d, int color);

		public void OnCancel(Dialog d);
	}
}
