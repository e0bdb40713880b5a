/*
 * Shows a file message as a card holding the file name and a button that calls the file's openUrl
 * with the Context given at bind time. applyTheme switches the card, text and button colors
 * between the user's own messages and incoming ones.
 */
package im.crisp.client.ui.message.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model2.File2;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.ThemeHelper;

/**
 * ViewHolder for a download message
 */
final class DownloadMessageHolder extends MessageHolder {
  private final CardView card;
  private final AppCompatTextView textMessage;
  private final AppCompatTextView downloadButton;

  public DownloadMessageHolder(View view) {
    super(view);
    card = view.findViewById(R.id.message_content);
    textMessage = view.findViewById(R.id.text_message);
    downloadButton = view.findViewById(R.id.download_message);
  }

  /**
   * Bind a download message holder
   *
   * @param context Context passed to the download action
   * @param message Message entity
   */
  public final void bindDownload(final Context context, final File2 message) {
    textMessage.setText(message.getName());
    // Each bind replaces the click listener, so a recycled holder opens only the most recently
    // bound file.
    downloadButton.setOnClickListener(view -> message.openUrl(context));
  }

  @Override
  public void applyTheme(boolean mine) {
    super.applyTheme(mine);
    // Own messages get an elevated card; incoming ones stay flat.
    card.setCardElevation(mine ? 4 : 0);

    Resources resources = Crisp.getContext().getResources();
    ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();
    int cardBackgroundColor = themeColor.getRegular();
    int buttonBackgroundColor =
        mine ? resources.getColor(R.color.crisp_theme_black_regular) : resources
            .getColor(R.color.crisp_preview_background);
    int foregroundColor =
        mine
            ? resources.getColor(R.color.crisp_chat_bubble_mine_foreground)
            : resources.getColor(R.color.crisp_chat_bubble_theirs_foreground);
    int buttonForegroundColor =
        mine ? resources.getColor(R.color.crisp_preview_background) : themeColor.getShade900();

    // Incoming cards use the theme's regular color and own cards use the fixed mine-bubble color.
    // The button colors are inverted between the two cases.
    card.setCardBackgroundColor(
        mine
            ? resources.getColor(R.color.crisp_chat_bubble_mine_background)
            : cardBackgroundColor);
    textMessage.setTextColor(foregroundColor);
    downloadButton.setBackgroundDrawable(
        new ShapeDrawable(buttonBackgroundColor, ShapeDrawable.DEFAULT_CORNER_RADIUS));
    downloadButton.setTextColor(buttonForegroundColor);
  }
}
