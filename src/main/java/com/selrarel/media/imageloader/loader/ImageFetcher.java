package com.selrarel.media.imageloader.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selrarel.media.imageloader.ImageLoaderConfig;
import com.selrarel.media.utils.InstalledApps;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads ad images over HTTP into ImageViews, through the memory cache of its config.
 */
public class ImageFetcher {
    private static final String TAG = "ImageFetcher";
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private ImageLoaderConfig config;

    public ImageFetcher(Context context) {
        this.context = context;
    }

    public void setConfig(ImageLoaderConfig config) {
        this.config = config;
    }

    /**
     * Shows the base64 placeholder at once, then the image at url: from the cache, or fetched off
     * the main thread, cached and set on the main thread. A fetched image is dropped when the
     * view's tag names another URL by then. An empty URL, or one that fails, keeps the
     * placeholder.
     */
    public void loadImage(final String url, final ImageView view, String placeholderBase64) {
        InstalledApps.setImageFromBase64(context, view, placeholderBase64);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = config.memoryCache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = fetch(url);
                if (bitmap == null) {
                    return;
                }
                config.memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = view.getTag();
                        if (tag == null || url.equals(tag)) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w(TAG, "image load failed: " + url, e);
            return null;
        }
    }
}
