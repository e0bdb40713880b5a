/*
 * Shows a remote image message by placing a RemoteImageView, created in code, into the message
 * content frame and handing it the URL on each bind. The top margin follows the same skip rule as
 * the animated image holder but uses MARGIN_LARGE.
 */
package im.crisp.client.ui.message.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import im.crisp.client.R;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.RemoteImageView;

import java.net.URL;

/**
 * ViewHolder for an image message
 */
final class RemoteImageHolder extends MessageHolder {
  public static final int IMAGE_WIDTH = (int) ClientInfo.dpToPx(180);
  public static final int IMAGE_HEIGHT = (int) ClientInfo.dpToPx(100);
  public static final int MARGIN_SMALL = (int) ClientInfo.dpToPx(6);
  public static final int MARGIN_LARGE = (int) ClientInfo.dpToPx(7);
  private RemoteImageView image;

  public RemoteImageHolder(Context context, View view) {
    super(view);
    FrameLayout content = view.findViewById(R.id.message_content);
    image = new RemoteImageView(context);
    // The image view fills the content frame, so its size comes from the frame's layout.
    content.addView(
        image, new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  public final void bindImage(URL url) {
    image.setImageURL(url);
  }

  @Override
  public void applyTopMargin(boolean skip) {
    LinearLayout.LayoutParams layoutParams =
        (LinearLayout.LayoutParams) messageContainer.getLayoutParams();
    // Only the top margin changes: MARGIN_LARGE when skip is true, zero otherwise.
    layoutParams.setMargins(
        layoutParams.leftMargin, skip ? MARGIN_LARGE : 0,
        layoutParams.rightMargin, layoutParams.bottomMargin);
    messageContainer.setLayoutParams(layoutParams);
  }
}
