/*
 * Pages a list of actions through a ViewPager, splitting it into pages that each hold as many
 * fixed-width slots as fit across the bar. instantiateItem asks createPageRender for a renderer
 * chosen by the first action in the list, and that renderer inflates a row of slots and fills them
 * with the actions for its page. Each page view carries its position as a string tag and its
 * renderer under R.id.tag, which lets updateDataSetChanged find live pages and refill them in
 * place. Click and long-click listeners are attached to slots only when the slots are created, so
 * they must be set before any page is instantiated.
 */
package com.belrolia.sidebar.model.action.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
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
import com.belrolia.sidebar.util.BitmapUtil;

import java.util.ArrayList;
import java.util.Calendar;

public class AdapterViewPagerAction extends PagerAdapter {

    /**
     * Shared by all pages and replaced in place by setData; slot index i on page p reads element p
     * * mItemPerPage + i.
     */
    protected final ArrayList<Action> mData;
    protected final Context mContext;
    protected final Bar mBar;
    protected final int mBarWidth;
    private LayoutInflater mInflater;
    protected int mPageCount = 0;
    /**
     * Fixed slot width in pixels, and the divisor for how many slots fit in mBarWidth.
     */
    private final int mItemSize;
    protected int mItemPerPage;
    /**
     * Captured by each slot when it is created; setting a new listener later does not reach slots
     * that already exist.
     */
    protected OnClickListener OnClickListener;
    protected OnLongClickListener OnLongClickListener;

    private int mIconSize;

