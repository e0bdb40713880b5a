/*
 * Plays an animated image inside a message bubble by turning decoded frames into rounded,
 * center-cropped drawables and cycling them on a Timer. bindContent hands the message and this
 * holder to the ComponentRegistry, and bind(GifFrames), the FramePlayer callback, starts playback.
 * Each start first stops the previous timer, and onViewRecycled stops it as well, so a recycled
 * holder does not keep an old loop running. The timer ticks on its own thread, but every frame
 * swap is posted to the UI thread.
 */
package im.crisp.client.ui.message.holder;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.ComponentRegistry;
import im.crisp.client.model2.Link;
import im.crisp.client.ui.support.BitmapRoundDrawable;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.GifFrames;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * ViewHolder for an animated image message
 */
final class AnimatedImageHolder extends MessageHolder implements ComponentRegistry.FramePlayer {
  public static final int PADDING_SMALL = (int) ClientInfo.dpToPx(6);
  public static final int MARGIN_TOP = (int) ClientInfo.dpToPx(7);
  private AppCompatImageView imageView;
  private Timer animationTimer;

  public AnimatedImageHolder(View view) {
    super(view);
    imageView = view.findViewById(R.id.image_message);
  }

  /**
   * Starts animating a list of frames
   *
   * @param frames The frames source
   */
  private void startAnimation(final GifFrames frames) {
    // A cancelled Timer cannot be scheduled again, so the old one is stopped and a new one is
    // created for every start.
    stopAnimation();
    animationTimer = new Timer();

    /* Prepare frames */
    float dstWidth = BitmapRoundDrawable.WIDTH_DIALOG;
    float dstHeight = BitmapRoundDrawable.HEIGHT_SMALL;
    int srcWidth = frames.getWidth();
    int srcHeight = frames.getHeight();
    // The larger ratio is used so the target box is fully covered, and then the centered source
    // region that maps onto it is cropped. With a 400x400 source and a 200x100 box: scale =
    // max(0.5, 0.25) = 0.5, and the crop is 400x200 at x = 0, y = 100, which scales back to
    // 200x100.
    float scale = Math.max(dstWidth / srcWidth, dstHeight / srcHeight);
    Matrix matrix = new Matrix();
    matrix.setScale(scale, scale);
    int scaledWidth = (int) Math.floor(dstWidth / scale);
    int scaledHeight = (int) Math.floor(dstHeight / scale);
    int x = (srcWidth - scaledWidth) / 2;
    int y = (srcHeight - scaledHeight) / 2;

    int duration = frames.getDuration();
    int count = frames.getFrameCount();
    final List<Drawable> drawables = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      frames.advance();
      Bitmap bm = frames.getCurrentFrame();
      Bitmap scaledBitmap = Bitmap.createBitmap(bm, x, y, scaledWidth, scaledHeight, matrix, false);
      drawables.add(new BitmapRoundDrawable(scaledBitmap, BitmapRoundDrawable.CORNER_SMALL));
    }

    TimerTask timerTask =
        new TimerTask() {
          public int index = 0;

          @Override
          public void run() {
            // The timer thread only posts; index is read and advanced inside the posted runnable,
            // on the UI thread.
            Crisp.runOnUiThread(
                () -> {
                  imageView.setImageDrawable(drawables.get(index));
                  if (++index >= count)
                    /* Loop back to beginning */
                    index = 0;
                });
          }
        };
    // The period is the total duration split evenly over the frames. For example, a duration of
    // 1000 over 10 frames gives one frame every 100 ms, starting immediately.
    animationTimer.schedule(timerTask, 0, duration / count);
  }

  private void stopAnimation() {
    if (animationTimer != null) {
      animationTimer.cancel();
      animationTimer.purge();
      animationTimer = null;
    }
  }

  public final void bindContent(Link message) {
    ComponentRegistry.getInstance().loadFrames(message, this);
  }

  @Override
  public void bind(GifFrames frames) {
    startAnimation(frames);
  }

  @Override
  public void onViewRecycled() {
    stopAnimation();
  }

  @Override
  public void applyTopMargin(boolean skip) {
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) messageContainer.getLayoutParams();
    // MARGIN_TOP is added above the bubble only when skip is true; the left, right and bottom
    // margins are kept as they are.
    layoutParams.setMargins(
        layoutParams.leftMargin, skip ? MARGIN_TOP : 0,
        layoutParams.rightMargin, layoutParams.bottomMargin);
    messageContainer.setLayoutParams(layoutParams);
  }
}
