/*
 * Keeps one Volley request queue and one image loader, backed by an in-memory bitmap cache, in
 * static fields. init must run before addRequest or getImageLoader; until then both fields are
 * null.
 */
package com.gardalor.sdk.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The process-wide request queue and image loader. init is called from every entry point; only
 * the first call sets them up.
 */
public class VolleyManager {

    /**
     * The LruCache has no sizeOf override, so it counts entries: it keeps at most 20 bitmaps and
     * evicts the least recently used one.
     */
    private static final int CACHE_SIZE = 20;

    private static RequestQueue mRequestQueue;
    private static ImageLoader mImageLoader;

    private VolleyManager() {}

    public static synchronized void init(Context context) {
        if (mRequestQueue == null) {
            // Using the application context keeps the long-lived queue from holding on to an
            // activity.
            mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
            mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(CACHE_SIZE);

                @Override
                public Bitmap getBitmap(String url) {
                    return mCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mCache.put(url, bitmap);
                }
            });
        }
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public static void addRequest(Request<?> request) {
        // Throws NullPointerException if init has not run yet.
        mRequestQueue.add(request);
    }

}
