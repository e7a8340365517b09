/*
 * Bitmap cache keyed by string. It tracks the summed byte size of its bitmaps and, after each put,
 * drops the least recently used entries until the total fits maxSize. size is changed only while
 * the map's lock is held.
 */
package com.mivavan.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
    // access-ordered, so eviction drops the least recently used entries first
    private Map<String, Bitmap> map = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));
    private long size = 0;
    private long maxSize = 1000000;

    public MemoryCache() {
        // A quarter of the heap limit, e.g. 256 MB gives 64 MB; this replaces the field's initial
        // value.
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Must run with the map lock held, because it walks the synchronized map's iterator; put is
     * its only caller.
     */
    private void evict() {
        if (size > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Bitmap> entry = iter.next();
                size -= sizeOf(entry.getValue());
                iter.remove();
                // Stops as soon as the total fits. If the newest bitmap alone exceeds maxSize,
                // every entry is removed, including that bitmap.
                if (size <= maxSize) {
                    break;
                }
            }
        }
    }

    long sizeOf(Bitmap bitmap) {
        // Bytes per row times rows, e.g. a 100x100 ARGB_8888 bitmap is 400 x 100 = 40000.
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap get(String key) {
        Bitmap bitmap = null;

        try {
            if (map.containsKey(key)) {
                // A get on the access-ordered map also marks this entry as the most recently used.
                bitmap = map.get(key);
            }

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Clears cache.
     */
    public void clear() {
        try {
            synchronized (map) {
                map.clear();
                size = 0;
            }
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }
    }

    /**
     * Set maximum cache size in bytes.
     */
    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }


    public void put(String key, Bitmap value) {
        try {
            synchronized (map) {
                if (map.containsKey(key)) {
                    Bitmap bitmap = map.get(key);
                    // The replaced bitmap's size is subtracted first, so putting the same key
                    // again is not counted twice.
                    size -= sizeOf(bitmap);
                }
                map.put(key, value);
                size += sizeOf(value);

                evict();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
