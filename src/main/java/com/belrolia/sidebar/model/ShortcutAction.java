/*
 * Sidebar action that launches a shortcut stored in SidebarDatabase, identified by a numeric id
 * carried in the tag "@@<id>". The icon and label are read from the database on first use and
 * cached in fields. A click fetches the stored intent and starts it, and shows a toast if that
 * fails.
 */
package com.belrolia.sidebar.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrolia.sidebar.R;
import com.belrolia.sidebar.database.SidebarDatabase;
import com.belrolia.sidebar.util.SidebarHelper;

public class ShortcutAction extends SidebarAction {

    private String label;
    private long shortcutId;
    private Drawable icon;

    public ShortcutAction() {
        super(100);
    }

    @Override
    public String getKey() {
        // Inverse of onTagChanged: id 42 gives "@@42", which onTagChanged parses back to 42.
        return "@@" + shortcutId;
    }

    @Override
    public Drawable createDrawable(Context context, ColorFilter colorFilter,
            ColorFilter deaciveColorFilter) {
        // Cached after the first lookup that finds something. A null result leaves icon null, so
        // the lookup runs again on the next call.
        if (icon == null) {
            // first, priority to use custom icon
            Bitmap bm = SidebarDatabase.getInstance(context).getShortcutIcon(
                    shortcutId);
            if (bm != null) {
                icon = new BitmapDrawable(bm);
            } else {
                try {
                    Intent intent = SidebarDatabase.getInstance(context)
                            .getShortcutIntent(shortcutId);
                    if (intent != null) {
                        ComponentName name = intent.getComponent();
                        // Prefers the icon of the exact component and falls back to the intent's
                        // package.
                        if (name != null) {
                            icon = SidebarHelper.getAppIcon(context,
                                    name.getPackageName(), name.getClassName());
                        }

                        if (icon == null) {
                            icon = SidebarHelper.getAppIcon(context,
                                    intent.getPackage(), (String) null);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        return icon;
    }

    @Override
    public String getLabel(Context context) {
        // Only a non-empty name is kept; an empty one is fetched again on the next call.
        if (TextUtils.isEmpty(label)) {
            label = SidebarDatabase.getInstance(context).getShortcutName(
                    shortcutId);
        }
        return label;
    }

    public void setShortcutId(long shortcutId) {
        this.shortcutId = shortcutId;
    }

    @Override
    public void onTagChanged(String tag) {
        try {
            // Every "@@" is removed before parsing. An unparsable tag sets the id to -1, and later
            // database lookups use -1.
            tag = tag.replace("@@", "");
            shortcutId = Long.parseLong(tag);
        } catch (Throwable t) {
            shortcutId = -1;
            t.printStackTrace();
        }
    }

    @Override
    public boolean onLongClick(Context context) {
        return false;
    }

    @Override
    public void onClick(Context context) {
        // A missing intent makes setSourceBounds throw, which ends in the toast branch like any
        // other launch failure.
        try {
            Intent shortcutIntent = SidebarDatabase.getInstance(context)
                    .getShortcutIntent(shortcutId);
            shortcutIntent.setSourceBounds(new Rect(20, 458, 190, 662));
            startSafely(context, shortcutIntent);
        } catch (Throwable t) {
            Toast.makeText(context,
                    context.getString(R.string.error_old_version_shortcut),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }

        if (object instanceof ShortcutAction) {
            ShortcutAction bar = (ShortcutAction) object;
            // Two shortcuts are equal when their ids match, whatever their cached label or icon.
            return shortcutId == bar.shortcutId;
        }
        return super.equals(object);
    }
}
