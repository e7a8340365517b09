/*
 * Draws a separator in the sidebar. With no label it is a plain colored strip of a set height;
 * with a label it is an inflated text row. Color, height, alignment, the default-color flag and
 * the label are written by flatten as one '@'-separated string and read back by unflatten. The
 * view is built on the first getCustomView call; later calls only restyle it when it is a
 * TextView.
 */
package com.belrolia.sidebar.model.action.special;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.Action;
import com.belrolia.sidebar.model.Bar;
import com.belrolia.sidebar.view.SidebarView;

public class DividerAction extends Action {

    private View mView;

    public String mLabel;

    /**
     * -1 means no custom color; in that case, or when mDefault_color is true, the bar theme's
     * color is used.
     */
    int mColor = -1;

    /**
     * Height in pixels, used as the layout height of the plain strip.
     */
    int mDividerHeight = 2;

    boolean mRightAligment = true;

    boolean mDefault_color = true;

    public DividerAction() {

        super(31);
    }

    public boolean isDefault_color() {

        return mDefault_color;
    }

    public void setDefault_color(boolean mDefault_color) {

        this.mDefault_color = mDefault_color;
    }

    public void setLabel(String label) {

        this.mLabel = label;
    }

    public void setColor(int color) {

        mColor = color;
    }

    public int getColor() {

        return mColor;
    }

    public void setDividerHeight(int dividerHeight) {

        mDividerHeight = dividerHeight;
    }

    public int getDividerHeight() {

        return mDividerHeight;
    }

    public boolean isRightAligment() {

        return mRightAligment;
    }

    public void setRightAligment(boolean rightAligment) {

        mRightAligment = rightAligment;
    }

    @Override
    public String flatten() {

        // Example: color -1, height 2, right-aligned, default color and label "Tools" give
        // "-1@2@true@true@Tools"; a null label leaves a trailing "@" with an empty last part.
        StringBuilder value = new StringBuilder();
        value.append(mColor);
        value.append("@");
        value.append(mDividerHeight);
        value.append("@");
        value.append(Boolean.toString(mRightAligment));
        value.append("@");
        value.append(Boolean.toString(mDefault_color));
        value.append("@");
        value.append(mLabel == null ? "" : mLabel);
        return value.toString();
    }

    @Override
    public void unflatten(String extra) {

        if (!TextUtils.isEmpty(extra)) {
            // A missing part leaves that field at its current value, and an unparsable number is
            // ignored.
            String[] arrVal = extra.split("@", 5);
            if (arrVal != null) {
                if (arrVal.length > 0) {
                    try {
                        mColor = Integer.parseInt(arrVal[0]);
                    } catch (NumberFormatException ignore) {}
                }
                if (arrVal.length > 1) {
                    try {
                        mDividerHeight = Integer.parseInt(arrVal[1]);
                    } catch (NumberFormatException ignore) {}
                }
                if (arrVal.length > 2) {
                    try {
                        // Boolean.parseBoolean gives false for any text other than "true",
                        // ignoring case.
                        mRightAligment = Boolean.parseBoolean(arrVal[2]);
                    } catch (NumberFormatException ignore) {}
                }
                if (arrVal.length > 3) {
                    try {
                        mDefault_color = Boolean.parseBoolean(arrVal[3]);
                    } catch (NumberFormatException ignore) {}
                }
                if (arrVal.length > 4) {

                    // The split stops at 5 parts, so an empty label gives an empty last part and a
                    // label containing '@' is kept whole.
                    mLabel = arrVal[4];
                }
            }
        }
    }

    @Override
    public String getLabel(Context context) {

        // An empty or null label falls back to the generic divider name.
        return TextUtils.isEmpty(mLabel) ? context.getString(R.string.divider_line) : mLabel;
    }

    @Override
    public Drawable getIcon(Context context, ColorFilter color_active,
            ColorFilter color_deactive) {

        // A transparent icon keeps the divider from showing a picture in icon lists.
        return context.getResources().getDrawable(R.drawable.transparent);
    }

    @Override
    public boolean useCustomView() {

        return true;
    }

    @Override
    public View getCustomView(final SidebarView parentView, final Bar bar,
            final View convertView) {

        final Context context = parentView.getContext();

        if (mView == null) {
            // The kind of view is fixed when it is first built, so a later label change does not
            // switch between the strip and the text row.
            if (TextUtils.isEmpty(mLabel)) {
                mView = new View(context);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mDividerHeight);
                mView.setLayoutParams(params);
                // The strip takes the theme color unless a custom color is set and the default
                // flag is off.
                if (mColor == -1 || mDefault_color)
                    mView.setBackgroundColor(bar.getBarTheme(context, false).icColorFilter);
                else
                    mView.setBackgroundColor(mColor);
            } else {
                mView = LayoutInflater.from(context).inflate(R.layout.action_divider, null);
            }
        }

        // Color, alignment and text are applied on every call, but only when the view is a
        // TextView, which the plain strip never is.
        if (mView != null && mView instanceof TextView) {
            TextView tv = (TextView)mView;

            if (mColor == -1 || mDefault_color)
                tv.setTextColor(bar.getBarTheme(context, false).icColorFilter);
            else
                tv.setTextColor(mColor);

            // Example: right alignment combines CENTER_VERTICAL with RIGHT, so the label sits
            // vertically centered against the right edge.
            tv.setGravity(Gravity.CENTER_VERTICAL
                    | (mRightAligment ? Gravity.RIGHT : Gravity.LEFT));
            tv.setText(mLabel);
        }

        return mView;
    }

}
