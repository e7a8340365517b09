/*
 * Shows an overlay with a hint image that slides sideways and an OK button, and closes it through
 * the service on OK or on Back or Menu key release. The layout must be inflated first so that
 * onFinishInflate finds the image and button, and attach must run before clicks or keys.
 * HintTicker reposts itself on the view's queue and sends messages to animHandler, which moves the
 * image 2 px per message. stopAnimation stops the loop through the ticker's cancelled flag.
 */
package com.belrolia.sidebar.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.service.SidebarService;
import com.belrolia.sidebar.util.AppPreferences;
import com.belrolia.sidebar.util.SidebarHelper;

public class HintView extends FrameLayout implements View.OnClickListener {

	/**
	 * The frame read after sending the message is the value before the queued message is handled.
	 * A sweep therefore starts after a 500 ms pause, and later steps come every 15 ms.
	 */
	class HintTicker implements Runnable {
		boolean cancelled = false;

		@Override
		public void run() {
			if (cancelled)
				return;

			animHandler.sendEmptyMessage(0);
			if (animFrame == 0) {
				postDelayed(this, 500);
			} else {
				postDelayed(this, 15);
			}
		}
	}

	int hintType = 0;
	Handler animHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Wraps after expandWidth. With 300 px, frames 2 to 300 run, then 302 resets to 0,
			// which is about 150 steps or 2.25 s per sweep.
			animFrame += 2;
			if (animFrame > expandWidth)
				animFrame = 0;
			ViewHelper.setX(imageView, animFrame);

			// Y is set here only on the first message in the view's life. showHint sets Y directly
			// each time.
			if (firstFrame) {
				ViewHelper.setY(imageView, hintY);
				firstFrame = false;
			}
		}
	};
	protected boolean hidden = false;

	private int screenWidth;
	private int screenHeight;
	private int offsetX;
	private int topOffset;

	private int expandWidth;
	private int direction;
	private AppPreferences settings;
	private int maxHeight;
	private Context context;
	private SidebarService service;
	private WindowManager windowManager;
	private View okButton;
	private int imageWidth;
	private int imageHeight;
	private ImageView imageView;

	private int animFrame;
	private int hintY;
	private HintTicker ticker;
	boolean firstFrame = true;

	public HintView(Context context) {
		super(context);
		initialize(context);
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public HintView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		settings = AppPreferences.getInstance(context);

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Screen dimensions.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// Resources.
		Resources res = context.getResources();
		expandWidth = res.getDimensionPixelSize(R.dimen.sidebar_expand_width);
		imageWidth = res.getDimensionPixelSize(R.dimen.hint_image_width);
		imageHeight = res.getDimensionPixelSize(R.dimen.hint_image_height);

		refreshMetrics();
	}

	public void refreshMetrics() {
		offsetX = settings.getCollapseWidth();
		// Both settings are converted against the screen height with fromBasisPoints. The top
		// offset then subtracts the status and action bar height, and the height is capped so that
		// it ends within the screen.
		topOffset = (int) (SidebarHelper.fromBasisPoints(settings.getPercentHeightSidebar(), screenHeight) - SidebarHelper.getStatusAndActionBarHeight(context));
		maxHeight = Math.min(SidebarHelper.fromBasisPoints(settings.getPositionSidebar(), screenHeight), screenHeight - topOffset);
		// Sidebar position 0 means the left edge and gives 1, which the window gravity reads.
		direction = settings.getSidebarPosition() == 0 ? 1 : -1;
	}

	/**
	 * Any running loop is stopped first, so repeated calls never leave two tickers animating.
	 */
	public void showHint(int hintY) {
		stopAnimation();
		this.hintY = hintY;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		lp.width = imageWidth;
		lp.height = imageHeight;
		lp.gravity = Gravity.LEFT | Gravity.TOP;
		imageView.setLayoutParams(lp);
		ViewHelper.setY(imageView, hintY);

		animFrame = 0;
		ticker = new HintTicker();
		postDelayed(ticker, 500);
	}

	public void attach(SidebarService service, WindowManager windowManager) {
		this.service = service;
		this.windowManager = windowManager;
	}

	public void stopAnimation() {
		if (ticker != null) {
			ticker.cancelled = true;
		}
		animHandler.removeMessages(0);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the key release closes the hint. Other key events go to the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			service.hideHintView(false);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public int getHintType() {
		return hintType;
	}

	public WindowManager.LayoutParams getOpenLayoutParams() {
		// Covers the screen except the collapsed-bar width on the sidebar's side. Without
		// FLAG_NOT_FOCUSABLE the window can take focus and receive the Back and Menu keys.
		WindowManager.LayoutParams hintLayout = new WindowManager.LayoutParams(screenWidth - offsetX, WindowManager.LayoutParams.MATCH_PARENT, SidebarService.windowType,
				WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		hintLayout.y = 0;
		hintLayout.x = offsetX;
		if (direction == -1) {
			hintLayout.gravity = Gravity.RIGHT | Gravity.TOP;
		} else {
			hintLayout.gravity = Gravity.LEFT | Gravity.TOP;
		}

		return hintLayout;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_ok) {
			service.hideHintView(false);
			// Type 1 turns off the long-click hint and type 2 the general hint. Other types only
			// close the overlay.
			if (hintType == 1) {
				settings.setHintOnLongClick(false);
			} else if (hintType == 2) {
				settings.setShowHint(false);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageView = (ImageView) findViewById(R.id.imageview);
		okButton = findViewById(R.id.action_ok);
		okButton.setOnClickListener(this);
	}

	public void setHintType(int hintType) {
		this.hintType = hintType;
	}

}
