/*
 * Feeds a list of choice rows to a RecyclerView in one of two modes. In PICKER_MESSAGE mode the
 * rows come from a Poll's own choices and the adapter is its own pick listener. A pick there
 * selects the choice, locks the rows and sends the updated poll through ActionDispatcher under the
 * given message id. In IDENTITY_MESSAGE mode the rows come from a supplied list and picks go to
 * the caller's listener. The shared answered flag is passed to every bound row and decides whether
 * rows are clickable or shown as a locked result.
 */
package im.crisp.client.ui.message.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.model2.Poll;

import java.util.Collections;
import java.util.List;

public class IdentityPickerAdapter extends RecyclerView.Adapter implements IdentityPickerHost.OnIdentityPickListener {

    /**
     * Chooses where rows come from and who handles picks; it is fixed by whichever constructor is
     * used.
     */
    public enum PickerMode {
        PICKER_MESSAGE,
        IDENTITY_MESSAGE,
    }

    private final IdentityPickerHost.OnIdentityPickListener listener;

    private final PickerMode mode;

    /**
     * Id sent along with the updated poll; it is -1 in identity mode, where this adapter sends no
     * updates itself.
     */
    private final long messageId;

    private Poll message;

    private final List<Poll.Choice> options;

    private boolean answered;

    /**
     * The poll counts as answered as soon as any choice arrives selected, so a reopened poll shows
     * its result instead of live buttons. options is left empty because rows in this mode come
     * from message.getChoices().
     */
    public IdentityPickerAdapter(Poll message, long messageId) {
        this.mode = PickerMode.PICKER_MESSAGE;
        this.listener = this;
        this.messageId = messageId;
        this.message = message;

        for (final Poll.Choice option : message.getChoices()) {
            if (option.isSelected()) {
                answered = true;
                break;
            }
        }

        this.options = Collections.emptyList();
    }

    /**
     * Starts unanswered, and message stays null, so every path in this mode reads options instead.
     */
    public IdentityPickerAdapter(List<Poll.Choice> options, IdentityPickerHost.OnIdentityPickListener listener) {
        this.mode = PickerMode.IDENTITY_MESSAGE;
        this.listener = listener;
        this.options = options;
        this.messageId = -1;
        this.message = null;
        this.answered = false;
    }

    /**
     * Unselects every option, so the picker shows them all again.
     */
    public final void clearSelection() {
        // Walks the same list the current mode binds from, so the rows on screen are the ones
        // cleared; resetting answered makes each row rebind as clickable.
        for (final Poll.Choice option : mode == PickerMode.IDENTITY_MESSAGE ? options : message.getChoices()) {
            Poll.Choice.applySelected(option, false);
        }
        answered = false;
        notifyDataSetChanged();
    }

    /**
     * Only identity mode rebinds here, since its options list belongs to the caller and may have
     * changed.
     */
    public final void refresh() {
        if (mode == PickerMode.IDENTITY_MESSAGE) {
            notifyDataSetChanged();
        }
    }

    /**
     * Reached from a row in picker mode. The selection is recorded on the poll first, then rows
     * are rebound as locked, then the changed poll is sent under messageId.
     */
    @Override
    public void onOptionSelected(Poll.Choice option) {
        message.selectChoice(option);
        answered = true;
        notifyDataSetChanged();
        ActionDispatcher.getInstance().updateMessage(messageId, message);
    }

    @Override
    public int getItemCount() {
        switch (mode) {
            case PICKER_MESSAGE:
                return message.getChoices().size();
            case IDENTITY_MESSAGE:
                return options.size();
            default:
                return 0;
        }
    }

    /**
     * Both modes pass the one answered flag, so all rows lock or unlock together.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (mode) {
            case PICKER_MESSAGE:
                ((IdentityPickerHost) holder).bind(message.getChoices().get(position), answered);
                break;
            case IDENTITY_MESSAGE:
                ((IdentityPickerHost) holder).bind(options.get(position), answered);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int index) {
        // attachToRoot is false because RecyclerView attaches the row itself; the host then casts
        // this root view to a checkbox.
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.crisp_row_message_content_picker, viewGroup, false);
        return new IdentityPickerHost(view, listener);
    }

}
