package com.belrolia.sidebar.ui.popup;

import android.graphics.drawable.Drawable;

public class ActionItem {

	/**
	 * Marker type: PopupMenu.addItem checks for it and adds a divider view, ignoring any title or
	 * icon set on it.
	 */
	public static class DividerItem extends ActionItem {
	}

	/**
	 * Either field may be null; PopupMenu.addItem hides the icon or title view for a null value.
	 */
	private Drawable icon;
	private String title;

	/**
	 * Constructor
	 */
	public ActionItem() {
	}

	/**
	 * Constructor
	 * 
	 * @param title
	 *            Action item title
	 * @param icon
	 *            Action item icon
	 */
	public ActionItem(String title, Drawable icon) {
		setTitle(title);
		setIcon(icon);
	}

	/**
	 * Get action item icon
	 * 
	 * @return {@link Drawable} action item icon
	 */
	public Drawable getIcon() {
		return this.icon;
	}

	/**
	 * Get action item title
	 * 
	 * @return action item title
	 */
	public String getTitle() {
		return this.title;
	}

	/**
	 * Set action item icon
	 * 
	 * @param icon
	 *            {@link Drawable} action item icon
	 */
	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * Set action item title
	 * 
	 * @param title
	 *            action item title
	 */
	public void setTitle(String title) {
		this.title = title;
	}
}
