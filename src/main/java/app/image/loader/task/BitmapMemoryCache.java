/*
 * Two-tier in-memory bitmap cache: a byte-bounded LRU holds strong references and, when an entry
 * leaves it, hands the bitmap to a small access-ordered map of soft references the garbage
 * collector may clear. getBitmap checks the LRU first, then promotes a still-live soft entry back
 * into the LRU.
 */
package app.image.loader.task;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {
    /**
     * Both tiers are static, so each construction replaces them for every instance.
     */
    private static LruCache<String, Bitmap> lruCache;
    private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;

    BitmapMemoryCache() {
        // The limit is in bytes because sizeOf returns byte counts: 1,048,576 bytes holds, for
        // example, two 512x512 RGB_565 bitmaps of 524,288 bytes each.
        lruCache = new LruCache<String, Bitmap>(1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // Entries dropped from the LRU cache are kept as soft references, under the soft
                // cache's lock as getBitmap reads it
                if (oldValue != null) {
                    synchronized (BitmapMemoryCache.softCache) {
                        BitmapMemoryCache.softCache.put(key, new SoftReference<>(oldValue));
                    }
                }
            }

            @Override
            @SuppressLint("NewApi")
            protected int sizeOf(String key, Bitmap value) {
                if (value != null) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        return value.getAllocationByteCount();
                    }
                    return value.getRowBytes() * value.getHeight();
                }
                return super.sizeOf(key, value);
            }
        };
        // Access order (true) plus removeEldestEntry keeps at most 20 soft entries, dropping the
        // least recently used when a 21st is added.
        softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(20, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
                return size() > 20;
            }
        };
    }

    public Bitmap getBitmap(String key) {
        Bitmap result = null;
        synchronized (lruCache) {
            result = lruCache.get(key);
            if (result != null) {
                return result;
            }
        }
        // A live soft entry moves back into the LRU and out of the soft map; a cleared one is just
        // removed.
        synchronized (softCache) {
            SoftReference<Bitmap> bitmapReference = softCache.get(key);
            if (bitmapReference != null) {
                Bitmap bitmap = bitmapReference.get();
                if (bitmap != null) {
                    lruCache.put(key, bitmap);
                    softCache.remove(key);
                    return bitmap;
                }
                softCache.remove(key);
            }
        }
        return null;
    }

    /**
     * Takes the soft cache's lock, then the LRU's (as getBitmap does when it promotes an entry), so
     * an eviction into the soft cache cannot deadlock with a getBitmap.
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null && !TextUtils.isEmpty(key)) {
            synchronized (softCache) {
                lruCache.put(key, bitmap);
            }
        }
    }
}
