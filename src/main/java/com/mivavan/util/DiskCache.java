/*
 * Maps URLs to files in an app cache directory, preferring the internal cache and falling back to
 * the external cache. clear() deletes the stored files.
 */
package com.mivavan.util;

import android.content.Context;

import java.io.File;

public class DiskCache {
    private File dir;

    public DiskCache(Context context) {
        try {
            dir = context.getCacheDir();
        } catch (Throwable e) {
        }
        if (dir == null) {
            try {
                dir = context.getExternalCacheDir();
            } catch (Throwable e) {
            }
        }
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public File fileFor(String url) {
        // Names the file by the URL's hash code in decimal, e.g. "a" gives "97". Hash codes can be
        // negative, and URLs with equal hash codes share one file.
        String filename = String.valueOf(url.hashCode());
        return new File(dir, filename);
    }

    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
