/*
 * A singleton holding at most one MediaPlayer, the URI it plays and the row Listener it reports
 * to. play either resumes the player for the same URI, or resets the previous row, releases the
 * old player and prepares a new one asynchronously, starting playback once prepared. While audio
 * plays, a main-thread ticker reports the position every 250 ms. Pause, completion, errors and
 * release each stop the ticker.
 */
package im.crisp.client.ui.support;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the chat's audio messages, one at a time; released when the chat closes.
 */
public final class AudioPlayer {
    private static final long TICK_MS = 250;

    private static AudioPlayer instance;

    private MediaPlayer player;
    private Uri uri;
    private Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself only while the player is playing and a listener exists, so it ends by
     * itself after a pause or release.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && listener != null) {
                listener.onPositionChanged(player.getCurrentPosition());
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * What an audio row is told about its playback.
     */
    public interface Listener {
        void enablePlayButton();

        void disablePlayButton();

        void resetPlayback();

        void onPlaybackError();

        void onIsPlayingChanged(boolean isPlaying);

        void onPositionChanged(long position);
    }

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /**
     * Plays the audio at the URI: resumes it when it is the one paused, else stops the one
     * playing, resets its row and streams the new one.
     */
    public synchronized void play(Uri uri, Listener listener) {
        // Same URI with a live player: the new listener takes over, and playback resumes if
        // paused; a call while already playing only swaps the listener.
        if (player != null && uri.equals(this.uri)) {
            this.listener = listener;
            if (!player.isPlaying()) {
                player.start();
                listener.onIsPlayingChanged(true);
                handler.post(ticker);
            }
            return;
        }
        // The old row is told to reset before its player is released.
        if (player != null && this.listener != null) {
            this.listener.resetPlayback();
        }
        release();
        this.uri = uri;
        this.listener = listener;
        // Stored in the field before preparing, so a release during preparation frees this player.
        final MediaPlayer created = new MediaPlayer();
        player = created;
        // The button stays disabled until the prepared callback enables it.
        listener.disablePlayButton();
        try {
            created.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
            created.setDataSource(uri.toString());
            // These callbacks use the listener captured for this play, not the field.
            created.setOnPreparedListener(mp -> {
                listener.enablePlayButton();
                mp.start();
                listener.onIsPlayingChanged(true);
                handler.post(ticker);
            });
            created.setOnCompletionListener(mp -> {
                // Completion keeps the player and URI, so playing the same URI again calls start,
                // which replays from the beginning.
                handler.removeCallbacks(ticker);
                listener.resetPlayback();
            });
            created.setOnErrorListener((mp, what, extra) -> {
                release();
                listener.onPlaybackError();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            created.prepareAsync();
        } catch (Exception e) {
            release();
            listener.onPlaybackError();
        }
    }

    public synchronized void pause(Uri uri) {
        // Only the current URI, and only while it is playing; any other call is ignored.
        if (player != null && uri.equals(this.uri) && player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(ticker);
            listener.onIsPlayingChanged(false);
        }
    }

    /**
     * Stops and frees the player, if one is playing.
     */
    public synchronized void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        // With the URI cleared, the next play builds a new player whatever URI it gets.
        uri = null;
    }
}
