package com.selrarel.media.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The settings every ImageFetcher shares: a memory cache of the images already loaded, by URL.
 */
public class ImageLoaderConfig {
    private static ImageLoaderConfig config;

    /**
     * Holds at most an eighth of the heap, counted in bitmap bytes; the least recently used go
     * first.
     */
    public final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    public static synchronized ImageLoaderConfig getConfig(Context context) {
        if (config == null) {
            config = new ImageLoaderConfig();
        }
        return config;
    }
}