    public AdapterViewPagerAction(Context context, ArrayList<Action> listAction, Bar bar, int barwidth) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mData = listAction;
        this.mBar = bar;
        this.mBarWidth = barwidth;
        // Both sizes must be read before caculatorNumberPage runs, because the page arithmetic
        // divides by mItemSize.
        this.mItemSize = context.getResources().getDimensionPixelSize(R.dimen.width_special_action);
        this.mIconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_small);
        // Dispatches to any subclass override, so an override must rely only on fields assigned
        // above.
        caculatorNumberPage();
    }

    public void setData(ArrayList<Action> data) {
        // Copies into the existing list rather than replacing the reference, so renderers that
        // read mData see the new items, and the page count is recomputed under the same lock
        // before the pager is notified.
        synchronized (mData) {
            mData.clear();
            mData.addAll(data);
            caculatorNumberPage();
        }
        notifyDataSetChanged();
    }

    protected void caculatorNumberPage() {
        // Integer division. For example, a bar width of 500 and a slot width of 120 give 4 slots
        // per page, and 10 actions give 10 / 4 = 2 full pages plus 1 for the remainder, which
        // makes 3 pages. An empty list gives 0 pages.
        mItemPerPage = mBarWidth / mItemSize;
        int p = mData.size() / mItemPerPage;
        mPageCount = p + ((mData.size() % mItemPerPage == 0) ? 0 : 1);
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares by identity.
        View view = createPageRender(position).getView();
        if (view != null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewPager) container).addView(view, 0);
        }
        return view;
    }

    PageRender createPageRender(int pos) {
        PageRender page;
        // An empty list falls back to the plain action page.
        if (mData == null || mData.size() == 0) {
            page = new ActionPageRender(pos);
        } else {
            // Only the first action decides the renderer, and every page uses that renderer, so
            // the list is expected to hold one kind of action.
            Action action = mData.get(0);
            if (action.getId() == 88888) {
                page = new IconPageRender(pos);
            } else if (action instanceof MessageAction || action instanceof EventAction) {
                page = new FullPageRender(pos);
            } else {
                page = new ActionPageRender(pos);
            }
        }
        return page;
    }

    /**
     * Every slot gets the same fixed width and height. The message subclass overrides this to
     * stretch a slot across the page.
     */
    protected LinearLayout.LayoutParams getLayoutParam() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                mItemSize, (int) mContext.getResources().getDimension(R.dimen.height_special_action));
        return layoutParams;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    abstract class AbstractPageRender implements PageRender {
        LinearLayout mView;
        int mPosition;

        public AbstractPageRender(int position) {
            this.mPosition = position;
            // render runs inside the super constructor, before subclass field initializers.
            // Subclass holder fields therefore must not have initializers, or the holders built
            // here would be overwritten with a fresh value afterwards.
            render();
            if (mView != null) {
                // The string position tag is what updateDataSetChanged looks up with
                // findViewWithTag, and the R.id.tag entry gives it this renderer back.
                mView.setTag(Integer.toString(position));
                mView.setTag(R.id.tag, this);
            }
        }

        @Override
        public LinearLayout getView() {
            return mView;
        }
    }

    class ActionPageRender extends AbstractPageRender {
        public ActionPageRender(int position) {
            super(position);
        }

        class Holder {
            public TextView mView;

            public Holder() {
                mView = (TextView) mInflater.inflate(R.layout.action_special_item_text, null);
                LinearLayout.LayoutParams layoutParams = getLayoutParam();
                layoutParams.gravity = Gravity.CENTER;
                mView.setLayoutParams(layoutParams);
                mView.setOnClickListener(OnClickListener);
                mView.setOnLongClickListener(OnLongClickListener);
            }
        }

        private ArrayList<Holder> mHolder;

        @Override
        public void render() {
            mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);

            if (mHolder == null) {
                mHolder = new ArrayList<Holder>();
                final int n = mItemPerPage;
                for (int i = 0; i < n; i++) {
                    Holder pair = new Holder();
                    mView.addView(pair.mView);
                    mHolder.add(pair);
                }
            }
            final int n = mData.size();
            for (int i = 0; i < mItemPerPage; i++) {
                Holder holder = mHolder.get(i);
                // For example, with 4 slots per page, page 2 covers indexes 8 to 11. With 10
                // actions, the slots for indexes 10 and 11 are blanked.
                int index = mPosition * mItemPerPage + i;
                if (index < n) {
                    Action action = mData.get(index);

                    BarTheme theme = mBar.getBarTheme(mContext, false);
                    holder.mView.setTextColor(theme.textColorText2);
                    holder.mView.setText(action.getLabel(mContext));
                    Drawable iconRounded = action.getIcon(mContext, 0);
                    if (iconRounded != null) {
                        if (action.isIconRounable()) {
                            // Bit 1 of the theme options takes precedence over bit 4, so an icon
                            // is rounded or cornered but never both.
                            if ((theme.options & 1) != 0) {
                                iconRounded = BitmapUtil.getRoundedBitmap(iconRounded, mBar.getIconSize(mContext));
                            } else if ((theme.options & 4) != 0) {
                                iconRounded = BitmapUtil.getCorneredBitmap(iconRounded, mBar.getIconSize(mContext));
                            }
                        }
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to the small icon size first.
                        iconRounded.setBounds(0, 0, mIconSize, mIconSize);
                        holder.mView.setCompoundDrawables(null, iconRounded, null, null);
                    } else {
                        holder.mView.setCompoundDrawablesWithIntrinsicBounds(0, mBar.getBarTheme(mContext, false).icDefaultContactId, 0, 0);
                    }
                    // The slot's tag holds its action so click listeners can recover it. Empty
                    // slots get a null tag.
                    holder.mView.setTag(action);
                } else {
                    holder.mView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.mView.setText("");
                    holder.mView.setTag(null);
                }
            }
        }
    }

    class FullPageRender extends AbstractPageRender {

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

                BarTheme theme = mBar.getBarTheme(mContext, false);
                mAddressView.setTextColor(theme.textColorText1);
                mBodyView.setTextColor(theme.textColorText2);
                mTimeView.setTextColor(theme.textColorText2);
            }
        }

        private ArrayList<Holder> mHolder;

        public FullPageRender(int position) {
            super(position);
        }

        @Override
        public void render() {
            mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);

            if (mHolder == null) {
                mHolder = new ArrayList<Holder>();
                final int n = mItemPerPage;
                for (int i = 0; i < n; i++) {
                    Holder pair = new Holder();
                    mView.addView(pair.mView);
                    mHolder.add(pair);
                }
            }
            final int n = mData.size();
            for (int i = 0; i < mItemPerPage; i++) {
                Holder holder = mHolder.get(i);
                int index = mPosition * mItemPerPage + i;
                if (index < n) {
                    Action action = mData.get(index);

                    if (action instanceof MessageAction) {
                        MessageAction msgAction = (MessageAction) action;
                        holder.mAddressView.setText(msgAction.getLabel(mContext));
                        holder.mBodyView.setText(msgAction.getBody());
                        // The time is shown relative to the current moment, with minute
                        // resolution.
                        holder.mTimeView.setText(DateUtils.getRelativeTimeSpanString(
                                msgAction.getTimeContact(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS));
                    } else if (action instanceof EventAction) {
                        EventAction eventAction = (EventAction) action;
                        holder.mAddressView.setText(eventAction.getNameEvent());
                        holder.mBodyView.setText(eventAction.getDescriptions());
                        holder.mTimeView.setText(DateUtils.getRelativeTimeSpanString(
                                eventAction.getStartDate(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS));
                    }
                    holder.mView.setTag(action);
                } else {
                    holder.mAddressView.setText("");
                    holder.mBodyView.setText("");
                    holder.mTimeView.setText("");
                }
            }
        }
    }

    class IconPageRender extends AbstractPageRender {
        ArrayList<ImageView> mHolder;

        public IconPageRender(int position) {
            super(position);
        }

        @Override
        public void render() {
            mView = (LinearLayout) mInflater.inflate(R.layout.action_special_page, null);

            if (mHolder == null) {
                mHolder = new ArrayList<ImageView>();
                final int n = mItemPerPage;
                for (int i = 0; i < n; i++) {
                    ImageView view = (ImageView) LayoutInflater.from(mContext)
                            .inflate(R.layout.item_recent_app_only, null);
                    LinearLayout.LayoutParams layoutParams = getLayoutParam();
                    layoutParams.gravity = Gravity.CENTER;
                    view.setLayoutParams(layoutParams);
                    view.setOnClickListener(OnClickListener);
                    view.setOnLongClickListener(OnLongClickListener);
                    mView.addView(view);
                    mHolder.add(view);
                }
            }
            final int n = mData.size();
            for (int i = 0; i < mItemPerPage; i++) {
                ImageView holder = mHolder.get(i);
                int index = mPosition * mItemPerPage + i;
                if (index < n) {
                    Action action = mData.get(index);
                    Drawable iconDrawable = action.getIcon(mContext, 0);
                    if (iconDrawable == null) {
                        holder.setImageResource(mBar.getBarTheme(mContext, false).icDefaultAppId);
                    } else {
                        holder.setImageDrawable(iconDrawable);
                    }
                    holder.setTag(action);
                } else {
                    holder.setImageResource(0);
                    holder.setTag(null);
                }
            }
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.OnClickListener = listener;
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.OnLongClickListener = longClickListener;
    }

    /**
     * Only pages the pager currently holds are found by their position tags. Pages that are not
     * instantiated return null and are skipped. Each page that is found is refilled from mData
     * through its renderer.
     */
    public void updateDataSetChanged(ViewPager viewPager) {
        final int n = getCount();
        for (int i = 0; i < n; i++) {
            View view = viewPager.findViewWithTag(Integer.toString(i));
            if (view != null) {
                Object tag = view.getTag(R.id.tag);
                ((PageRender) tag).render();
            }
        }
    }
}
