package im.crisp.client.cache;

import java.util.HashMap;

/**
 * The decoded frames of the GIFs shown in the chat, by URL. A new GIF search drops them.
 */
public final class ComponentRegistry {
    final HashMap<String, Object> frames = new HashMap<>();

    public synchronized void reset() {
        frames.clear();
    }
}
