/*
 * Supplies the rows of an expandable sidebar list. Each top-level action is a group, and an action
 * whose id is 99999 is treated as a folder whose inner actions become its children, plus one
 * trailing filler row. Rows are built in getActionView, either from the action's own custom view
 * or through a ViewHolderFactory chosen once in the constructor. Icons live in a static LRU cache
 * keyed by action; loadIconAsync fills it from a background task, shapes each icon according to
 * the theme options, then refreshes the list. ArrayFilter takes a snapshot of the action list on
 * first use and then rewrites mActions in place with the matches.
 */
package com.belrolia.sidebar.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.model.BarTheme;
import com.belrolia.sidebar.model.action.special.AppWidgetAction;
import com.belrolia.sidebar.model.action.special.DividerAction;
import com.belrolia.sidebar.model.action.special.FolderAction;
import com.belrolia.sidebar.util.AsyncTaskCompat;
import com.belrolia.sidebar.util.BitmapUtil;
import com.belrolia.sidebar.util.Config;
import com.belrolia.sidebar.view.SidebarView;

import java.util.ArrayList;
import java.util.List;

/**
 * mActions holds the same list object as bar.mActions, so when the filter clears and refills it,
 * anything else reading bar.mActions sees the filtered contents.
 */
public final class ExpendableSidebarAdapter extends BaseExpandableListAdapter implements Filterable{

    /**
     * Edge length used for every icon's square bounds, (0, 0, mIconSize, mIconSize), and also the
     * fixed row height of icon-only rows.
     */
    protected final int mIconSize;
    protected final ArrayList<Action> mActions;
    
    protected Context context;
    protected Bar mBar;
    
    private final SidebarView mParentView;

    protected View.OnClickListener mOnClickListener;
    protected View.OnLongClickListener mOnLongClickListener;
    protected LayoutInflater mInflater;

    private final Config mConf;
    private final ViewHolderFactory mFactory;
    private final BarTheme mTheme;
    
    /**
     * Derived from bits of mTheme.options: value 1 rounds icons, 4 corners them and 2 removes row
     * padding. With options 5, both rounding flags are true, but loadIconAsync checks rounding
     * first, so only rounding is applied.
     */
    private final boolean mShouldRoundingIcon;
    private final boolean mShouldCorneringIcon;
    private final boolean mNoPadding;
    
	/**
	 * Left padding for folder children whose parent reports isVisibleChildSmart; the dimension is
	 * truncated to an int.
	 */
	private final int padding_item_folder;

    /**
     * Cache icons.
     */
    public static LruCache<Action, Drawable> mIconMap = new LruCache<Action, Drawable>(200);

    /**
     * context is read first because the config, theme, icon size and inflater all need it, and
     * mTheme must be set before the three option flags are derived from it. The factory is picked
     * here only once, so a change of item style or direction needs a new adapter.
     */
    public ExpendableSidebarAdapter(SidebarView parentView, Bar bar) {
        context = parentView.getContext();
        mConf = Config.get(context);
        mBar = bar;
        mParentView = parentView;
        mActions = bar.mActions;
        mTheme = bar.getBarTheme(context, false);
        mIconSize = bar.getIconSize(context);
        mInflater = LayoutInflater.from(context);
        mFactory = new ViewHelper().createFactory(mBar, mConf);
        mShouldRoundingIcon = (mTheme.options & 1) != 0;
        mShouldCorneringIcon = (mTheme.options & 4) != 0;
        mNoPadding = (mTheme.options & 2) != 0;
        padding_item_folder = (int) context.getResources().getDimension(R.dimen.padding_folder);
    }

    /**
     * Returns the cached icon if loadIconAsync has already stored one. Otherwise it returns the
     * action's default icon, sized to mIconSize, which is not put in the cache and is rebuilt on
     * every bind until a loaded icon arrives. Can return null.
     */
    Drawable resolveIcon(Action action){
        Drawable icon = mIconMap.get(action);
        if (null == icon) {
            icon = action.getDefaultIcon(context, mTheme);
            if (null != icon) {
            	icon.setBounds(0, 0, mIconSize, mIconSize);
            }
        }
        return icon;
    }
    
    /**
     * Holders copy this listener when they are constructed, so it must be set before the first
     * rows are created; holders that already exist keep the old listener.
     */
    public void setOnClickListener(View.OnClickListener l){
        mOnClickListener = l;
    }
    
    public void setOnLongClickListener(View.OnLongClickListener l){
    	mOnLongClickListener = l;
    }

