// Stand-in for Glide's entry point: hands out request managers and keeps a memory cache of decoded images.
package com.bumptech.glide;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class Glide {
    private static Glide instance;

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override protected int sizeOf(String key, Bitmap value) { return value.getByteCount(); }
            };

    private final BitmapPool bitmapPool = new BitmapPool() {
        @Override public Bitmap get(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        }

        // This stub drops the bitmap, so get always allocates a fresh one, whereas Glide's pool
        // keeps returned bitmaps for reuse.
        @Override public void put(Bitmap bitmap) {}
    };

    private Glide() {}

    public static synchronized Glide get(Context context) {
        if (instance == null) instance = new Glide();
        return instance;
    }

    /**
     * This stub builds a new manager on every call with no lifecycle link, whereas Glide ties
     * requests to the activity or fragment lifecycle.
     */
    public static RequestManager with(Context context) { return new RequestManager(context); }

    public BitmapPool getBitmapPool() { return bitmapPool; }

    Bitmap cached(String url) { return memoryCache.get(url); }

    void cache(String url, Bitmap bitmap) { memoryCache.put(url, bitmap); }

    public void onLowMemory() { memoryCache.evictAll(); }

    public void onTrimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) memoryCache.evictAll();
        else if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
                || level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) memoryCache.trimToSize(memoryCache.maxSize() / 2);
    }
}
