package com.belrolia.sidebar.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Icon shaping for the theme options of hidden (contact) items, and bitmap blobs for the
 * shortcut table. Option bit 1 draws the icon in a circle (tint, tintDrawable, toLineIcon), bit 4
 * with rounded corners (invertTint, invertDrawable, toGrayIcon).
 */
public class ColorUtils {

	public static Drawable tint(Drawable icon, int size) {
		return clip(icon, size, size / 2f);
	}

	public static Drawable invertTint(Drawable icon, int size) {
		return clip(icon, size, size / 8f);
	}

	public static Drawable tintDrawable(Drawable icon, int size) {
		return tint(icon, size);
	}

	public static Drawable invertDrawable(Drawable icon, int size) {
		return invertTint(icon, size);
	}

	public static Drawable toLineIcon(Drawable icon, int size) {
		return tint(icon, size);
	}

	public static Drawable toGrayIcon(Drawable icon, int size) {
		return invertTint(icon, size);
	}

	/**
	 * Draws the icon at size x size, keeping only the pixels inside a rounded square of the given
	 * corner radius (half the size gives a circle).
	 */
	private static Drawable clip(Drawable icon, int size, float radius) {
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, size, size), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.saveLayer(0, 0, size, size, paint);
		Rect bounds = icon.copyBounds();
		icon.setBounds(0, 0, size, size);
		icon.draw(canvas);
		icon.setBounds(bounds);
		canvas.restore();
		return new BitmapDrawable(Resources.getSystem(), out);
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