    /**
     * Runs an IconLoader over an array copy of the current top-level actions. Each loaded icon is
     * cached from onProgressUpdate, and once the task finishes, notifyDataSetChanged makes the
     * rows rebind and pick up the cached icons through resolveIcon.
     */
    public void loadIconAsync(final AdapterView<?> parentView) {
        new IconLoader(context, mBar){
            @Override
            protected void onProgressUpdate(DataPair ...values) {
                final Action action = values[0].loadable;
                Drawable icon = values[0].bitmap;
                // Custom-view actions draw their own views and never call resolveIcon, so caching
                // their icons is skipped.
                if (null == icon || action.useCustomView()) return;
                
                // round or corner the icon if the action allows it
                if (action.isIconRounable()) {
                    if (mShouldRoundingIcon) {
                    	icon = BitmapUtil.getRoundedBitmap(icon, mIconSize);
                    } else if (mShouldCorneringIcon) {
                        icon = BitmapUtil.getCorneredBitmap(icon, mIconSize);
                    }
                }
                // Bounds are set after shaping so that whichever drawable gets cached, original or
                // shaped, has its size; setCompoundDrawables in the text holders draws nothing
                // without bounds.
                icon.setBounds(0, 0, mIconSize, mIconSize);
                // Locks the static cache, which every adapter instance shares.
                synchronized (mIconMap) {
                    mIconMap.put(action, icon);
                }
                                 
                parentView.getFirstVisiblePosition();
                parentView.getLastVisiblePosition();
            }

            @Override
            protected void onPostExecute(Void result) {
                notifyDataSetChanged();
            }
        }.executeParalel(mActions.toArray(new Action[mActions.size()]));
    }

    /**
     * Holds mActions' monitor while iterating; only top-level actions receive the call, and folder
     * children do not.
     */
    public void onPostViewRender() {
        synchronized (mActions) {
            for (Action action : mActions) {
                action.onPostViewRender();
            }
        }
    }

