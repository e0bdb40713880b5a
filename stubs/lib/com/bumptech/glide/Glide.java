// Stand-in for Glide: loads a picture (http/https URL, content/file Uri or drawable resource)
// into an ImageView. The download and decoding run on worker threads; the picture is fitted to
// the view's size, transformed, kept in a small memory cache and shown on the main thread, with
// the placeholder shown meanwhile and the error drawable (else the placeholder) on failure. A
// newer load into the same view replaces the older one.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Glide {
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "glide-source");
        t.setDaemon(true);
        return t;
    });
    static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The newest load of each view; a finishing older load leaves the view alone. */
    static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private Glide() {
    }

    public static RequestManager with(View view) {
        return new RequestManager(view.getContext());
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
