/*
 * Asks the visitor for an email or phone number in two stages: first a picker of choices, then a
 * text field for the chosen kind. The IdentityState field tracks which stage is shown. bind
 * restores the stage from the Poll's selected choice, onOptionSelected and onTypeSelected move to
 * a field, and the back button returns to the picker. Every edit and choice is written into the
 * Poll and pushed with ActionDispatcher.updateMessageContent. A submitted value that passes
 * validation is sent as the session email or phone.
 */
package im.crisp.client.ui.message.holder;

import android.content.res.Resources;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.model2.Poll;
import im.crisp.client.model.Settings.IdentityType;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ShapeDrawable;
import im.crisp.client.ui.support.ThemeHelper;
import im.crisp.client.ui.support.Utils;

import java.util.List;

/**
 * ViewHolder for an identity message
 */
final class IdentityMessageHolder extends MessageHolder
    implements IdentityPickerHost.OnIdentityPickListener {
  private final static int ITEM_SPACING = (int) ClientInfo.dpToPx(8);
  private final CardView card;
  private final LinearLayout pickContainer;
  private final RecyclerView recycler;
  private final LinearLayout askContainer;
  private final AppCompatImageButton backButton;
  private final AppCompatTextView titleText;
  private final LinearLayoutCompat fieldContainer;
  private final AppCompatEditText editText;
  private final AppCompatButton submitButton;

  private IdentityPickerAdapter adapter;
  private IdentityState state;

  private Poll message;
  private long messageId;

  public IdentityMessageHolder(View view) {
    super(view);
    card = view.findViewById(R.id.message_content);
    pickContainer = view.findViewById(R.id.pick_identity_message);
    recycler = view.findViewById(R.id.picker_pick_identity_message);
    recycler.addItemDecoration(new ItemSpacingDecoration(ITEM_SPACING));

    askContainer = view.findViewById(R.id.ask_identity_message);
    backButton = view.findViewById(R.id.back_button_ask_identity_message);
    backButton.setOnClickListener(v -> showPicker());
    titleText = view.findViewById(R.id.title_ask_identity_message);

    fieldContainer = view.findViewById(R.id.field_ask_identity_message);
    editText = view.findViewById(R.id.text_field_ask_identity_message);
    // This watcher is registered once for the holder's lifetime. It also fires on programmatic
    // setText, such as the clear in showPicker and the restore in bind, and each time it stores
    // the text as the Poll's reply and pushes it.
    editText.addTextChangedListener(
        new TextWatcher() {

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          @Override
          public void afterTextChanged(Editable s) {
            // message is assigned only in bind, so this relies on bind having run before any text
            // change.
            message.setReply(s.toString());
            ActionDispatcher.getInstance().updateMessageContent(messageId, message, false);
          }
        });

    editText.setOnEditorActionListener(
        (v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitField();
          }
          // Returning false leaves the Done action unconsumed, so the keyboard's default handling
          // still runs after the submit attempt.
          return false;
        });

    submitButton = view.findViewById(R.id.button_field_ask_identity_message);
    submitButton.setOnClickListener(v -> submitField());
    state = IdentityState.PICK;
  }

  /**
   * Display the list of identity options to the user
   */
  private void showPicker() {
    state = IdentityState.PICK;
    askContainer.setVisibility(View.GONE);
    pickContainer.setVisibility(View.VISIBLE);

    // Going back clears the highlighted choice and the typed value; the cleared text is pushed as
    // the reply through the text watcher.
    adapter.clearSelection();
    editText.setText("");
  }

  /**
   * Display the editable field to the user
   */
  private void showAskField() {
    pickContainer.setVisibility(View.GONE);
    final Resources resources = Crisp.getContext().getResources();
    String titleValue = null, hintValue = null;
    int inputType = InputType.TYPE_CLASS_TEXT;

    // Only the two ask states set a title, a hint and a keyboard type. In PICK the title and hint
    // become null and the input is plain text.
    switch (state) {
      case ASK_EMAIL:
        titleValue = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_email);
        hintValue =
            resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_field_email);
        inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        break;
      case ASK_PHONE:
        titleValue = resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_phone);
        hintValue =
            resources.getString(R.string.crisp_chat_chat_message_text_identity_ask_field_phone);
        inputType = InputType.TYPE_CLASS_PHONE;
        break;
      default:
        break;
    }

    titleText.setText(titleValue);
    editText.setHint(hintValue);
    editText.setInputType(inputType);

    askContainer.setVisibility(View.VISIBLE);
    editText.requestFocus();
  }

  /**
   * When the user submits a valid value, send it to the remote
   */
  private void submitField() {
    final Editable fieldValue = editText.getText();
    if (fieldValue == null) {
      return;
    }

    String value = fieldValue.toString();
    // An invalid email or phone is dropped with no feedback and nothing is sent; in PICK nothing
    // happens.
    switch (state) {
      case ASK_EMAIL:
        if (Utils.isValidEmail(value)) {
          ActionDispatcher.getInstance().setSessionEmail(value);
        }
        break;
      case ASK_PHONE:
        if (Utils.isValidPhone(value)) {
          ActionDispatcher.getInstance().setSessionPhone(value);
        }
        break;
      default:
        break;
    }
  }

  /**
   * Theme identity picker message according to the theme colors
   */
  private void applyTheme() {
    ThemeHelper.ThemeColor themeColor = ThemeHelper.ThemeColor.getThemeColor();
    final int cardBackgroundColor = themeColor.getRegular();
    final int backgroundColor = themeColor.getShade700();
    // A single ShapeDrawable instance backs both the back button and the submit button, while the
    // field container gets its own.
    final ShapeDrawable shapeDrawable = new ShapeDrawable(backgroundColor, 2.0F);
    card.setCardBackgroundColor(cardBackgroundColor);
    fieldContainer.setBackground(
        new ShapeDrawable(Crisp.getContext().getResources().getColor(R.color
                .crisp_chat_messages_field_theirs_textfield_background),
            2.0F));
    backButton.setBackgroundDrawable(shapeDrawable);
    editText.setHintTextColor(cardBackgroundColor);
    submitButton.setBackgroundDrawable(shapeDrawable);
  }

  public final void onTypeSelected(IdentityType type) {
    IdentityState previousState = state;
    switch (type) {
      case EMAIL:
        state = IdentityState.ASK_EMAIL;
        break;
      case PHONE:
        state = IdentityState.ASK_PHONE;
        break;
      default:
        break;
    }

    // Choosing the same kind again keeps the typed draft, and switching kinds clears it. An
    // unmatched type leaves the state as it was but still shows the field.
    if (previousState != state) {
      editText.setText("");
    }
    showAskField();
  }

  @Override
  public void onOptionSelected(Poll.Choice option) {
    message.selectChoice(option);
    ActionDispatcher.getInstance().updateMessageContent(messageId, message, false);

    // The choice label is matched against the identity type labels. A label that matches neither
    // keeps the previous state, and the field is shown in every case.
    if (IdentityType.EMAIL.getLabel().equals(option.getLabel())) {
      state = IdentityState.ASK_EMAIL;
    } else if (IdentityType.PHONE.getLabel().equals(option.getLabel())) {
      state = IdentityState.ASK_PHONE;
    }
    showAskField();
  }

  public final void bind(Poll message, long messageId) {
    this.message = message;
    this.messageId = messageId;
    applyTheme();

    final List<Poll.Choice> options = message.getChoices();
    // A new adapter is built on every bind from this message's choices.
    adapter = new IdentityPickerAdapter(options, this);
    recycler.setAdapter(adapter);
    editText.setText(message.getReply());

    // A single choice skips the picker and goes straight to its field. With several choices, the
    // first one already selected reopens its field, which also re-sends the content update. With
    // none selected, or an empty list, the holder ends up on the picker.
    if (options.size() != 1) {
      for (Poll.Choice option : options) {
        if (option.isSelected()) {
          onOptionSelected(option);
          return;
        }
      }
      // None chosen yet: the picker shows, even if this holder showed a field before.
      state = IdentityState.PICK;
      askContainer.setVisibility(View.GONE);
      pickContainer.setVisibility(View.VISIBLE);
      return;
    }

    onOptionSelected(options.get(0));
  }

  public static final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ItemSpacingDecoration(int spacing) {
      this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(
        Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      outRect.bottom = 0;
      // Every item except the first gets a gap above it, so positions 0, 1 and 2 get top offsets
      // of 0, 8 dp and 8 dp, and nothing is added below.
      if (parent.getChildLayoutPosition(view) == 0) {
        outRect.top = 0;
      } else {
        outRect.top = spacing;
      }
    }
  }

  /**
   * Identity message state where the picker/field can be displayed to the user
   */
  public enum IdentityState {
    PICK, ASK_EMAIL, ASK_PHONE
  }
}
