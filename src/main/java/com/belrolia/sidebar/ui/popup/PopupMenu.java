/*
 * Builds a vertical list popup of ActionItem rows and dividers and places it next to an anchor
 * view. setLayout inflates the frame and resets the row count, addItem appends rows to the track
 * container in call order, and each row's click reports its insertion index to the listener and
 * dismisses. showAt runs the base show, measures the root, caps its size against the screen, picks
 * an animation from where the anchor sits, then either shows the popup above the anchor at
 * computed coordinates or drops it down below the anchor.
 */
package com.belrolia.sidebar.ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.nineoldandroids.view.animation.AnimatorProxy;

/**
 * The Class PopupMenu.
 */
public class PopupMenu extends BasePopupWindow {

	/**
	 * Listener notified when an action item is clicked.
	 */
	public static interface OnActionListener {

		/**
		 * On action selected.
		 *
		 * @param index the index
		 */
		void onActionSelected(int index);
	}


	private LayoutInflater inflater;
	private View rootView;
	private ViewGroup trackContainer;
	private ScrollView scroller;

	private ImageView arrowDownView;
	private ImageView arrowUpView;

	/**
	 * Counts every child added to the track container, dividers included, so listener indexes
	 * count dividers too: item, divider, item gives the second item index 2.
	 */
	private int actionCount;

	private OnActionListener actionListener;

	private int animStyle;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context
	 */
	public PopupMenu(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setLayout(R.layout.popup);
		// ANIM_AUTO makes applyAnimation choose the left or right style from the anchor's
		// horizontal position.
		animStyle = ANIM_AUTO;
		actionCount = 0;
	}

	/**
	 * Hides both arrows.
	 */
	private void hideArrows(int arrowPos, int ox) {
		arrowDownView.setVisibility(View.GONE);
		arrowUpView.setVisibility(View.GONE);
	}

	private static final int ANIM_GROW_FROM_LEFT = 1;
	private static final int ANIM_GROW_FROM_RIGHT = 2;
	private static final int ANIM_AUTO = 5;

