/*
 * Sidebar separator that draws either a plain coloured line or, when text is set, an inflated
 * label row. Its colour, height, alignment, default-colour flag and text are packed into getKey as
 * five '@'-separated fields. onTagChanged reads them back in the same order. createView builds the
 * view once and reuses it, so the choice between line and label is fixed on the first call. Only
 * the label form re-applies its colour, gravity and text on later calls.
 */
package com.belrolia.sidebar.model.action.builtin;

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
import com.belrolia.sidebar.model.BarModel;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.view.SidebarView;

public class DividerAction extends SidebarAction {

	/**
	 * -1 means no custom colour. Whenever it is -1 or useDefaultColor is true, createView uses the
	 * theme's icColorFilter value instead.
	 */
	int color = -1;
	int height = 2;// 2 divider height by default
	boolean alignRight = true;
	boolean useDefaultColor = true;
	public String text;

	private View view;

	public DividerAction() {
		super(31);
	}

	public void setUseDefaultColor(boolean useDefaultColor) {
		this.useDefaultColor=useDefaultColor;
	}
	
	public boolean isUseDefaultColor(){
		return this.useDefaultColor;
	}
	
	@Override
	public String getKey() {
		// Example: color -1, height 2, alignRight true, useDefaultColor true and null text give
		// "-1@2@true@true@". Null text becomes an empty trailing field.
		return color + "@" + height + "@" + Boolean.toString(alignRight) + "@" + Boolean.toString(useDefaultColor)+"@" + (text == null ? "" : text);
	}

	@Override
	public String getLabel(Context context) {
		// Falls back to the divider_line string when text is null or empty.
		return TextUtils.isEmpty(text) ? context.getString(R.string.divider_line) : text;
	}

	@Override
	public View createView(SidebarView sidebarView, BarModel bar, View convertView) {
		Context context = sidebarView.getContext();
		if (view == null) {
			
			//We use a simple view to draw a single line
			if(TextUtils.isEmpty(text)) {
				view = new View(context);
				// The height goes straight into the layout params as pixels, and the width fills
				// the list row.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, height);
				view.setLayoutParams(params);
				if (color == -1 || useDefaultColor) {
					view.setBackgroundColor(bar.getTheme(context, false).icColorFilter);
				} else {
					view.setBackgroundColor(color);
				}
			}else{
				view = LayoutInflater.from(context).inflate(R.layout.action_divider, null);
			}
		}

		// Runs only when the view is a TextView. The plain line View never is, so its colour and
		// height stay as they were set on creation.
		if (view != null && view instanceof TextView) {
			final TextView textView = (TextView) view;
			if (color == -1 || useDefaultColor) {
				textView.setTextColor(bar.getTheme(context, false).icColorFilter);
			} else {
				textView.setTextColor(color);
			}
			// alignRight picks right or left alignment, and the label is always centred
			// vertically.
			int gravity = alignRight ? Gravity.RIGHT : Gravity.LEFT;
			textView.setGravity(gravity | Gravity.CENTER_VERTICAL);
			textView.setText(text);
		}
		return view;
	}

	@Override
	public Drawable createDrawable(Context context, ColorFilter nonFocusFilter, ColorFilter blueFilter) {
		// A divider has no real icon, so it returns a transparent drawable.
		return context.getResources().getDrawable(R.drawable.transparent);
	}

	@Override
	public boolean isExclusive() {
		return true;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setAlignRight(boolean alignRight) {
		this.alignRight = alignRight;
	}
	
	public void setText(String text){
		this.text =text;
	}

	@Override
	public void onTagChanged(String tag) {
		// Fields are read by position. Missing trailing fields and numbers that fail to parse keep
		// their current values. Any boolean other than "true" reads as false. The split stops at 5
		// parts, so a label that contains '@' is kept whole.
		if (TextUtils.isEmpty(tag)) return;

		String[] _tokens = tag.split("@", 5);
		if (_tokens != null) {
			if (_tokens.length > 0) {
				try {
					this.color = Integer.parseInt(_tokens[0]);
				} catch (NumberFormatException exc) {
				}
			}
			if (_tokens.length > 1) {
				try {
					this.height = Integer.parseInt(_tokens[1]);
				} catch (NumberFormatException exc) {
				}
			}
			if (_tokens.length > 2) {
				try {
					this.alignRight = Boolean.parseBoolean(_tokens[2]);
				} catch (NumberFormatException exc) {
				}
			}
			if (_tokens.length > 3) {
				try {
					this.useDefaultColor = Boolean.parseBoolean(_tokens[3]);
				} catch (NumberFormatException exc) {
				}
			}
			if(_tokens.length > 4){
				this.text= _tokens[4];
			}
		}
	}

	public int getColor() {
		return color;
	}

	public int getHeight() {
		return height;
	}

	public boolean isAlignRight() {
		return alignRight;
	}

}
