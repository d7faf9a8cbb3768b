/*
 * Decodes album art from content uris on a pool of three worker threads, keeps the bitmaps in an
 * LRU cache, and posts each result back to the main thread. DisplayImage records which uri each
 * ImageView asked for last. A late result is applied only if its view still wants that uri.
 */
package com.pelnotra.mediaplayer.lazylist;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads album art from content uris off the UI thread and keeps the decoded images in memory.
 * A recycled row shows only the image it asked for last; a uri with no art leaves it empty.
 */
public class ImageLoader {

    private final ContentResolver resolver;
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * Weak keys let views that are gone drop out without explicit removal.
     */
    private final Map<ImageView, String> imageViews = Collections
            .synchronizedMap(new WeakHashMap<ImageView, String>());
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        resolver = context.getContentResolver();
    }

    public void DisplayImage(final String uri, final ImageView imageView) {
        imageViews.put(imageView, uri);
        Bitmap bitmap = uri == null ? null : memoryCache.get(uri);
        // Sets the cached image, or null, at once, so a recycled row never keeps an earlier song's
        // art while loading.
        imageView.setImageBitmap(bitmap);
        if (bitmap != null || uri == null || uri.isEmpty()) {
            return;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = decode(uri);
                // A failed decode is not cached, so that uri is tried again on its next display;
                // null is still posted, which clears the view.
                if (loaded != null) {
                    memoryCache.put(uri, loaded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the row was rebound to another uri in the meantime, this stale result
                        // is dropped.
                        if (uri.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(String uri) {
        try (InputStream in = resolver.openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
