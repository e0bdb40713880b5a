package im.crisp.client.ui.message.holder;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model2.QuickReply;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.Smiley;
import im.crisp.client.ui.support.ThemeHelper;

/**
 * ViewHolder for a text-field message
 */
final class TextFieldMessageHolder extends MessageHolder {
  private final CardView card;
  private final TextView textMessage;
  private final LinearLayoutCompat fieldContainer;
  private final AppCompatImageView checkIcon;
  private final AppCompatEditText editText;
  private final AppCompatButton sendButton;

  private QuickReply message;
  private long messageId;
  private TextWatcher watcher;

  public TextFieldMessageHolder(View view) {
    super(view);
    card = view.findViewById(R.id.message_content);
    textMessage = view.findViewById(R.id.text_message);
    fieldContainer = view.findViewById(R.id.field_message);

    checkIcon = view.findViewById(R.id.check_field_message);
    editText = view.findViewById(R.id.text_field_message);
    sendButton = view.findViewById(R.id.button_field_message);
  }

  /**
   * Stores the input text value while the user is typing
   *
   * @param fieldValue New input text value
   */
  private void sendText(String fieldValue) {
    message.setReply(fieldValue);
    ActionDispatcher.getInstance().updateMessageContent(messageId, message, false);
  }

  /**
   * Submit the text value so it's considered as sent by the user
   *
   * @param fieldValue Input text value
   */
  private void updateText(String fieldValue) {
    message.setValue(fieldValue);
    bind(message, messageId);
    ActionDispatcher.getInstance().updateMessage(messageId, message);
  }

  /**
   * UI adjustments when enabling/disabling the input field
   *
   * @param inputEnabled true if the input field is currently enabled
   */
  private void setupInput(boolean inputEnabled) {
    editText.setEnabled(inputEnabled);
    // The watcher of the previous bind is removed, so one keystroke writes the draft once.
    if (watcher != null) {
      editText.removeTextChangedListener(watcher);
    }
    watcher =
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

          @Override
          public void afterTextChanged(Editable editable) {
            final Editable editText = TextFieldMessageHolder.this.editText.getText();
            if (editText != null) {
              sendText(editText.toString());
            }
          }
        };
    editText.addTextChangedListener(watcher);

    editText.setOnEditorActionListener(
        inputEnabled
            ? (view, actionId, event) -> {
              if (actionId == EditorInfo.IME_ACTION_DONE) {
                final Editable editText = this.editText.getText();
                if (editText != null) {
                  updateText(editText.toString());
                }
              }
              // Returning false lets the IME still apply its default Done handling.
              return false;
            }
            : null);

    sendButton.setEnabled(inputEnabled);
    sendButton.setOnClickListener(
        inputEnabled
            ? view -> {
              final Editable editText = this.editText.getText();
              if (editText != null) {
                updateText(editText.toString());
              }
            }
            : null);
  }

  /**
   * Applies the colors depending on whether the input field is still editable
   *
   * @param mine true if the input field is still editable
   */
  private void applyInputTheme(boolean mine) {
    Resources resources = Crisp.getContext().getResources();
    ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();
    int cardBackgroundColor = themeColor.getRegular();
    card.setCardBackgroundColor(cardBackgroundColor);
    this.editText.setHintTextColor(cardBackgroundColor);
    final ShapeDrawable buttonBackground =
        new ShapeDrawable(themeColor.getShade700(), ClientInfo.dpToPx(2));
    sendButton.setBackgroundDrawable(buttonBackground);

    fieldContainer.setBackground(
        mine
            ? new ShapeDrawable(
            resources.getColor(
                R.color.crisp_chat_messages_field_theirs_textfield_background),
            ClientInfo.dpToPx(2))
            : resources.getDrawable(R.drawable.crisp_field_border_disabled));
    checkIcon.setVisibility(mine ? View.GONE : View.VISIBLE);

    editText.setTextColor(
        resources.getColor(
            mine
                ? R.color.crisp_primarytext_regular
                : R.color.crisp_chat_bubble_theirs_foreground));
    editText.setTypeface(
        editText.getTypeface(),
        mine ? android.graphics.Typeface.NORMAL : android.graphics.Typeface.BOLD);
    sendButton.setVisibility(mine ? View.VISIBLE : View.GONE);
  }

  /**
   * Bind holder and set the new content
   *
   * @param message Message entity
   * @param messageId Message reference identifier
   */
  public final void bind(QuickReply message, long messageId) {
    this.message = message;
    this.messageId = messageId;

    textMessage.setText(Smiley.getSmiledString(message.getText()));
    editText.setHint(message.getExplain());

    final String editableText = message.getValue();
    final String defaultText = message.getReply();
    // A submitted value wins over the draft, so the final answer is shown once sent.
    editText.setText(editableText != null ? editableText : defaultText);

    // Editing is allowed only while nothing has been submitted.
    final boolean mine = editableText == null;
    applyInputTheme(mine);
    setupInput(mine);
  }
}
