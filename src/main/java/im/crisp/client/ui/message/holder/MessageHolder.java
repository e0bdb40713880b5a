package im.crisp.client.ui.message.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.Analytics;
import im.crisp.client.model.Author;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.InputValidator;

/**
 * Base holder for one message row. It looks up the line, avatar, content and status views once and
 * reuses them on every bind.
 */
class MessageHolder extends RecyclerView.ViewHolder {

    public final View contentView;

    /**
     * The content view under the name the subclasses use.
     */
    protected final View messageContainer;

    private final FrameLayout statusLayout;
    private final LinearLayout errorLayout;
    private final LinearLayout readLayout;
    private final LinearLayout lineLayout;

    public final AppCompatImageView avatarView;

    private boolean outgoing;

    public MessageHolder(final View itemView) {
        super(itemView);
        lineLayout = itemView.findViewById(R.id.message_line);
        avatarView = itemView.findViewById(R.id.message_avatar);
        contentView = itemView.findViewById(R.id.message_content);
        messageContainer = contentView;
        statusLayout = itemView.findViewById(R.id.message_status);
        errorLayout = itemView.findViewById(R.id.message_status_error);
        final AppCompatTextView mTextRetryError = itemView.findViewById(R.id.message_status_error_retry);
        // The retry label is rewritten once, when the holder is built, so recycled holders keep
        // the already processed text.
        mTextRetryError.setText(InputValidator.validate(mTextRetryError.getText().toString()));
        readLayout = itemView.findViewById(R.id.message_status_read);
    }

    /**
     * Both branches size the avatar at 32dp: anonymous authors get a placeholder, and everyone
     * else gets a loaded image.
     */
    public final void loadAvatar(final Author from) {
        final Analytics imageLoader = Analytics.getInstance();
        if (from.isAnonymous()) {
            imageLoader.showPlaceholder(avatarView, (int) ClientInfo.dp(32));
        } else {
            imageLoader.loadImage(avatarView, (int) ClientInfo.dp(32), from);
        }
    }

    /**
     * Reads the outgoing field, so call it after setOutgoing. Outgoing rows always hide the
     * avatar, whatever the flag says. INVISIBLE keeps the avatar's space, so bubbles stay aligned.
     */
    public void setAvatarVisible(final boolean avatarVisible) {
        avatarView.setVisibility(avatarVisible && !outgoing ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Always passes read=false and pending=false. The result is the error state when visible &&
     * !canSend, and nothing otherwise.
     */
    public final void setStatus(final boolean visible, final boolean canSend) {
        updateStatus(false, false, visible, canSend);
    }

    public final void updateStatus(
            final boolean read,
            final boolean pending,
            final boolean visible,
            final boolean canSend
    ) {
        // Read takes priority: the error is hidden even when canSend is false, and the status
        // container shows only while pending.
        if (read) {
            readLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(pending ? View.VISIBLE : View.GONE);
            return;
        }

        // Error
        if (visible && !canSend) {
            // The error state turns on both the error layout and its status container.
            errorLayout.setVisibility(View.VISIBLE);
            readLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            // Nothing
            readLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    public void setOutgoing(final boolean outgoing) {
        this.outgoing = outgoing;
        // Rows sit at the bottom, at the end side for outgoing and the start side for incoming.
        int flags = Gravity.BOTTOM;
        flags |= outgoing ? Gravity.END : Gravity.START;
        lineLayout.setGravity(flags);
        // Resets avatar visibility for a recycled holder. setAvatarVisible can narrow it
        // afterwards.
        avatarView.setVisibility(outgoing ? View.INVISIBLE : View.VISIBLE);
        applyTheme(outgoing);
    }

    /**
     * Colours of the content for the user's own messages or the others'; subclasses with their
     * own bubble override it.
     */
    public void applyTheme(final boolean mine) {
    }

    /**
     * Called when the row leaves the list.
     */
    public void onViewRecycled() {
    }

    public void setContentTopMargin(final boolean sending) {
        applyTopMargin(sending);
    }

    public void applyTopMargin(final boolean sending) {
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        // A message that is not sending gets a -8dp top margin, which pulls it up toward the row
        // above. The other margins are kept.
        contentLayoutParams.setMargins(
                contentLayoutParams.leftMargin,
                sending ? 0 : (int) ClientInfo.dp(-8),
                contentLayoutParams.rightMargin,
                contentLayoutParams.bottomMargin
        );
        // The params are set back so the margin change takes effect.
        contentView.setLayoutParams(contentLayoutParams);
        lineLayout.invalidate();
    }

}
