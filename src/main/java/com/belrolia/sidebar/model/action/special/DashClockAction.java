/*
 * Shows the current data of one DashClock extension as a sidebar entry, identified by that
 * extension's component name. createView inflates the layout once and reads fresh ExtensionData
 * from ExtensionManager on each call. It then either shows title, body and icon, with a tap that
 * launches the extension's click intent, or hides them for an empty state. The component name is
 * saved as a flattened string through getKey and read back by onTagChanged, and the extension
 * listing (title, icon) is fetched lazily and cached for getLabel and createDrawable.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.ExtensionData;
import com.belrolia.dashclock.ExtensionManager;
import com.belrolia.dashclock.ExtensionManager.ExtensionListing;
import com.belrolia.dashclock.Utils;
import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.model.ThemeConfig;
import com.belrolia.sidebar.view.SidebarView;

public class DashClockAction extends SidebarAction {

    /**
     * Must be set, through setComponentName or onTagChanged, before getKey, getLabel, createView
     * or toString is called.
     */
    ComponentName mComponentName;

    private View mView;

    private ImageView mIconView;

    private TextView mText1View;

    private TextView mText2View;

    private View mPaddingView;

    private TextView mEmptyView;

    /**
     * Filled on the first getExtensionListing call and reused after that.
     */
    ExtensionListing mExtensionListing = null;

    public DashClockAction() {

        super(28);
    }

    public ComponentName getComponentName() {

        return mComponentName;
    }

    public void setComponentName(ComponentName componentName) {

        mComponentName = componentName;
    }

    public ExtensionListing getExtensionListing(Context context) {

        // A null result is not cached, so the lookup is tried again on the next call.
        if (mExtensionListing == null) {
            mExtensionListing = ExtensionManager.getInstance(context)
                    .getExtensionListing(mComponentName);
        }

        return mExtensionListing;
    }

    @Override
    public View createView(final SidebarView parentView, final BarModel bar,
            final View convertView) {

        final Context context = parentView.getContext();

        // Inflation and view lookups happen once; later calls only rebind the same views.
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(
                    R.layout.action_dashclock, null);
            mIconView = (ImageView)mView.findViewById(R.id.icon);
            mText1View = (TextView)mView.findViewById(R.id.text1);
            mText2View = (TextView)mView.findViewById(R.id.text2);
            mPaddingView = mView.findViewById(R.id.padding);
            mEmptyView = (TextView)mView.findViewById(R.id.text_dashlock_empty);
        }

        final ExtensionData ed = ExtensionManager.getInstance(context)
                .getExtensionData(mComponentName);

        // Missing data and data without an expanded title both count as empty.
        boolean isEmpty = ed == null || TextUtils.isEmpty(ed.expandedTitle());

        if (isEmpty) {
            mText1View.setText(R.string.status_none);
            mIconView.setVisibility(View.GONE);
            mText1View.setVisibility(View.GONE);
            mText2View.setVisibility(View.GONE);
            mPaddingView.setVisibility(View.GONE);

            // Only bar type 11 shows the empty message; for other types the empty view keeps
            // whatever visibility it already had.
            if (bar.barType == 11) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText("No available information");
            }

        } else {
            // Hidden again in case an earlier empty state had shown it.
            mEmptyView.setVisibility(View.GONE);

            mIconView.setVisibility(View.VISIBLE);
            mText1View.setVisibility(View.VISIBLE);
            mText2View.setVisibility(View.VISIBLE);
            mPaddingView.setVisibility(View.VISIBLE);

            // The theme supplies the title color and the filter used to tint the extension icon.
            ThemeConfig theme = bar.getTheme(context, false);

            mText1View.setTextColor(theme.textColor1);
            mText2View.setTextColor(bar.getLabelColor(context));
            mText1View.setText(Utils.expandedTitleOrStatus(ed));
            String expandedBody = ed.expandedBody();
            // The body row is hidden when there is no body, so no blank line is left.
            mText2View.setVisibility(TextUtils.isEmpty(expandedBody) ? View.GONE : View.VISIBLE);
            mText2View.setText(ed.expandedBody());

            Bitmap icon = Utils.loadExtensionIcon(
                    context,
                    mComponentName,
                    ed.icon(),
                    ed.iconUri(),
                    theme.icColorFilter);

            mIconView.setImageBitmap(icon);

            // The listener is replaced on each bind and captures this call's data, so a tap uses
            // the latest click intent; with no intent the tap does nothing.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent clickIntent = ed.clickIntent();
                    if (clickIntent != null) {
                        closeSidebar(context);
                        // FLAG_ACTIVITY_NEW_TASK is needed because the view's context need not be
                        // an Activity.
                        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startSafely(context, clickIntent);
                    }
                }
            });
        }

        return mView;
    }

    @Override
    public boolean equals(Object o) {

        boolean res = false;

        // Any SidebarAction with the same row id counts as equal, whatever its class; other
        // objects fall back to the inherited equals.
        if (o instanceof SidebarAction) {
            SidebarAction action = (SidebarAction)o;
            res = action.getRowId() == this.getRowId();
        } else {
            res = super.equals(o);
        }

        return res;

    }

    @Override
    public String getLabel(Context context) {

        // Depends on the cached listing.
        return getExtensionListing(context).title;
    }

    @Override
    public String getKey() {

        // Requires a component name; this string is what onTagChanged reads back.
        return mComponentName.flattenToString();
    }

    @Override
    public void onTagChanged(String extra) {

        // Reverses getKey; ComponentName.unflattenFromString returns null for a string without
        // '/'.
        mComponentName = ComponentName.unflattenFromString(extra);
    }

    @Override
    public boolean isExclusive() {

        return true;
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter color_active,
            ColorFilter color_deactive) {

        // The listing's icon is tinted with the active filter, while the default drawable used
        // when there is no icon is returned untinted.
        Drawable res = getExtensionListing(context).icon;

        if (res != null) {
            res.setColorFilter(color_active);
        } else {
            res = context.getResources().getDrawable(R.drawable.action_app_default);
        }

        return res;
    }

    @Override
    public String toString() {

        // Uses getKey, so it also needs a component name.
        return getClass().getSimpleName() + ": " + getKey();
    }

}
