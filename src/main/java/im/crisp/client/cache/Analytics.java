package im.crisp.client.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The chat's image store: avatars and images loaded for the screens, and the registry of decoded
 * GIF frames. Cleared when the chat session is reset.
 */
public final class Analytics {
    private static Analytics instance;

    private static final ComponentRegistry componentRegistry = new ComponentRegistry();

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
}
