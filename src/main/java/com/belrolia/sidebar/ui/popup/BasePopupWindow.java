/*
 * Wraps an Android PopupWindow so that subclasses supply a content view and then call show to
 * apply shared settings before they display the window themselves. The constructor creates the
 * window and installs a touch interceptor that closes it when a touch lands outside it. show
 * checks that setContentView ran first, gives subclasses the onPrepare hook, then sets the
 * background, wrap-content size and the touch and focus flags.
 */
package com.belrolia.sidebar.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base class for PopupWindows.
 */
public class BasePopupWindow {
	protected Context context;
	protected PopupWindow popupWindow;
	protected WindowManager windowManager;

	protected View contentView;

	protected Drawable background = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public BasePopupWindow(Context context) {
		this.context = context;
		popupWindow = new PopupWindow(context);

		// Outside touches reach this interceptor because show turns on setOutsideTouchable;
		// returning true consumes the event after dismissing, and every other event is passed on
		// untouched.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();

					return true;
				}

				return false;
			}
		});

		windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called before the window is shown. Subclasses can override.
	 */
	protected void onPrepare() {
	}

	/**
	 * Set content view.
	 * 
	 * @param root
	 *            Root view
	 */
	public void setContentView(View root) {
		this.contentView = root;

		popupWindow.setContentView(root);
	}

	/**
	 * Prepares the popup window for showing.
	 */
	protected void show() {
		// setContentView must run before show, otherwise this throws before any window setting is
		// changed.
		if (contentView == null) {
			throw new IllegalStateException(
					"setContentView was not called with a view to display.");
		}

		onPrepare();

		// With no background given, an empty BitmapDrawable is set so the window always has a
		// non-null background.
		if (background == null) {
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupWindow.setBackgroundDrawable(background);
		}

		// These wrap-content sizes are only defaults; a subclass can override them after show
		// returns, as PopupMenu.showAt does.
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setContentView(contentView);
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		popupWindow.dismiss();
	}
}