	/**
	 * onTop picks a PopUpMenu style and otherwise a PopDownMenu style; in auto mode the side comes
	 * from arrowPos against half the screen width. Example: screen 1080, anchor centre 300, arrow
	 * width 40 gives arrowPos 280, which is at most 540, so a Left style is used.
	 */
	private void applyAnimation(int screenWidth, int requestedX, boolean onTop) {
		int left = R.style.Animations_PopUpMenu_Left,
		in = R.style.Animations_PopUpMenu_Right;

		// Uses the up arrow's measured width, so it relies on the root having been measured in
		// showAt first.
		int arrowPos = requestedX - arrowUpView.getMeasuredWidth() / 2;

		switch (animStyle) {
			case ANIM_GROW_FROM_LEFT:
				popupWindow.setAnimationStyle((onTop) ? left
						: R.style.Animations_PopDownMenu_Left);

				break;

			case ANIM_GROW_FROM_RIGHT:
				popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
						: R.style.Animations_PopDownMenu_Right);

				break;

			case ANIM_AUTO:
				if (arrowPos <= screenWidth / 2) {
					popupWindow.setAnimationStyle((onTop) ? left
							: R.style.Animations_PopDownMenu_Left);
				} else {
					popupWindow.setAnimationStyle((onTop) ? in
							: R.style.Animations_PopDownMenu_Right);
				}

				break;
		}
	}

	/**
	 * Replaces the whole view tree: rows added earlier are dropped because actionCount resets and
	 * the new root becomes the content view. The layout must hold tracks, arrow_down, arrow_up and
	 * scroller views.
	 */
	public void setLayout(int layoutResId) {
		rootView = (ViewGroup) inflater.inflate(layoutResId, null);
		trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);

		arrowDownView = (ImageView) rootView.findViewById(R.id.arrow_down);
		arrowUpView = (ImageView) rootView.findViewById(R.id.arrow_up);

		scroller = (ScrollView) rootView.findViewById(R.id.scroller);
		actionCount = 0;

		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(rootView);
	}

	/**
	 * Add action item.
	 * 
	 * @param action
	 *            {@link ActionItem}
	 */
	public void addItem(ActionItem action) {
		// A divider takes a slot in actionCount just as a row does, with 10 pixel margins above
		// and below.
		if (action instanceof ActionItem.DividerItem) {
			ImageView dividerView = new ImageView(context);
			LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			dividerLayout.setMargins(0, 10, 0, 10);
			dividerView.setLayoutParams(dividerLayout);
			dividerView.setBackgroundResource(R.drawable.quickaction_divider);
			trackContainer.addView(dividerView, actionCount);
			actionCount++;
		} else {

			String title = action.getTitle();
			Drawable icon = action.getIcon();

			View container = inflater.inflate(R.layout.gallery_action_item,
					null);

			ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
			TextView text = (TextView) container.findViewById(R.id.tv_title);

			// A null icon or null title hides that view instead of leaving an empty gap in the
			// row.
			if (icon != null) {
				img.setImageDrawable(icon);
				img.setScaleType(ImageView.ScaleType.CENTER);
			} else {
				img.setVisibility(View.GONE);
			}

			if (title != null) {
				text.setText(title);
			} else {
				text.setVisibility(View.GONE);
			}

			// pos is captured per row, so each click reports that row's own index rather than the
			// count at click time.
			final int pos = actionCount;

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (actionListener != null) {
						actionListener.onActionSelected(pos);
					}

					// The popup closes after every row click, whether or not a listener is set.
					dismiss();
				}
			});

			container.setFocusable(true);
			container.setClickable(true);

			trackContainer.addView(container, actionCount, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			actionCount++;
		}
	}

	public void setActionListener(OnActionListener listener) {
		actionListener = listener;
	}

	/**
	 * Show popup window.
	 */
	public void showAt(View anchor) {
		// show runs first so the content-view check and base settings happen before measuring and
		// before the size overrides below.
		show();

		final int padding = 50;
		int[] anchorLocation = new int[2];
		anchor.getLocationOnScreen(anchorLocation);
		Rect anchorRect = new Rect(anchorLocation[0], anchorLocation[1],
				anchorLocation[0] + anchor.getWidth(), anchorLocation[1]
						+ anchor.getHeight());
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		int rootWidth = 0;
		int rootHeight = 0;

		// The measure specs depend on AnimatorProxy.NEEDS_PROXY; either way the measured size is
		// read right after.
		if (AnimatorProxy.NEEDS_PROXY) {
			rootView.measure(
					View.resolveSize(screenWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT),
					View.resolveSize(screenHeight,
							ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		rootHeight = rootView.getMeasuredHeight();
		rootWidth = rootView.getMeasuredWidth();
		
		ViewGroup.LayoutParams params = rootView.getLayoutParams();

		// An over-wide popup is capped at sidebar_big_expand_width minus 50 pixels; an over-tall
		// one at half the screen, so a height of 2000 on a 1920 screen becomes 960.
		if (rootWidth >= screenWidth) {
			rootWidth = context.getResources().getDimensionPixelSize(
					R.dimen.sidebar_big_expand_width) - padding;
			
			params.width = rootWidth;
		}

		if (rootHeight >= screenHeight) {
			rootHeight = screenHeight / 2;
			
			params.height = rootHeight;
		}
		
		rootView.setLayoutParams(params);

		popupWindow.setHeight(rootHeight);
		popupWindow.setWidth(rootWidth);

		// Opens above when there is more room above the anchor than below: top 1500, bottom 1600
		// on a 1920 screen gives 1500 > 320.
		boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;

		applyAnimation(screenWidth, anchorRect.centerX(), onTop);

		int xPos = 0;

		// If the popup would pass the right edge it is right-aligned with the anchor: screen 1080,
		// anchor left 900 and width 100, rootWidth 400 gives xPos 600, so the right edges meet at
		// 1000. Otherwise it is centred on a wider anchor, or shifted left by the screen width
		// minus sidebar_big_expand_width.
		if (anchorRect.left + rootWidth > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - rootWidth / 2;
			} else {
				xPos = anchorRect.left
						- (screenWidth - context.getResources()
								.getDimensionPixelSize(
										R.dimen.sidebar_big_expand_width));
			}
		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		int yPos = 0;

		hideArrows((onTop) ? R.id.arrow_down : R.id.arrow_up, anchorRect.centerX()
				- xPos);

		// Above the anchor: a popup taller than the space above gets its scroller height set to
		// dyTop minus the anchor height and goes at y 0. Otherwise its bottom meets the anchor
		// top: top 1500 and height 600 give yPos 900.
		if (onTop) {
			if (rootHeight > dyTop) {
				params = scroller.getLayoutParams();
				params.height = dyTop - anchor.getHeight();

				yPos = 0;
			} else {
				yPos = anchorRect.top - rootHeight;
			}

			popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
		} else {
			// Below the anchor, the scroller height is limited to the space under it, and
			// showAsDropDown leaves placement to PopupWindow.
			if (rootHeight > dyBottom) {
				params = scroller.getLayoutParams();
				params.height = dyBottom;
			}

			popupWindow.showAsDropDown(anchor);
		}
	}
}
