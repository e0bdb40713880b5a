/*
 * Shows a conversation as a flat RecyclerView list built from messages grouped by date in a
 * TreeMap. rebuildRows flattens the map into ListRow entries, with a date header before each group
 * except the two placeholder dates, and one row per message. Every change callback discards these
 * rows, rebuilds them from ConfigStore and rebinds the whole list. Binding finds the message
 * through a row's date and message indexes, sets the shared row parts in MessageHolder, then hands
 * the content to the holder type that onCreateViewHolder created from the row's ViewType ordinal.
 * The adapter also tracks the identity row's holder while it is attached, so an identity type set
 * earlier is delivered when that row appears.
 */
package im.crisp.client.ui.message.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.model.Author;
import im.crisp.client.model.Message;
import im.crisp.client.model.Settings;
import im.crisp.client.model2.Audio;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.model2.Poll;
import im.crisp.client.model2.QuickReply;
import im.crisp.client.model2.TextContent;
import im.crisp.client.ui.support.ClientInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MessagesAdapter extends RecyclerView.Adapter {

    private final Context context;

    /**
     * Ordered by date because it is a TreeMap. Rows store indexes into its iteration order, so it
     * must not change without a call to rebuildRows.
     */
    private TreeMap<Date, ArrayList<Message>> messagesByDate;
    /**
     * Flat list in display order; adapter position n is rows.get(n).
     */
    private ArrayList<ListRow> rows;
    /**
     * dateRows and messageRows are both filled by rebuildRows, and only messageRows is read here.
     */
    private TreeMap<Date, ListRow> dateRows;
    private TreeMap<Long, ListRow> messageRows;

    /**
     * Holder of the identity row while it is attached to the window, otherwise null.
     */
    private IdentityMessageHolder identityHolder;
    /**
     * Identity type given before the identity row was attached; onViewAttachedToWindow delivers it
     * and clears it.
     */
    private Settings.IdentityType pendingIdentityCallback;

    public MessagesAdapter(final Context context, final TreeMap<Date, ArrayList<Message>> messageMap) {
        this.context = context;
        this.messagesByDate = messageMap;
        rebuildRows();
    }

    /**
     * Only an editable message that is not yet sent reacts. With a known author, its content is
     * resent as an update under its fingerprint; with no author, the whole message is resent.
     */
    private static void onMessageClicked(final Message message, final Author from, final View view) {
        if (!message.isEditable() || message.isSent()) {
            return;
        }

        if (from != null) {
            ActionDispatcher.getInstance().updateMessage(message.getFingerprint(), message.getContent());
        } else {
            ActionDispatcher.getInstance().resendMessage(message);
        }
    }

    /**
     * Every change re-reads the grouped messages from ConfigStore, rebuilds all rows and rebinds
     * the whole list, so no finer-grained change notification is sent.
     */
    private void reload() {
        messagesByDate = ConfigStore.getInstance().groupMessagesByDate();
        rebuildRows();
        notifyDataSetChanged();
    }

    /**
     * Example: groups {D1: [a, b], D2: [c]} with no placeholders give DATE(0, offset 0), a(0, 0,
     * offset 1), b(0, 1, offset 2), DATE(1, offset 3), c(1, 0, offset 4).
     */
    private void rebuildRows() {
        rows = new ArrayList<>();
        dateRows = new TreeMap<>();
        messageRows = new TreeMap<>();

        int dateIndex = 0;
        int rowOffset = 0;
        for (final Map.Entry<Date, ArrayList<Message>> messagesEntry : messagesByDate.entrySet()) {
            final ListRow dateRow;
            // Placeholder dates still use up a dateIndex, so later indexes match the map's key
            // order, but their header gets offset -1 and is not added to rows.
            if (messagesEntry.getKey().compareTo(ClientInfo.PLACEHOLDER_DATE_FIRST) != 0
                    && messagesEntry.getKey().compareTo(ClientInfo.PLACEHOLDER_DATE_SECOND) != 0) {
                dateRow = ListRow.dateRow(dateIndex, rowOffset);
                rows.add(dateRow);
                rowOffset++;
            } else {
                // Placeholder dates get no header row
                dateRow = ListRow.dateRow(dateIndex, -1);
            }
            dateRows.put(messagesEntry.getKey(), dateRow);

            int messageIndex = 0;
            for (final Message message : messagesEntry.getValue()) {
                // offset equals the size of rows before this add, which is the row's adapter
                // position.
                ListRow messageRow = ListRow.messageRow(message, dateIndex, messageIndex, rowOffset);
                rows.add(messageRow);
                messageRows.put(message.getFingerprint(), messageRow);
                messageIndex++;
                rowOffset++;
            }

            dateIndex++;
        }
    }

    /**
     * Finds the row whose fingerprint fromMessage maps to MESSAGE_IDENTITY and returns its adapter
     * position, or -1 when there is no such row.
     */
    public int indexOfIdentity() {
        final ListRow identityRow = messageRows.get(-10002L);
        return identityRow != null ? ListRow.getOffset(identityRow) : -1;
    }

    /**
     * This and the other change callbacks ignore their argument and rebuild everything from
     * ConfigStore.
     */
    public final void onMessageUpdated(final Message message) {
        reload();
    }

    /**
     * The type is delivered at once if the identity row is attached; otherwise it waits until the
     * row attaches.
     */
    public void setIdentityCallback(final Settings.IdentityType type) {
        if (identityHolder != null) {
            identityHolder.onTypeSelected(type);
        } else {
            pendingIdentityCallback = type;
        }
    }

    public final void onMessagesRemoved(final List<Long> messages) {
        reload();
    }

    public final void onMessageAdded(final Message message) {
        reload();
    }

    public final void onMessageRead(final Message message) {
        reload();
    }

    public final void onMessageDeleted(final Message message) {
        reload();
    }

    public final void onMessageError(final Message message) {
        reload();
    }

    @Override
    public int getItemCount() {
        // Counts from the map with the same placeholder rule as rebuildRows, so the result equals
        // rows.size() as long as the map is unchanged since the last rebuild.
        int count = 0;
        for (final Map.Entry<Date, ArrayList<Message>> messagesEntry : messagesByDate.entrySet()) {
            if (messagesEntry.getKey().compareTo(ClientInfo.PLACEHOLDER_DATE_FIRST) != 0
                    && messagesEntry.getKey().compareTo(ClientInfo.PLACEHOLDER_DATE_SECOND) != 0) {
                count++;
            }
            count += messagesEntry.getValue().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal serves as the view type, and onCreateViewHolder turns it back through
        // ViewType.values().
        return ListRow.getType(rows.get(position)).ordinal();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof DateHolder) {
            // keySet order matches the iteration rebuildRows used, so dateIndex picks the header's
            // date; placeholder keys count toward the index even though they have no header.
            final Date date = (Date) messagesByDate.keySet().toArray()[ListRow.getDateIndex(rows.get(position))];
            ((DateHolder) viewHolder).bindDate(date);
            return;
        }

        final ListRow listRow = rows.get(position);
        // Same lookup for messages: dateIndex selects the group and messageIndex the message
        // within it. The array is rebuilt on every bind.
        final Map.Entry<Date, ArrayList<Message>> dateEntry = (Map.Entry<Date, ArrayList<Message>>) messagesByDate.entrySet().toArray()[ListRow.getDateIndex(listRow)];
        final Message message = dateEntry.getValue().get(ListRow.getMessageIndex(listRow));

        // An operator's message shown in the list has been read.
        if (message.hasUser() && !message.isFromVisitor() && !message.isRead()) {
            // Operator messages are marked read when bound; visitor messages and messages without
            // a user are not.
            ActionDispatcher.getInstance().markMessageRead(message);
        }

        final MessageHolder messageHolder = (MessageHolder) viewHolder;
        // Runs before setAvatarVisible below, which reads the flag this call stores.
        messageHolder.setOutgoing(message.isFromVisitor());

        final Author from;
        // The author is the operator found by user id, a default author for anonymous messages, or
        // null otherwise. Null decides both the status shown and the click action.
        if (message.hasUser()) {
            from = ConfigStore.getInstance().findOperator(message.getUser());
        } else if (message.isAnonymous()) {
            from = Author.createDefault();
        } else {
            from = null;
        }

        // With an author, only the error state can show; without one, the read and pending states
        // are shown as well.
        if (from != null) {
            messageHolder.loadAvatar(from);
            messageHolder.setStatus(message.isEditable(), message.isSent());
        } else {
            messageHolder.updateStatus(message.isRead(), message.isPending(), message.isEditable(), message.isSent());
        }

        messageHolder.setAvatarVisible(message.isVisible());
        messageHolder.setContentTopMargin(message.isSending());

        // message and from are captured on each bind, so a recycled row's click acts on the
        // message it shows now.
        viewHolder.itemView.setOnClickListener(view -> onMessageClicked(message, from, view));

        // Each branch casts the content to the type that ViewType.fromMessage paired with that
        // holder. For example, a FILE message whose content is an image gets MESSAGE_IMAGE and
        // reaches RemoteImageHolder as File2.
        if (viewHolder instanceof PreviewMessageHolder) {
            final PreviewMessageHolder previewHolder = (PreviewMessageHolder) viewHolder;
            previewHolder.bindText(((TextContent) message.getContent()).getText());
            previewHolder.bindPreview(context, message.getPreview());
        } else if (viewHolder instanceof AnimatedImageHolder) {
            final AnimatedImageHolder animatedImageHolder = (AnimatedImageHolder) viewHolder;
            animatedImageHolder.bindContent((Link) message.getContent());
        } else if (viewHolder instanceof AudioMessageHolder) {
            final AudioMessageHolder audioMessageHolder = (AudioMessageHolder) viewHolder;
            audioMessageHolder.bindAudio((Audio) message.getContent());
        } else if (viewHolder instanceof TextFieldMessageHolder) {
            final TextFieldMessageHolder textFieldMessageHolder = (TextFieldMessageHolder) viewHolder;
            textFieldMessageHolder.bind((QuickReply) message.getContent(), message.getFingerprint());
        } else if (viewHolder instanceof DownloadMessageHolder) {
            final DownloadMessageHolder downloadMessageHolder = (DownloadMessageHolder) viewHolder;
            downloadMessageHolder.bindDownload(context, (File2) message.getContent());
        } else if (viewHolder instanceof IdentityMessageHolder) {
            final IdentityMessageHolder identityMessageHolder = (IdentityMessageHolder) viewHolder;
            identityMessageHolder.bind((Poll) message.getContent(), message.getFingerprint());
        } else if (viewHolder instanceof RemoteImageHolder) {
            final RemoteImageHolder remoteImageHolder = (RemoteImageHolder) viewHolder;
            remoteImageHolder.bindImage(((File2) message.getContent()).getUrl());
            // A long press on an image passes its file to ActionDispatcher.notifyFile and returns
            // true to consume the event.
            viewHolder.itemView.setOnLongClickListener(view -> {
                ActionDispatcher.getInstance().notifyFile((File2) message.getContent());
                return true;
            });
        } else if (viewHolder instanceof TextMessageHolder) {
            ((TextMessageHolder) viewHolder).bind((Poll) message.getContent(), message.getFingerprint());
        } else if (viewHolder instanceof TypingIndicatorHolder) {
            ((TypingIndicatorHolder) viewHolder).startDotAnimation();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int index) {
        RecyclerView.ViewHolder viewHolder = null;
        // index is the ordinal produced by getItemViewType.
        final ViewType type = ViewType.values()[index];

        // Each message case inflates the shared row layout and fills its ViewStub with a
        // type-specific content layout before creating the holder, so MessageHolder finds the
        // common parts in every message row.
        switch (type) {
            case DATE: {
                final View dateView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_date, viewGroup, false);
                viewHolder = new DateHolder(dateView);
                break;
            }

            case MESSAGE_TEXT: {
                final View textView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub textViewStub = textView.findViewById(R.id.message_content_placeholder);
                textViewStub.setLayoutResource(R.layout.crisp_message_content_text);
                textViewStub.inflate();
                viewHolder = new PreviewMessageHolder(context, textView);
                break;
            }

            case MESSAGE_IMAGE: {
                final View imageView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub imageViewStub = imageView.findViewById(R.id.message_content_placeholder);

                // Image content gets a fixed size and margins from RemoteImageHolder constants;
                // they are set on the stub so the inflated view takes them.
                final LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(RemoteImageHolder.IMAGE_WIDTH, RemoteImageHolder.IMAGE_HEIGHT);
                imageParams.setMargins(RemoteImageHolder.MARGIN_SMALL, RemoteImageHolder.MARGIN_LARGE, RemoteImageHolder.MARGIN_SMALL, RemoteImageHolder.MARGIN_LARGE);
                imageViewStub.setLayoutParams(imageParams);
                imageViewStub.setLayoutResource(R.layout.crisp_message_content_image);
                imageViewStub.inflate();
                viewHolder = new RemoteImageHolder(context, imageView);
                break;
            }

            case MESSAGE_FILE: {
                final View fileView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub fileViewStub = fileView.findViewById(R.id.message_content_placeholder);
                fileViewStub.setLayoutResource(R.layout.crisp_message_content_file);
                fileViewStub.inflate();
                viewHolder = new DownloadMessageHolder(fileView);
                break;
            }

            case MESSAGE_AUDIO: {
                final View audioView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub fileViewStub = audioView.findViewById(R.id.message_content_placeholder);
                fileViewStub.setLayoutResource(R.layout.crisp_message_content_audio);
                fileViewStub.inflate();
                viewHolder = new AudioMessageHolder(audioView);
                break;
            }

            case MESSAGE_TYPING: {
                final View typingView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub typingViewStub = typingView.findViewById(R.id.message_content_placeholder);
                typingViewStub.setLayoutResource(R.layout.crisp_message_content_typing);
                typingViewStub.inflate();
                viewHolder = new TypingIndicatorHolder(typingView);
                break;
            }

            case MESSAGE_PICKER: {
                final View pickerView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub pickerViewStub = pickerView.findViewById(R.id.message_content_placeholder);
                pickerViewStub.setLayoutResource(R.layout.crisp_message_content_picker);
                pickerViewStub.inflate();
                viewHolder = new TextMessageHolder(pickerView);
                break;
            }

            case MESSAGE_IDENTITY: {
                final View identityView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub identityStub = identityView.findViewById(R.id.message_content_placeholder);
                identityStub.setLayoutResource(R.layout.crisp_message_content_identity);
                identityStub.inflate();
                viewHolder = new IdentityMessageHolder(identityView);
                break;
            }

            case MESSAGE_FIELD: {
                final View fieldView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub fieldViewStub = fieldView.findViewById(R.id.message_content_placeholder);
                // Field content spans the full row width; the stub's own params are edited before
                // inflation.
                fieldViewStub.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                fieldViewStub.setLayoutResource(R.layout.crisp_message_content_field);
                fieldViewStub.inflate();
                viewHolder = new TextFieldMessageHolder(fieldView);
                break;
            }

            case MESSAGE_ANIMATION: {
                final View animationView = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.crisp_row_message_content, viewGroup, false);
                final ViewStub animationViewStub = animationView.findViewById(R.id.message_content_placeholder);

                // Animation content wraps its own size, with margins taken from
                // AnimatedImageHolder.
                final LinearLayout.LayoutParams animationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                animationParams.setMargins(AnimatedImageHolder.PADDING_SMALL, AnimatedImageHolder.MARGIN_TOP, AnimatedImageHolder.PADDING_SMALL, AnimatedImageHolder.MARGIN_TOP);
                animationViewStub.setLayoutParams(animationParams);

                animationViewStub.setLayoutResource(R.layout.crisp_message_content_animation);
                animationViewStub.inflate();
                viewHolder = new AnimatedImageHolder(animationView);
                break;
            }
        }

        return viewHolder;
    }

    /**
     * Forwards recycling to message rows so subclasses can release what they hold; date rows are
     * skipped.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof MessageHolder) {
            ((MessageHolder) holder).onViewRecycled();
        }
    }

    /**
     * An attaching identity row becomes the target for setIdentityCallback and receives any type
     * queued before it appeared.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof IdentityMessageHolder) {
            identityHolder = (IdentityMessageHolder) holder;
            if (pendingIdentityCallback != null) {
                identityHolder.onTypeSelected(pendingIdentityCallback);
                pendingIdentityCallback = null;
            }
        }
    }

    /**
     * Cleared on detach, so types set while the row is off screen are queued instead of delivered.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof IdentityMessageHolder) {
            identityHolder = null;
        }
    }

    /**
     * Ordinals are used as RecyclerView view types in both getItemViewType and onCreateViewHolder.
     */
    public enum ViewType {
        DATE,
        MESSAGE_ANIMATION,
        MESSAGE_AUDIO,
        MESSAGE_FIELD,
        MESSAGE_FILE,
        MESSAGE_IDENTITY,
        MESSAGE_IMAGE,
        MESSAGE_PICKER,
        MESSAGE_TEXT,
        MESSAGE_TYPING,
        ;

        /**
         * Picks the content layout from the message type. The picker case and the default case
         * also test fixed fingerprints, -10002 for the identity row and -10003 for the typing row.
         */
        private static ViewType fromMessage(final Message message) {
            switch (message.getType()) {
                case FILE:
                    return ((File2)message.getContent()).isImage() ? MESSAGE_IMAGE : MESSAGE_FILE;
                case FIELD:
                    return MESSAGE_FIELD;
                case PICKER: {
                    if (message.getFingerprint() == -10002) {
                        return MESSAGE_IDENTITY;
                    }
                    return MESSAGE_PICKER;
                }
                case ANIMATION:
                    return MESSAGE_ANIMATION;
                case AUDIO:
                    return MESSAGE_AUDIO;
                default: {
                    if (message.getFingerprint() == -10003) {
                        return MESSAGE_TYPING;
                    }
                    return MESSAGE_TEXT;
                }
            }
        }
    }

    /**
     * One entry of the flat list. It holds its view type, the index of its date group in the map's
     * order, its index within that group (-1 for date rows) and its adapter position (-1 for
     * placeholder date rows that are not shown). Accessors are static and take the row as an
     * argument.
     */
    public static final class ListRow {

        private final ViewType type;

        private final int dateIndex;

        private final int messageIndex;

        private final int offset;

        private ListRow(ViewType type, int dateIndex, int messageIndex, int offset) {
            this.type = type;
            this.dateIndex = dateIndex;
            this.messageIndex = messageIndex;
            this.offset = offset;
        }

        public static int getDateIndex(ListRow self) {
            return self.dateIndex;
        }

        public static ListRow dateRow(int dateIndex, int offset) {
            return newDateRow(dateIndex, offset);
        }

        public static ListRow messageRow(Message message, int dateIndex, int messageIndex, int offset) {
            return newMessageRow(message, dateIndex, messageIndex, offset);
        }

        public static int getMessageIndex(ListRow self) {
            return self.messageIndex;
        }

        private static ListRow newDateRow(int dateIndex, int offset) {
            return new ListRow(ViewType.DATE, dateIndex, -1, offset);
        }

        private static ListRow newMessageRow(Message message, int dateIndex, int messageIndex, int offset) {
            return new ListRow(ViewType.fromMessage(message), dateIndex, messageIndex, offset);
        }

        public static ViewType getType(ListRow self) {
            return self.type;
        }

        public static int getOffset(ListRow self) {
            return self.offset;
        }

    }

}
