/*
 * Base DialogFragment that applies the SidebarDialog style and forwards cancel and dismiss events
 * to optional listeners after the framework has handled them. It keeps its own cancelable flag and
 * applies it when the dialog is built, covering both back-key cancel and touch-outside cancel.
 */
package com.belrolia.sidebar.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belrolia.sidebar.R;

/**
 * The Class BaseDialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {

	private DialogInterface.OnDismissListener dismissListener;
	private DialogInterface.OnCancelListener cancelListener;
	/**
	 * Kept here and applied in onCreateDialog. setCancelable below also passes the value to
	 * super, which keeps its own flag in step.
	 */
	private boolean cancelable = true;

	public void setCancelListener(DialogInterface.OnCancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The style is set here, before onCreateDialog builds the dialog, so the dialog is created
		// with it.
		setStyle(STYLE_NORMAL, R.style.SidebarDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// One flag drives both touch-outside and back-key cancel; setCancelable(false) before the
		// dialog is built turns both off.
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);

		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// super runs first, so the fragment's own dismiss handling is done before the listener is
		// told.
		super.onDismiss(dialog);
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		this.cancelable = cancelable;
	}
}
