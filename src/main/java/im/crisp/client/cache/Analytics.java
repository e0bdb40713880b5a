package im.crisp.client.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import im.crisp.client.Crisp;
import im.crisp.client.model.Author;
import im.crisp.client.network.avatar.AvatarLoader;
import im.crisp.client.ui.support.ShapeDrawable;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat's image store: avatars and images loaded for the screens, and the registry of decoded
 * GIF frames. Cleared when the chat session is reset.
 */
public final class Analytics {
    private static Analytics instance;

    private static final ComponentRegistry componentRegistry = new ComponentRegistry();

    static final ExecutorService loader = Executors.newFixedThreadPool(2);

    /**
     * Loaded images by URL.
     */
    final HashMap<String, Bitmap> images = new HashMap<>();

    private Analytics() {
    }

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static Analytics getInstance(Context context) {
        return getInstance();
    }

    public static ComponentRegistry getComponentRegistry() {
        return componentRegistry;
    }

    /**
     * Drops every loaded image and GIF frame.
     */
    public synchronized void clear() {
        images.clear();
        componentRegistry.reset();
    }

    /**
     * A plain disc the size of an avatar, shown while none is loaded or for anonymous authors.
     */
    public void showPlaceholder(ImageView view, int px) {
        view.setImageDrawable(new ShapeDrawable(0xFFB0BEC5, px));
    }

    /**
     * Loads the author's avatar from the image service into the view, cropped to a circle.
     */
    public void loadAvatar(ImageView view, int px, Author author) {
        showPlaceholder(view, px);
        URL url = author.userId != null ? AvatarLoader.buildOperatorAvatarUrl(author.userId) : AvatarLoader.buildWebsiteAvatarUrl();
        if (url == null) {
            return;
        }
        // The query is a timestamp; the image is the same for one author and size.
        String key = url.getProtocol() + "://" + url.getHost() + url.getPath();
        view.setTag(key);
        loadBitmap(url, key, bitmap -> {
            if (key.equals(view.getTag())) {
                view.setImageBitmap(circle(bitmap, px));
            }
        });
    }

    public void loadImage(ImageView view, int px, Author author) {
        loadAvatar(view, px, author);
    }

    /**
     * Fetches the image at the URL on a worker thread, once, and hands it over on the main thread.
     */
    public void loadBitmap(URL url, String key, BitmapCallback callback) {
        Bitmap cached;
        synchronized (this) {
            cached = images.get(key);
        }
        if (cached != null) {
            // Handed over later even when cached, as a download would be.
            Crisp.runOnMainThread(() -> callback.onBitmap(cached));
            return;
        }
        loader.execute(() -> {
            Bitmap bitmap = null;
            try (InputStream in = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception ignored) {
            }
            if (bitmap != null) {
                final Bitmap loaded = bitmap;
                synchronized (this) {
                    images.put(key, loaded);
                }
                Crisp.runOnMainThread(() -> callback.onBitmap(loaded));
            }
        });
    }

    private static Bitmap circle(Bitmap source, int px) {
        Bitmap out = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new android.graphics.BitmapShader(Bitmap.createScaledBitmap(source, px, px, true),
                android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        canvas.drawCircle(px / 2f, px / 2f, px / 2f, paint);
        return out;
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
