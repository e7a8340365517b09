/*
 * Splits a shared list of actions into pages for a ViewPager and builds each page's view. The
 * number of cells per row comes from the bar width divided by the cell width, and two rows are
 * used when a full-expand folder is given. Each page is built by a PageRender picked from the type
 * of the first action. That render fills its view at construction and tags the view with the page
 * index and with itself, so updateDataSetChanged can find the page again and refill it. setData
 * replaces the list contents under a lock and recounts pages.
 */
package com.belrolia.sidebar.model.action.adapter;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.BarTheme;
import com.belrolia.sidebar.model.action.EventAction;
import com.belrolia.sidebar.model.action.MessageAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.util.BitmapUtil;
import com.belrolia.sidebar.util.Util;
import com.belrolia.sidebar.view.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterViewPagerAction extends PagerAdapter {

	/**
	 * Pixel width available to one row; caculatorNumberPage divides it by mItemSize.
	 */
	protected final int mBarWidth;
	protected final Bar mBar;
	
	private final int mIconSize;
	
	/**
	 * Each cell holder copies these fields when it is created, so a listener set after a page
	 * exists does not reach that page's cells.
	 */
	protected View.OnClickListener OnClickListener;
	protected View.OnLongClickListener OnLongClickListener;

	/**
	 * The same list object the caller passed in; setData clears and refills it in place, so the
	 * caller's list changes too.
	 */
	protected final ArrayList<Action> mData;
	
	protected int mPageCount = 0;
	
	protected int mItemPerPage;
	
	private int mItemPerRow;
	
	private final LayoutInflater mInflater;

	protected final Context mContext;
	private final int mItemSize;
	
	private FolderAction folderAction;
	/**
	 * True only when a folder was given and it reports full expansion; it selects the two-row
	 * layouts in every render.
	 */
	private final boolean isMultiExpand;
	
	public AdapterViewPagerAction(Context context, ArrayList<Action> listAction, Bar bar, int barwidth, FolderAction folderAction) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mData = listAction;
		mBar = bar;
		mBarWidth = barwidth;
		// Used both as the fixed cell width and as the divisor for cells per row.
		mItemSize = context.getResources().getDimensionPixelSize(R.dimen.width_special_action);
		mIconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_small);
		if (folderAction!= null){
			this.folderAction = folderAction;
			isMultiExpand = folderAction.isExpandFull();
		} else {
			isMultiExpand = false;
		}
		// Dispatches to the override, so a subclass's page rule applies from the first count.
		caculatorNumberPage();
	}
	
	public void setData(ArrayList<Action> data) {
		// Clearing, refilling and recounting happen under the list's lock as one step; the pager
		// is notified only after the lock is released.
		synchronized (mData) {
			mData.clear();
			mData.addAll(data);
			caculatorNumberPage();
		}
		notifyDataSetChanged();
	}
	
	protected void caculatorNumberPage(){
		// Example: width 480 and item size 96 give 5 per row, so 10 per page with two rows; 23
		// actions give 23/10 = 2 plus 1 for the remainder, so 3 pages.
		mItemPerRow = mBarWidth  / mItemSize;
		if (isMultiExpand){
			mItemPerPage = mItemPerRow * 2;
		}else {
			mItemPerPage = mItemPerRow;
		}
		// This is ceiling division: a partial last page counts as a page, and an empty list gives
		// 0 pages.
		mPageCount = (mData.size() / mItemPerPage) +(mData.size() % mItemPerPage == 0?0:1);
	}

	@Override
	public int getCount() {
		return mPageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned by instantiateItem is the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View view;
		PageRender render = createPageRender(position);
		view = render.getView();
		// If the render produced no view, nothing is added and null is returned as the key.
		if (view!=null){
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			((ViewPager) collection).addView(view, 0);
		}
		return view;
	}

	PageRender createPageRender(int position) {
		PageRender render;
		// With no data, a blank action page is built; every cell takes the past-the-end branch.
		if (mData == null || mData.size() == 0){
			return new ActionPageRender(position);
		}
		// Only the first action picks the renderer, so every page of a mixed list uses the same
		// cell type.
		Action action = mData.get(0);
		// An action whose id is 88888 selects icon-only pages.
		if (action.getId() == 88888){
			render = new IconPageRender(position);
		} else if(action instanceof MessageAction|| action instanceof EventAction){
			render = new FullPageRender(position);
		} else {
	    	render = new ActionPageRender(position);
		}
		return render;
	}

	protected LinearLayout.LayoutParams getLayoutParam() {
		// Cells are mItemSize wide and as tall as the height_special_action dimension.
		return new LinearLayout.LayoutParams(mItemSize,(int)mContext.getResources().getDimension(R.dimen.height_special_action));
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.OnClickListener = onClickListener;
	}

	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
		this.OnLongClickListener = onLongClickListener;
	}

	/**
	 * Walks every page index and finds each page by the string tag that AbstractPageRender set.
	 * Pages not currently attached return null and are skipped; found pages re-run render and
	 * refill their existing holders from current data.
	 */
	public void updateDataSetChanged(ViewPager viewPager) {
		int pc = getCount();
		PageRender render;
		for (int i = 0; i < pc; i++){
			View view = viewPager.findViewWithTag(Integer.toString(i));
			if (view!=null){
				Object tag = view.getTag(R.id.tag);
				render = ((PageRender)tag);
				render.render();
			}
		}
	}
	
	public void updateDataSetChanged(ViewPager viewPager, int page) {
		View view = viewPager.findViewWithTag(Integer.toString(page));
		if (view!=null){
			Object tag = view.getTag(R.id.tag);
			PageRender render = ((PageRender)tag);
			render.render();
		}
		
	}
	
	
	/**
	 * Text cells that show the action label with its icon drawn above.
	 */
	class ActionPageRender extends AbstractPageRender{
		
		private ArrayList<Holder> mHolder;
		public ActionPageRender(int position){
			super(position);
		}

		@Override
		public void render() {
			// In two-row mode, the first mItemPerRow holders go into row 0 and the next go into
			// row 1, so holder j lines up with data offset j on the page.
			if (isMultiExpand) {
				mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page_multirow, null);
				LinearLayout layoutChild;
				for (int i = 0; i <= 1; i++) {
					layoutChild = (LinearLayout) mInflater.inflate(R.layout.action_special_page_row, null);
					mView.addView(layoutChild);
				}
				// Holders are built only on the first render; later renders reuse them and only
				// rewrite their contents.
				if (mHolder == null) {
					mHolder = new ArrayList<Holder>();
					Holder holder;
					for (int i = 0; i < mItemPerRow; i++) {
						holder = new Holder();
						((LinearLayout) mView.getChildAt(0)).addView(holder.mView);
						mHolder.add(holder);
					}
					for (int i = 0; i < mItemPerRow; i++) {
						holder = new Holder();
						((LinearLayout) mView.getChildAt(1)).addView(holder.mView);
						mHolder.add(holder);
					}
				}
			} else {
				mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);
				if (mHolder == null) {
					mHolder = new ArrayList<Holder>();
					Holder holder;
					for (int i = 0; i < mItemPerPage; i++) {
						holder = new Holder();
						mView.addView(holder.mView);
						mHolder.add(holder);
					}
				}
			}
			final int count = mData.size();
			Action action;
			Drawable icon;
			Holder holder;
			String label;
			BarTheme theme = mBar.getBarTheme(mContext, false);
			Util.log(this,"render: %s ",mBar.getLabel(mContext));
			for (int j = 0; j < mItemPerPage; j++) {
				holder = mHolder.get(j);
				// Example: page 2 with 10 per page and j = 3 gives data index 23.
				int index = mPosition * mItemPerPage + j;
				if (index < count) {
					action = mData.get(index);
					// A nonzero child text colour from the folder overrides the theme's secondary
					// text colour.
					if (folderAction != null && folderAction.getColorTextChild()!=0){
						holder.mView.setTextColor(folderAction.getColorTextChild());
					}else {
						holder.mView.setTextColor(theme.textColorText2);
					}
					label = action.getLabel(mContext);
					holder.mView.setText(label);
					Util.log(this,"  icon: %s ",action.getLabel(mContext));
					icon = action.getIcon(mContext, mBar.getIconColorFilter(mContext), mBar.getIconColorFilterDeactive(mContext));
					if (icon != null) {
						// Rounding applies only to actions that allow it; bit 1 wins over bit 4
						// when both are set.
						if (action.isIconRounable()){
							// theme option bits: 1 = rounded icons, 4 = cornered icons
							if ((theme.options & 1) != 0) {
								icon = BitmapUtil.getRoundedBitmap(icon,
										mBar.getIconSize(mContext));
							} else if ((theme.options & 4) != 0) {
								icon = BitmapUtil.getCorneredBitmap(icon,
										mBar.getIconSize(mContext));
							} 
						}
						// setCompoundDrawables uses the drawable's own bounds, so they are fixed
						// to the small icon size first.
						icon.setBounds(0, 0, mIconSize, mIconSize);
						holder.mView.setCompoundDrawables(null, icon, null, null);
					}else {
						// With no icon, the theme's default contact image is shown at its natural
						// size.
						holder.mView.setCompoundDrawablesWithIntrinsicBounds(0, mBar.getBarTheme(mContext, false).icDefaultContactId, 0, 0);
					}
					// The clicked view's tag carries its action.
					holder.mView.setTag(action);
				} else {
					// Cells past the end of the data are cleared of icon, text and tag so a reused
					// holder shows nothing stale.
					holder.mView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.mView.setText("");
					holder.mView.setTag(null);
				}
			}
		}

		
		
		/**
		 * One centred TextView cell sized by getLayoutParam and wired to the adapter's listeners
		 * as they are at creation.
		 */
		class Holder {
			public TextView mView;

			public Holder() {
				mView = (TextView) mInflater.inflate(R.layout.action_special_item_text, null);
				LinearLayout.LayoutParams layoutParams = getLayoutParam();
				layoutParams.gravity = Gravity.CENTER;
				mView.setLayoutParams(layoutParams);
				mView.setOnClickListener(AdapterViewPagerAction.this.OnClickListener);
				mView.setOnLongClickListener(AdapterViewPagerAction.this.OnLongClickListener);
			}
		}
		
	}
	
	/**
	 * Same page layouts as ActionPageRender, but each cell is a bare ImageView with no label.
	 */
	class IconPageRender extends AbstractPageRender{

		ArrayList<ImageView> mHolder;
		
		public IconPageRender(int position) {
			super(position);
		}

		@Override
		public void render() {
			if (isMultiExpand) {
				mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page_multirow, null);
				LinearLayout layoutChild;
				for (int i = 0; i <= 1; i++) {
					layoutChild = (LinearLayout) mInflater.inflate(R.layout.action_special_page_row, null);
					mView.addView(layoutChild);
				}
				if (mHolder == null) {
					mHolder = new ArrayList<ImageView>();
					ImageView holder;
					for (int i = 0; i < mItemPerRow; i++) {
						holder = (ImageView) LayoutInflater.from(mContext).inflate(
								R.layout.item_recent_app_only, null);
						LinearLayout.LayoutParams layoutParams = getLayoutParam();
						layoutParams.gravity = Gravity.CENTER;
						holder.setLayoutParams(layoutParams);
						holder.setOnClickListener(OnClickListener);
						holder.setOnLongClickListener(OnLongClickListener);
						((LinearLayout)mView.getChildAt(0)).addView(holder);
						mHolder.add(holder);
					}
					for (int i = 0; i < mItemPerRow; i++) {
						holder = (ImageView) LayoutInflater.from(mContext).inflate(
								R.layout.item_recent_app_only, null);
						LinearLayout.LayoutParams layoutParams = getLayoutParam();
						layoutParams.gravity = Gravity.CENTER;
						holder.setLayoutParams(layoutParams);
						holder.setOnClickListener(OnClickListener);
						holder.setOnLongClickListener(OnLongClickListener);
						((LinearLayout)mView.getChildAt(1)).addView(holder);
						mHolder.add(holder);
					}
				}
			} else {
				mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);
				if (mHolder == null) {
					mHolder = new ArrayList<ImageView>();
					ImageView holder;
					for (int i = 0; i < mItemPerPage; i++) {
						holder = (ImageView) LayoutInflater.from(mContext).inflate(
								R.layout.item_recent_app_only, null);
						LinearLayout.LayoutParams layoutParams = getLayoutParam();
						layoutParams.gravity = Gravity.CENTER;
						holder.setLayoutParams(layoutParams);
						holder.setOnClickListener(OnClickListener);
						holder.setOnLongClickListener(OnLongClickListener);
						mView.addView(holder);
						mHolder.add(holder);
					}
				}
			}
			Action action;
			ImageView iv;
			final int count = mData.size();
			ColorFilter active = null;
			ColorFilter deactive = null;
			 
			if (mBar != null) {
				active = mBar.getIconColorFilter(mContext);
				deactive = mBar.getIconColorFilterDeactive(mContext);
			}
			Drawable icon;
			for (int j = 0; j < mItemPerPage; j++) {
				iv = mHolder.get(j);
				int index = mPosition * mItemPerPage + j;
				if (index < count) {
					action = mData.get(index);
					icon = action.getIcon(mContext, active, deactive);
					if (icon == null) {
						// A null icon falls back to the theme's default app image.
						iv.setImageResource(mBar.getBarTheme(mContext, false).icDefaultAppId);
					} else {
						iv.setImageDrawable(icon);
					}
					iv.setTag(action);
				} else {
					// Resource 0 clears the image for cells past the end.
					iv.setImageResource(0);
					iv.setTag(null);
				}
			}	
		}
	}
	
	/**
	 * Always a single row; message and event cells show a title, body and relative time. Other
	 * action types only get their tag updated.
	 */
	class FullPageRender extends AbstractPageRender{

		private ArrayList<Holder> mHolder;
		public FullPageRender(int position){
			super(position);
		}
		
		@Override
		public void render() {
			mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);
			if (mHolder == null){
				mHolder = new ArrayList<Holder>();
				Holder holder;
				for (int i = 0; i < mItemPerPage; i++){
					holder = new Holder();
					mView.addView(holder.mView);
					mHolder.add(holder);
				}
			}
			final int count = mData.size();
			Action action;
			Holder holder;
			for (int j = 0; j < mItemPerPage; j++) {
				holder = mHolder.get(j);
				int index = mPosition * mItemPerPage + j;
				if (index < count) {
			    	action = mData.get(index);
			    	if (action instanceof MessageAction){
			    		MessageAction message = (MessageAction)action;
			    		holder.mAddressView.setText(message.getLabel(mContext));
			    		holder.mBodyView.setText(message.getBody());
			    		// The time is shown relative to now with minute resolution, for example "5
			    		// minutes ago".
			    		holder.mTimeView.setText(DateUtils.getRelativeTimeSpanString(message.getTimeContact(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS));
			    	} else if (action instanceof EventAction){
			    		EventAction event = (EventAction)action;
			    		holder.mAddressView.setText(event.getNameEvent());
			    		holder.mBodyView.setText(event.getDescriptions());
			    		holder.mTimeView.setText(DateUtils.getRelativeTimeSpanString(event.getStartDate(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS));
			    	}
					holder.mView.setTag(action);
				} else {
					holder.mAddressView.setText("");
					holder.mBodyView.setText("");
					holder.mTimeView.setText("");
					holder.mView.setTag(null);
				}
			}
		}
		
		class Holder {
			public LinearLayout mView;
			public TextView mAddressView;
			public TextView mBodyView;
			public TextView mTimeView;
			
			public Holder() {
				mView = (LinearLayout) mInflater.inflate(R.layout.item_message, null);
				mAddressView = (TextView) mView.findViewById(R.id.address);
				mBodyView = (TextView) mView.findViewById(R.id.body);
				mTimeView = (TextView) mView.findViewById(R.id.time);
				LinearLayout.LayoutParams layoutParams = getLayoutParam();
				layoutParams.gravity = Gravity.CENTER;
				mView.setLayoutParams(layoutParams);
				mView.setOnClickListener(OnClickListener);
				mView.setOnLongClickListener(OnLongClickListener);
				// Theme colours are applied once when the cell is created, not on each render.
				BarTheme theme = mBar.getBarTheme(mContext, false);
				mAddressView.setTextColor(theme.textColorText1);
				mBodyView.setTextColor(theme.textColorText2);
				mTimeView.setTextColor(theme.textColorText2);
			}
		}
	}
	
	/**
	 * The constructor calls render before the subclass constructor body runs. Fields that render
	 * assigns in subclasses must therefore have no initializer, or it would overwrite them after
	 * render returns.
	 */
	abstract class AbstractPageRender implements PageRender{
		LinearLayout mView;
		int mPosition;
		
		public AbstractPageRender(int position){
			mPosition = position;
			render();
			if (mView!=null){
				// Two tags: the page index as a string for findViewWithTag, and the render itself
				// under R.id.tag so it can be re-run.
				mView.setTag(Integer.toString(position));
				mView.setTag(R.id.tag, this);
			}
		}
		
		public LinearLayout getView(){
			return mView;
		}
	}

	
}
