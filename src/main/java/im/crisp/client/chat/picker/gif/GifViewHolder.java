/*
 * Shows one animated GIF in a picker row. bind(Link) asks the ComponentRegistry for frames and
 * sets up the click. When the frames come back through bind(GifFrames), every frame is cropped,
 * scaled and rounded once, and a Timer then cycles them into the image view. The timer field is
 * the only per-holder state; startAnimation and onViewRecycled both cancel it, so a rebound or
 * recycled row never has two timers posting frames.
 */
package im.crisp.client.chat.picker.gif;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.ComponentRegistry;
import im.crisp.client.model2.Link;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.BitmapRoundDrawable;
import im.crisp.client.ui.support.GifFrames;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

final class GifViewHolder extends RecyclerView.ViewHolder implements ComponentRegistry.FramePlayer {
    private final AppCompatImageView gifImage;
    /**
     * Non-null only while an animation runs; each start cancels the old timer before replacing it.
     */
    private Timer timer;

    public GifViewHolder(@NonNull View itemView) {
        super(itemView);
        gifImage = itemView.findViewById(R.id.image_gif);
    }

    /**
     * Cancelling and then nulling the field makes a second call a no-op.
     */
    private void stopAnimation() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    private void startAnimation(GifFrames frames) {
        stopAnimation();
        timer = new Timer();

        final float scaledW = BitmapRoundDrawable.WIDTH_DIALOG;
        final float scaledH = BitmapRoundDrawable.HEIGHT_SMALL;
        final int w = frames.getWidth();
        final int h = frames.getHeight();

        // setup offset and size for GIF scaled inside ImageView
        final float scale = Math.max(scaledW / w, scaledH / h);
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        final int centeredW = (int) Math.floor(scaledW / scale);
        final int centeredH = (int) Math.floor(scaledH / scale);
        final int offsetX = (w - centeredW) / 2;
        final int offsetY = (h - centeredH) / 2;

        final int duration = frames.getDuration();
        final int frameCount = frames.getFrameCount();

        // Every frame is decoded up front, so each timer tick only swaps in a ready drawable.
        final ArrayList<Drawable> drawables = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {
            frames.advance();
            final Bitmap scaledBitmap = Bitmap.createBitmap(frames.getCurrentFrame(), offsetX, offsetY, centeredW, centeredH, matrix, false);
            drawables.add(new BitmapRoundDrawable(scaledBitmap, BitmapRoundDrawable.CORNER_SMALL));
        }

        // cycles through the prepared frames on the UI thread
        final TimerTask timerTask = new TimerTask() {
            public int frameIndex = 0;

            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the view update and the frameIndex
                // changes are posted to the main thread.
                Crisp.runOnMainThread(() -> {
                    gifImage.setImageDrawable(drawables.get(frameIndex));
                    frameIndex++;
                    if (frameIndex >= frameCount) {
                        frameIndex = 0;
                    }
                });
            }
        };
        // The period uses integer division: a 1000 ms GIF with 10 frames redraws every 100 ms,
        // starting at once.
        timer.schedule(timerTask, 0, duration / frameCount);
    }

    /**
     * Requests the GIF frames for this message; they arrive later through bind(frames), which
     * starts the animation.
     */
    public final void bind(Link message) {
        ComponentRegistry.getInstance().loadFrames(message, this);
        gifImage.setOnClickListener(v -> ActionDispatcher.getInstance().notifyChannel(message));
    }

    @Override
    public void bind(GifFrames frames) {
        startAnimation(frames);
    }

    @Override
    public void onViewRecycled() {
        // Stops the timer so a reused row does not keep drawing frames of its previous GIF.
        stopAnimation();
    }
}
