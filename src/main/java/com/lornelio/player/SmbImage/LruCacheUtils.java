package com.lornelio.player.SmbImage;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the SMB posters, keyed by their URL. It holds up to an eighth of the heap,
 * counted in KB of bitmap bytes.
 */
public class LruCacheUtils {

    private LruCache<String, Bitmap> mMemoryCache;

    public LruCacheUtils() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public void clearCache() {
        mMemoryCache.evictAll();
    }
}
