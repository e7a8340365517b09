package com.belrolia.dashclock;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.apps.dashclock.api.ExtensionData;

import java.io.InputStream;

/**
 * Helpers that turn an extension's published data into what a bar row shows.
 */
public class Utils {

    /**
     * The expanded title, or the short status when the extension gave no title.
     */
    public static String expandedTitleOrStatus(ExtensionData data) {
        String title = data.expandedTitle();
        return TextUtils.isEmpty(title) ? data.status() : title;
    }

    /**
     * The published icon, tinted with color: from iconUri when given, else the icon resource of the
     * extension's package. Null when neither can be loaded.
     */
    public static Bitmap loadExtensionIcon(Context context, ComponentName extension, int icon,
            Uri iconUri, int color) {
        try {
            Drawable drawable;
            if (iconUri != null) {
                InputStream in = context.getContentResolver().openInputStream(iconUri);
                drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                in.close();
            } else {
                drawable = context.createPackageContext(extension.getPackageName(), 0)
                        .getResources().getDrawable(icon).mutate();
            }
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                    Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            drawable.draw(new Canvas(bitmap));
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
