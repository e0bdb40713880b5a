package im.crisp.client.cache;

import im.crisp.client.Crisp;
import im.crisp.client.model2.Link;
import im.crisp.client.ui.support.GifFrames;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

/**
 * The decoded frames of the GIFs shown in the chat, by URL. A new GIF search drops them.
 */
public final class ComponentRegistry {
    final HashMap<String, Object> frames = new HashMap<>();

    /**
     * What shows a GIF: it gets the frames once they are decoded, and stops when its row goes.
     */
    public interface FramePlayer {
        void bind(GifFrames frames);

        void onViewRecycled();
    }

    public static ComponentRegistry getInstance() {
        return Analytics.getComponentRegistry();
    }

    public synchronized void reset() {
        frames.clear();
    }

    /**
     * Downloads and decodes the GIF of the link on a worker thread, once per URL, and hands the
     * frames to the player on the main thread.
     */
    public void loadFrames(Link animation, FramePlayer player) {
        final String url = animation.getUrl().toString();
        Object cached;
        synchronized (this) {
            cached = frames.get(url);
        }
        if (cached instanceof byte[]) {
            GifFrames decoded = GifFrames.decode((byte[]) cached);
            if (decoded != null) {
                player.bind(decoded);
            }
            return;
        }
        Analytics.loader.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                final byte[] bytes = out.toByteArray();
                final GifFrames decoded = GifFrames.decode(bytes);
                if (decoded != null) {
                    synchronized (this) {
                        frames.put(url, bytes);
                    }
                    Crisp.runOnMainThread(() -> player.bind(decoded));
                }
            } catch (Exception ignored) {
            }
        });
    }
}
