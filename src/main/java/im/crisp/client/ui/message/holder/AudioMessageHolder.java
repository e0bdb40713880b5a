/*
 * Shows an audio clip as a themed card with a play/pause toggle, a time label and a progress bar.
 * bindAudio stores the clip URI and duration, which the toggle later passes to the shared
 * AudioPlayer instance. The player reports back through the Listener methods, which update the
 * toggle and call updateProgress. A playback position of -1 means idle: the time shows the full
 * duration and the bar is empty.
 */
package im.crisp.client.ui.message.holder;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model2.Audio;
import im.crisp.client.ui.support.AudioPlayer;
import im.crisp.client.ui.support.ThemeHelper;
import im.crisp.client.ui.support.Utils;

/**
 * ViewHolder for an audio message
 */
final class AudioMessageHolder extends MessageHolder implements AudioPlayer.Listener {
  private final CardView card;
  private final LinearProgressIndicator progressIndicator;
  private final AppCompatTextView timeText;
  private final AppCompatCheckBox playButton;
  private final View cursor;

  private Uri audioUri;
  private int durationSeconds;

  public AudioMessageHolder(View view) {
    super(view);
    card = view.findViewById(R.id.message_content);
    progressIndicator = view.findViewById(R.id.crisp_audio_progress);
    playButton = view.findViewById(R.id.crisp_audio_control);
    cursor = view.findViewById(R.id.crisp_audio_cursor);
    timeText = view.findViewById(R.id.crisp_audio_time);
    setupPlayButton();
  }

  /**
   * Assigns the playback position in milliseconds
   */
  private void updateProgress(long playbackMs) {
    // While playing, the label shows whole elapsed seconds, truncated, so 15999 ms shows 15 s;
    // when idle it shows the stored duration.
    long seconds = playbackMs != -1 ? (playbackMs / 1000) : durationSeconds;
    // Percentage of playback, e.g. 15000 ms of a 60 s clip gives 15000 * 100 / 60000 = 25; a clip
    // with no duration keeps an empty bar.
    int progress = playbackMs != -1 && durationSeconds > 0 ? (int) (playbackMs * 100 / (durationSeconds * 1000)) : 0;

    timeText.setText(Utils.formatDuration(seconds));
    // Animated progress updates need API 24 (N); older devices jump straight to the new value.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      progressIndicator.setProgress(progress, true);
    } else {
      progressIndicator.setProgress(progress);
    }
  }

  /**
   * Initializes the play button callbacks
   */
  private void setupPlayButton() {
    // The toggle's checked state drives the player: checked plays this holder's URI and registers
    // this holder as the listener, and unchecked pauses it. The setChecked calls made by
    // resetPlayback and onIsPlayingChanged also reach this listener whenever they change the
    // state.
    playButton.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          final AudioPlayer audioPlayer = AudioPlayer.getInstance();
          if (isChecked) {
            audioPlayer.play(audioUri, this);
          } else {
            audioPlayer.pause(audioUri);
          }
        });
  }

  @Override
  public void applyTheme(boolean mine) {
    super.applyTheme(mine);
    card.setCardElevation(mine ? 4 : 0);
    Resources resources = Crisp.getContext().getResources();
    ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();

    int cardBackgroundColor =
        mine
            ? resources.getColor(R.color.crisp_chat_messages_audio_mine_background)
            : themeColor.getRegular();
    int foregroundColor =
        mine
            ? resources.getColor(R.color.crisp_chat_messages_audio_mine_foreground)
            : resources.getColor(R.color.crisp_chat_messages_audio_theirs_foreground);

    // ColorStateList takes the first matching state set. An enabled button gets the full
    // foreground color, and any other state falls through to the empty set at 25% alpha.
    int[][] states = {new int[] {android.R.attr.state_enabled}, new int[] {}};
    int[] colors = {foregroundColor, ThemeHelper.ThemeColor.addAlpha(foregroundColor, 0.25f)};

    final ColorStateList buttonColorStateList = new ColorStateList(states, colors);
    card.setCardBackgroundColor(cardBackgroundColor);
    playButton.setButtonTintList(buttonColorStateList);
    cursor.setBackgroundColor(foregroundColor);
    timeText.setTextColor(foregroundColor);

    int trackColor =
        mine
            ? resources.getColor(R.color.crisp_secondarytext_regular)
            : themeColor.getShade600();
    progressIndicator.setIndicatorColor(trackColor);
  }

  /**
   * Bind playback holder and set the new content
   *
   * @param message Message entity
   */
  public final void bindAudio(Audio message) {
    audioUri = Uri.parse(message.getUrl().toString());
    durationSeconds = message.getDuration();

    // A recycled holder may still be disabled from an earlier playback error, so the button is
    // re-enabled on every bind.
    playButton.setEnabled(true);
    updateProgress(-1);
  }

  @Override
  public void enablePlayButton() {
    playButton.setEnabled(true);
  }

  @Override
  public void disablePlayButton() {
    playButton.setEnabled(false);
  }

  @Override
  public void resetPlayback() {
    playButton.setChecked(false);
    updateProgress(-1);
  }

  @Override
  public void onPlaybackError() {
    // After the reset the button stays disabled until bindAudio or enablePlayButton turns it back
    // on.
    playButton.setEnabled(false);
    resetPlayback();
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    playButton.setChecked(isPlaying);
  }

  @Override
  public void onPositionChanged(long position) {
    updateProgress(position);
  }
}
