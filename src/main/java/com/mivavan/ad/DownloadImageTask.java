/*
 * Fetches one image URL off the main thread and decodes it. It then sets the bitmap on the given
 * ImageView and stores it in the image cache under the package name.
 */
package com.mivavan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	Context ctx;
	ImageView bmImage;
	String pkg;

	public DownloadImageTask(Context ctx, ImageView bmImage, String pkg) {
		this.ctx = ctx;
		this.bmImage = bmImage;
		this.pkg = pkg;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap mIconBm = null;
		try {
			InputStream in = new URL(urldisplay).openStream();
			try {
				mIconBm = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return mIconBm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A failed download leaves result null, and that null is still set on the view and passed
		// to saveImageCache.
		bmImage.setImageBitmap(result);
		// Save caches image
		MistUtils.saveImageCache(ctx, result, pkg);
	}

}
