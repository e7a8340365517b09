package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.view.ColorPickerView;

/**
 * The Class ColorPickerDialog.
 */
public class ColorPickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * The Interface ColorPickerCallback.
	 */
	public interface ColorPickerCallback {

		/**
		 * On cancelled.
		 *
		 * @param dialog the dialog
		 */
		void onCancelled(Dialog dialog);

		/**
		 * On color selected.
		 *
		 * @param dialog the dialog
		 * @param color the color
		 */
		void onColorSelected(Dialog dialog, int color);
	}

	private final ColorPickerView picker;
	private final Button okButton;
	private final Button cancelButton;
	private final ColorPickerCallback callback;

	/**
	 * Instantiates a new color picker dialog.
	 *
	 * @param context the context
	 * @param startColor the start color
	 * @param title the title
	 * @param callback the callback
	 */
	public ColorPickerDialog(Context context, int startColor, int title,
			ColorPickerCallback callback) {
		super(context, R.style.SidebarDialog);
		setTitle(title);
		setContentView(R.layout.color_picker_dialog_layout);

		picker = (ColorPickerView) findViewById(R.id.colorPickerView1);
		// The picker starts at startColor. The chosen value is read only when OK is pressed.
		picker.setColor(startColor);

		okButton = (Button) findViewById(R.id.btOk);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btCancel);
		cancelButton.setOnClickListener(this);

		this.callback = callback;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// With a callback set, neither button dismisses the dialog; the callback gets the dialog
		// and must dismiss it. Without a callback, both buttons only dismiss it and the colour is
		// dropped.
		if (v.equals(okButton)) {
			if (callback != null) {
				callback.onColorSelected(this, picker.getColor());
			} else
				this.dismiss();
		} else if (v.equals(cancelButton)) {
			if (callback != null) {
				callback.onCancelled(this);
			} else {
				this.dismiss();
			}
		}
	}

}
