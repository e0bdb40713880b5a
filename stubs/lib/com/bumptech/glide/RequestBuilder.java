// Stand-in for Glide's RequestBuilder: one load with its options; into() runs it (see Glide).
package com.bumptech.glide;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestBuilder extends BaseRequestOptions<RequestBuilder> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final Object model;

    RequestBuilder(Context context, Object model) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.model = model;
    }

    /**
     * The library returns the target and throws when called off the main thread; this stub returns
     * nothing and checks no thread.
     */
    public void into(final ImageView view) {
        final Object token = new Object();
        Glide.CURRENT.put(view, token);
        if (placeholderId != 0) view.setImageResource(placeholderId);
        else view.setImageDrawable(null);
        if (model == null || (model instanceof String && ((String) model).isEmpty())) {
            fail(view);
            return;
        }
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            start(view, token, view.getWidth(), view.getHeight());
            return;
        }
        // Wait for the view's size, as the library does.
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l <= 0 || b - t <= 0) return;
                v.removeOnLayoutChangeListener(this);
                if (Glide.CURRENT.get(view) == token) start(view, token, r - l, b - t);
            }
        });
    }

    private void start(final ImageView view, final Object token, final int width, final int height) {
        StringBuilder key = new StringBuilder(String.valueOf(model)).append('@').append(width).append('x').append(height);
        for (Transformation<Bitmap> t : transformations) key.append(';').append(t.getCacheKey());
        final String cacheKey = key.toString();
        Bitmap cached = Glide.MEMORY.get(cacheKey);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // The library cancels the view's older request and also keeps a disk cache; here an older
        // load runs on and fills the memory cache, and nothing reaches disk.
        Glide.EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(width, height);
                if (bitmap != null) {
                    for (Transformation<Bitmap> t : transformations) bitmap = t.transform(bitmap);
                    Glide.MEMORY.put(cacheKey, bitmap);
                }
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> {
                if (Glide.CURRENT.get(view) != token) return;
                if (result != null) view.setImageBitmap(result);
                else fail(view);
            });
        });
    }

    private void fail(ImageView view) {
        if (errorId != 0) view.setImageResource(errorId);
    }

    private Bitmap decode(int width, int height) throws IOException {
        Bitmap bitmap;
        if (model instanceof Integer) {
            Drawable d = context.getDrawable((Integer) model);
            if (d instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) d).getBitmap();
            } else {
                int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : width;
                int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : height;
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                d.setBounds(0, 0, w, h);
                d.draw(new Canvas(bitmap));
            }
        } else {
            Uri uri = model instanceof Uri ? (Uri) model : Uri.parse(model.toString());
            try (InputStream in = open(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        if (bitmap == null) return null;
        // Fit inside the target, keeping the aspect ratio.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }

    private InputStream open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            return connection.getInputStream();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) || ContentResolver.SCHEME_FILE.equals(scheme)
                || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) throw new IOException("Cannot open " + uri);
            return in;
        }
        throw new IOException("Unsupported model " + uri);
    }
}
