package im.crisp.client.ui.support;

import android.media.MediaPlayer;

/**
 * Plays the chat's audio messages, one at a time; released when the chat closes.
 */
public final class AudioPlayer {
    private static AudioPlayer instance;

    private MediaPlayer player;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Stops and frees the player, if one is playing.
     */
    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