	/**
	 * For a folder group, returns the child at that index and records the folder as its parent,
	 * which TextViewLeftHolder.bindAction reads for text color and indent. Any index past the end,
	 * and any non-folder group, gives null.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Action action_child = null;
        Action action = mActions.get(groupPosition);
        if (action.getId() == 99999){
            // if it is a folder, it may have child items
            ArrayList<Action> actions = ((FolderAction) action)
                    .getActions();
            if (childPosition < actions.size()){
            	action_child = actions.get(childPosition);
            	action_child.setParent((FolderAction) action);
            }
        }
		return action_child;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * A null child, such as the extra slot counted by getChildrenCount, is drawn as a fresh
	 * DividerAction.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view=null;
		Object obj = getChild(groupPosition, childPosition);
		if (obj !=null) {
			Action action=(Action) obj;
			view=getActionView(convertView, action, groupPosition);
		}else{
			view=getActionView(convertView, new DividerAction(), groupPosition);
		}
		return view;
	}

	/**
	 * Example: a folder holding 3 actions reports 4 children; getChild returns actions for indexes
	 * 0 to 2 and null for index 3. Non-folder groups report 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
        Action action = mActions.get(groupPosition);
        int value = 0;
        /**
         * A folder has its items plus one extra divider slot.
         */
		if (action.getId() == 99999){
			value=((FolderAction) action).getActions().size()+1;
		}
		return value;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mActions.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mActions.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	/**
	 * For a position outside mActions, which shrinks when the filter publishes, this returns an
	 * empty view with zero height and full width instead of throwing.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = null;
        if (groupPosition<mActions.size() && groupPosition>=0){
        	Action action = mActions.get(groupPosition);
        	view=getActionView(convertView, action, groupPosition);
        }else{
        	view=new View(context);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);     
    		view.setLayoutParams(params);
        }
		return view;
	}
	
    /**
     * Custom-view actions never get convertView. An action with id 22 is cast to AppWidgetAction
     * and rebuilt with the parent's widget host. Other custom views are tagged under key
     * R.id.wrap_content with their group position. Standard actions go through the factory, which
     * may reuse convertView's holder. A null result falls back to getDumpView.
     */
    private View getActionView(View convertView, Action action, int groupPosition) {
        View view;
        if (action.useCustomView()) {
            if (action.getId() == 22){
                view = ((AppWidgetAction)action).update(
                        context, mParentView.getAppWidgetHost(), mBar);
            } else{
                view = action.getCustomView(mParentView, mBar, null);
                view.setTag(R.id.wrap_content, Integer.valueOf(groupPosition));
            }
        } else {
            ViewHolder holder = mFactory.create(ExpendableSidebarAdapter.this, convertView);
            holder.bindAction(action);
            view = holder.getView();
        }
        if (null == view) {
            view = action.getDumpView(context);
        }
        return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * create either returns the holder stored in oldView's tag or builds a new one. setIcon pushes
     * an icon into the list child at pos, which is an index among the currently attached children,
     * not an adapter position.
     */
    interface ViewHolderFactory {
        public ViewHolder create(ExpendableSidebarAdapter adapter, View oldView);
        public void setIcon(AdapterView<?> parentView, int pos, Drawable icon);
    }

    /**
     * bindAction tags the clickable views with the action, so a click or long-click listener can
     * read the action back with getTag.
     */
    interface ViewHolder {
        public View getView();
        public void bindAction(Action action);
    }
 
    class ViewHelper {

        /**
         * Checked in this order: item style 1 gives icon-only rows; otherwise contact bars get the
         * plus layouts, left-hand when the config is left-to-right and right-hand if not; all
         * other bars get plain text rows.
         */
        public final ViewHolderFactory createFactory(Bar bar, Config conf) {
            return (bar.mItemStyle == 1 ) ? new IconViewHolderFactory()
                    : bar.isContact() ?
                            ((conf.isLeftToRight()) ?
                                    new ViewPlusLeftHolderFactory() :
                                    new ViewPlusRightHolderFactory())
                            : new TextViewLeftHolderFactory();
        }

        class TextViewLeftHolderFactory implements ViewHolderFactory {
            @Override
            public ViewHolder create(ExpendableSidebarAdapter adapter, View oldView) {
            	ViewHolder holder = null;
                // A holder is reused only when the old view's tag is already a TextViewLeftHolder;
                // any other tag leads to a new inflation.
                if (oldView != null) {
                    Object tag = oldView.getTag();
                    if (tag!=null && tag instanceof TextViewLeftHolder){
                    	holder = (TextViewLeftHolder) tag;
                    	return holder;
                    }
                }
                holder = new TextViewLeftHolder(adapter);
                return holder;
            }

            @Override
            public void setIcon(AdapterView<?> parentView, int pos, Drawable icon) {
                View view = parentView.getChildAt(pos);
                if (view instanceof TextView) {
                    TextView tv = (TextView) view;
                    tv.setCompoundDrawables(icon, null, null, null);
                }
            }
        }

        /**
         * A row made of one TextView, with the label as text and the icon as its left compound
         * drawable.
         */
        class TextViewLeftHolder implements ViewHolder {
        	
        	private final TextView mTextView;

            public TextViewLeftHolder(ExpendableSidebarAdapter adapter) {
            	
                // Inflated with no parent, so the layout's own layout_ attributes are not applied
                // to the root.
                mTextView = (TextView) mInflater.inflate(R.layout.sidebar_item_l, null);
                mTextView.setTextColor(mBar.getTextColorSetting(context));
                mTextView.setOnClickListener(mOnClickListener);
                mTextView.setOnLongClickListener(mOnLongClickListener);
                if (mNoPadding) {
                    mTextView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public View getView() {
                return mTextView;
            }

            /**
             * Folder children take their parent's child text color when it is nonzero, and are
             * indented by padding_item_folder when the parent reports isVisibleChildSmart.
             * Top-level actions have no parent and skip both steps.
             */
            @Override
            public void bindAction(Action action) {
            	mTextView.setTag(action);
            	mTextView.setText(action.getLabel(context));
            	if (action.getParent()!=null){
            		if (action.getParent().getColorTextChild()!=0){
            			mTextView.setTextColor(action.getParent().getColorTextChild());
            		}
            		if (action.getParent().isVisibleChildSmart()){
            			mTextView.setPadding(padding_item_folder, mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
            		}
            	}
            	// resolveIcon may return null, which leaves the row without an icon.
            	mTextView.setCompoundDrawables(resolveIcon(action), null, null, null);
            }

        }

        class IconViewHolderFactory implements ViewHolderFactory {
            @Override
            public ViewHolder create(ExpendableSidebarAdapter adapter, View oldView) {
                if (oldView != null) {
                    Object tag = oldView.getTag();
                    if (tag!=null && tag instanceof IconViewHolder) {
                            return (IconViewHolder) tag;
                    }
                }
                return new IconViewHolder(adapter);
            }

            @Override
            public void setIcon(AdapterView<?> parentView, int pos, Drawable icon) {
                View v = parentView.getChildAt(pos);
                if (v instanceof ImageView) {
                    ImageView iv = (ImageView) v;
                    iv.setImageDrawable(icon);
                }
            }
        }

        /**
         * An icon-only row, stretched to full width, whose height is fixed to mIconSize.
         */
        class IconViewHolder implements ViewHolder {
            private final ImageView mIcon;

            public IconViewHolder(ExpendableSidebarAdapter adapter) {
                mIcon = (ImageView) mInflater.inflate(R.layout.sidebar_item_icon, null);
                final AbsListView.LayoutParams layoutParams =
                        new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mIconSize);
                mIcon.setLayoutParams(layoutParams);
                mIcon.setOnClickListener(mOnClickListener);
                mIcon.setOnLongClickListener(mOnLongClickListener);
                if (mNoPadding) {
                    mIcon.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public View getView() {
                return mIcon;
            }

            @Override
            public void bindAction(Action action) {
                mIcon.setTag(action);
                mIcon.setImageDrawable(resolveIcon(action));
            }
        }

//        multi views...
        class ViewPlusRightHolderFactory implements ViewHolderFactory {
            /**
             * Reuse is accepted only when the old view's tag is a TextViewLeftHolder; otherwise a
             * new plus-right row is inflated.
             */
            @Override
            public ViewHolder create(ExpendableSidebarAdapter adapter, View oldView) {
            	if (oldView != null) {
                    Object tag = oldView.getTag();
                    if (tag!=null && tag instanceof TextViewLeftHolder){
                    	return (TextViewLeftHolder) tag;
                    }
                }
                return new ViewPlusRightHolder(adapter);
            }

            /**
             * Finds the holder through the row view's tag, which ViewPlusRightHolder sets to
             * itself, and puts the icon in the right-hand image.
             */
            @Override
            public void setIcon(AdapterView<?> parentView, int pos, Drawable icon) {
                View view = parentView.getChildAt(pos);
                Object tag = view.getTag();
                if (tag instanceof ViewPlusRightHolder) {
                    ViewPlusRightHolder holder = (ViewPlusRightHolder) tag;
                    holder.mImageView.setImageDrawable(icon);
                }
            }
        }

        /**
         * Label plus a separate image with id action_more. Both are wired to the same listeners
         * and tagged with the same action, while the root is tagged with the holder so that
         * setIcon can find it.
         */
        class ViewPlusRightHolder implements ViewHolder {

            private final View mView;
            private final TextView mTextView;
            private final ImageView mImageView;

            public ViewPlusRightHolder(ExpendableSidebarAdapter adapter) {
                mView = mInflater.inflate(R.layout.sidebar_item_plus_r, null);
                mTextView = (TextView) mView.findViewById(R.id.label);
                mImageView = (ImageView) mView.findViewById(R.id.action_more);
                mTextView.setOnClickListener(mOnClickListener);
                mTextView.setOnLongClickListener(mOnLongClickListener);
                mImageView.setOnClickListener(mOnClickListener);
                mImageView.setOnLongClickListener(mOnLongClickListener);
                mView.setTag(this);
                mTextView.setTextColor(mBar.getTextColorSetting(context));
                if (mNoPadding) {
                    mView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void bindAction(Action action) {
                mTextView.setTag(action);
                mImageView.setTag(action);
                mTextView.setText(action.getLabel(context));
                mImageView.setImageDrawable(resolveIcon(action));
            }

            @Override
            public View getView() {
                return mView;
            }

        }

        /**
         * Same reuse check as the right-hand factory: only a TextViewLeftHolder tag is accepted.
         */
        class ViewPlusLeftHolderFactory implements ViewHolderFactory {
            @Override
            public ViewHolder create(ExpendableSidebarAdapter adapter, View oldView) {
            	if (oldView != null) {
                    Object tag = oldView.getTag();
                    if (tag!=null && tag instanceof TextViewLeftHolder) {
                            return (TextViewLeftHolder) tag;
                    }
                }
                return new ViewPlusLeftHolder(adapter);
            }

            /**
             * Here the icon goes on the label's left compound drawable, not on the action_more
             * image.
             */
            @Override
            public void setIcon(AdapterView<?> parentView, int pos, Drawable icon) {
                View view = parentView.getChildAt(pos);
                Object holder = view.getTag();
                if (holder instanceof ViewPlusLeftHolder) {
                    ViewPlusLeftHolder vholder = (ViewPlusLeftHolder) holder;
                    vholder.mTextView.setCompoundDrawables(icon, null, null, null);
                }
            }
        }

        /**
         * Mirror of ViewPlusRightHolder built on a RelativeLayout. bindAction tags the action_more
         * image but gives it no icon, so it keeps whatever the layout declares.
         */
        class ViewPlusLeftHolder implements ViewHolder {

            private final RelativeLayout mView;
            private final TextView mTextView;
            private final ImageView mImageView;

            public ViewPlusLeftHolder(ExpendableSidebarAdapter adapter) {
                mView = (RelativeLayout) mInflater.inflate(R.layout.sidebar_item_plus_l, null);
                mTextView = (TextView) mView.findViewById(R.id.label);
                mImageView = (ImageView) mView.findViewById(R.id.action_more);
                mTextView.setOnClickListener(mOnClickListener);
                mTextView.setOnLongClickListener(mOnLongClickListener);
                mImageView.setOnClickListener(mOnClickListener);
                mImageView.setOnLongClickListener(mOnLongClickListener);
                mView.setTag(this);
                mTextView.setTextColor(mBar.getTextColorSetting(context));
                if (mNoPadding) {
                    mView.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void bindAction(Action action) {
                mTextView.setTag(action);
                mImageView.setTag(action);
                mTextView.setText(action.getLabel(context));
                mTextView.setCompoundDrawables(resolveIcon(action), null, null, null);
            }

            @Override
            public View getView() {
                return mView;
            }

        }
    }

	/**
	 * Created lazily and then reused, so its snapshot of the original values lasts for the
	 * adapter's lifetime.
	 */
	@Override
	public Filter getFilter() {
		if (mFilter==null){
			mFilter=new ArrayFilter();
		}
		return mFilter;
	}
	
    /**
     * <p>An array filter constrains the content of the array adapter.
     * An item is kept when its label contains the supplied text or
     * one of its words starts with it.</p>
     */
    private class ArrayFilter extends Filter {
    	
    	/**
    	 * Snapshot of mActions taken on the first filtering pass. Later passes filter this copy,
    	 * so an empty constraint restores the full list, but actions added to mActions after the
    	 * snapshot are not included.
    	 */
    	private ArrayList<Action> mOriginalValues;
    	
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalValues == null) {
            	mOriginalValues = new ArrayList<Action>(mActions);
            }
            // A null or empty constraint returns the snapshot list object itself as the result.
            if (prefix == null || prefix.length() == 0) {
                results.count = mOriginalValues.size();
                results.values = mOriginalValues;
            } else {
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<Action> values = mOriginalValues;
                final int count = values.size();

                final ArrayList<Action> FilteredArrList = new ArrayList<Action>();

                for (int i = 0; i < count; i++) {
                    Action value = values.get(i);
                    String valueText = value.getLabel(context);
                    // A null label is treated as empty, so it can match only the empty constraint,
                    // and that case is handled above.
                    if (valueText==null){
                    	valueText="";
                    }
                    valueText = valueText.toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString) || valueText.contains(prefixString)) {
                        FilteredArrList.add(value);
                    } else {
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Start at index 0, in case valueText starts with space(s)
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                FilteredArrList.add(value);
                                break;
                            }
                        }
                    }
                }

                results.count = FilteredArrList.size();
                results.values = FilteredArrList;
            }
            return results;
        }

        /**
         * Clearing mActions before addAll is harmless because the results list is always a
         * separate ArrayList, either the snapshot or a new match list, never mActions itself.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mActions.clear();
            mActions.addAll((List<Action>) results.values);
            notifyDataSetChanged();
        }

    }
    /**
     * Set lazily by getFilter.
     */
    Filter mFilter;


    /**
     * Carries one action and its loaded drawable from the background loop to onProgressUpdate; the
     * drawable may be null.
     */
    static class DataPair{
        public Action loadable;
        public Drawable bitmap;
        public DataPair(final Action loadable, final Drawable bitmap){
            this.loadable=loadable;
            this.bitmap=bitmap;
        }
    }

    /**
     * Takes actions as input, publishes DataPair progress and returns no result.
     */
    class IconLoader extends AsyncTaskCompat<Action, DataPair, Void> {

        protected final Context mContext;
        private Bar bar;

        /**
         * Keeps the bar, whose active and inactive icon color filters are passed to every getIcon
         * call.
         */
        public IconLoader(Context context, Bar bar) {
            mContext = context;
            this.bar = bar;
        }

        public IconLoader(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Action... actions) {
            for (Action action : actions) {
                try {
                    
                    publishProgress(new DataPair(action,action.getIcon(mContext, bar.getIconColorFilter(mContext), bar.getIconColorFilterDeactive(mContext)))); // load icon...
                    // Check if item is folder
                    if (action.getId() == 99999){
                        // if it is a folder, it may have
                        // child items
                    	ArrayList<Action> actions2 = ((FolderAction) action)
                                .getActions();
                        for (Action faction : actions2){
                        	publishProgress(new DataPair(faction,faction.getIcon(mContext, bar.getIconColorFilter(mContext), bar.getIconColorFilterDeactive(mContext)))); //load icon...
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

}
