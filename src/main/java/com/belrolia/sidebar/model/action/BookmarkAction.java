/*
 * Hidden sidebar shortcut, with action id 15, that opens a stored URL. The bookmark id and URL are
 * kept as a key of the form id@url, written by getKey and parsed by onTagChanged, and equality
 * uses the id alone. A tap opens the URL with an ACTION_VIEW intent, or routes the key through
 * HelperActivity when an unlock is needed. A long press only consumes the event, and the icon and
 * label are cached after the first successful lookup.
 */
package com.belrolia.sidebar.model.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.model.SidebarAction;
import com.belrolia.sidebar.ui.HelperActivity;
import com.belrolia.sidebar.util.SidebarHelper;

public class BookmarkAction extends SidebarAction {
    long bookmarkId = -1;
    String url;

    String cachedLabel;
    Drawable cachedIcon;

    public BookmarkAction() {
        super(15);
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter cfOn, ColorFilter cfOff) {
        // The icon is looked up by bookmark id through SidebarHelper.getContactIcon. When that
        // returns null, the bundled bookmark drawable is used instead, and either result stays
        // cached.
        if (cachedIcon == null) {
            cachedIcon = SidebarHelper.getContactIcon(context, getBookmarkId());
            if (cachedIcon == null) {
                cachedIcon = context.getResources().getDrawable(R.drawable.ic_bookmark);
            }
        }
        return cachedIcon;
    }

    @Override
    public String getLabel(Context context) {
        if (!TextUtils.isEmpty(cachedLabel)) {
            return cachedLabel;
        }

        // An empty lookup result does not end the caching: the next call queries again, and this
        // call falls back to the URL.
        cachedLabel = SidebarHelper.getContactName(context, bookmarkId);
        if (!TextUtils.isEmpty(cachedLabel)) {
            return cachedLabel;
        }

        return getUrl();
    }

    @Override
    public boolean isHidden() {
        return true;
    }

    public void setBookmarkId(long id) {
        this.bookmarkId = id;
    }

    @Override
    public void onTagChanged(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            String[] values = tag.split("@");
            if (values.length >= 2) {
                // Integer.parseInt throws NumberFormatException for a non-numeric id or one beyond
                // the int range, even though the field is a long.
                setBookmarkId(Integer.parseInt(values[0]));
                setUrl(values[1]);
            } else if (values.length == 1) {
                setBookmarkId(Integer.parseInt(values[0]));
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean onLongClick(Context context) {
        return true;
    }

    @Override
    public void onClick(Context context) {
        if (!needsUnlock(context)) {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }

        Intent i = new Intent(context, HelperActivity.class);
        i.putExtra("id_action_recent", 15);
        i.putExtra("extra_action_data", getKey());
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public boolean equals(Object o) {
        boolean ok = false;
        if (o != null) {
            if (o instanceof BookmarkAction) {
                final BookmarkAction action = (BookmarkAction) o;
                // Two bookmarks with the same id are equal even if their URLs differ.
                if (bookmarkId == action.getBookmarkId()) {
                    ok = true;
                }
            } else {
                ok = super.equals(o);
            }
        }
        return ok;
    }

    @Override
    public String getKey() {
        return TextUtils.isEmpty(getUrl()) ? bookmarkId + "@" : bookmarkId + "@" + getUrl();
    }

    public long getBookmarkId() {
        return bookmarkId;
    }

    public String getUrl() {
        return url;
    }
}
