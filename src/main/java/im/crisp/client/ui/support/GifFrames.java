package im.crisp.client.ui.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;

/**
 * The frames of one GIF, stepped one after another: a frame every 100 ms of its duration.
 */
public final class GifFrames {
    private static final int FRAME_MS = 100;

    private final Movie movie;
    private final Bitmap still;
    private final int duration;
    private final int frameCount;
    private int index = -1;
    private Bitmap current;

    private GifFrames(Movie movie, Bitmap still, int duration) {
        this.movie = movie;
        this.still = still;
        this.duration = Math.max(duration, FRAME_MS);
        this.frameCount = Math.max(1, this.duration / FRAME_MS);
    }

    /**
     * The frames of the GIF in the bytes, or null when they are no image. An image the decoder
     * cannot animate gives its one still frame.
     */
    public static GifFrames decode(byte[] bytes) {
        Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            return new GifFrames(movie, null, movie.duration());
        }
        Bitmap still = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return still == null ? null : new GifFrames(null, still, FRAME_MS);
    }

    public int getWidth() {
        return movie != null ? movie.width() : still.getWidth();
    }

    public int getHeight() {
        return movie != null ? movie.height() : still.getHeight();
    }

    /**
     * Total duration in ms.
     */
    public int getDuration() {
        return duration;
    }

    public int getFrameCount() {
        return frameCount;
    }

    /**
     * Steps to the next frame, back to the first after the last.
     */
    public void advance() {
        index = (index + 1) % frameCount;
        if (movie == null) {
            current = still;
            return;
        }
        current = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        movie.setTime(index * FRAME_MS);
        movie.draw(new Canvas(current), 0, 0);
    }

    public Bitmap getCurrentFrame() {
        return current;
    }
}
