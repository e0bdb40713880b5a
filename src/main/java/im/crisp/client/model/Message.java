package im.crisp.client.model;

import android.content.res.Resources;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import im.crisp.client.Crisp;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model2.Audio;
import im.crisp.client.model2.Content;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Poll;
import im.crisp.client.model2.QuickReply;
import im.crisp.client.model2.TextContent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.ui.support.ClientInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single message of the conversation.
 */
public final class Message implements Serializable {

    /**
     * The message type.
     * This element must be one of [text, file, animation, audio, picker, field], and determines
     * the class of the content.
     */
    public enum MessageType {
        /**
         * The SerializedName is the JSON wire value; key repeats it for code that needs the
         * string.
         */
        @SerializedName("text")
        TEXT("text"),
        @SerializedName("file")
        FILE("file"),
        @SerializedName("animation")
        ANIMATION("animation"),
        @SerializedName("audio")
        AUDIO("audio"),
        @SerializedName("picker")
        PICKER("picker"),
        @SerializedName("field")
        FIELD("field");

        /**
         * CLASS_TO_TYPE and TYPE_TO_CLASS must stay exact inverses: the constructor sets type from
         * the content class, and readObject picks the class to parse content into. Lookup is by
         * exact class, so a subclass of a content class maps to no type.
         */
        public static final Map<Class, MessageType> CLASS_TO_TYPE =
                new HashMap<Class, MessageType>();

        static {
            CLASS_TO_TYPE.put(TextContent.class, TEXT);
            CLASS_TO_TYPE.put(File2.class, FILE);
            CLASS_TO_TYPE.put(Audio.class, AUDIO);
            CLASS_TO_TYPE.put(im.crisp.client.model2.Link.class, ANIMATION);
            CLASS_TO_TYPE.put(Poll.class, PICKER);
            CLASS_TO_TYPE.put(QuickReply.class, FIELD);
        }

        public static final Map<MessageType, Class> TYPE_TO_CLASS =
                new HashMap<MessageType, Class>();

        static {
            TYPE_TO_CLASS.put(TEXT, TextContent.class);
            TYPE_TO_CLASS.put(FILE, File2.class);
            TYPE_TO_CLASS.put(AUDIO, Audio.class);
            TYPE_TO_CLASS.put(ANIMATION, im.crisp.client.model2.Link.class);
            TYPE_TO_CLASS.put(PICKER, Poll.class);
            TYPE_TO_CLASS.put(FIELD, QuickReply.class);
        }

        private final String key;

        MessageType(String key) {
            this.key = key;
        }

        public final String getKey() {
            return this.key;
        }
    }

    /**
     * The message sender side.
     * This element is one of [user, operator].
     */
    public enum MessageSender {
        @SerializedName("user")
        USER,
        @SerializedName("operator")
        OPERATOR
    }

    /**
     * The origin of a message.
     */
    public static final class MessageOrigin {

        /**
         * The known origin types.
         */
        public enum OriginType {
            @SerializedName("network")
            NETWORK("network"),
            @SerializedName("chat")
            CHAT("chat"),
            @SerializedName("diff")
            DIFF("diff"),
            @SerializedName("email")
            EMAIL("email"),
            @SerializedName("history")
            HISTORY("history"),
            @SerializedName("other")
            OTHER("other");

            /**
             * The element value.
             */
            private final String value;

            OriginType(String value) {
                this.value = value;
            }

            /**
             * Returns the value.
             *
             * @return The value.
             */
            public String getValue() {
                return this.value;
            }
        }

        /**
         * The type.
         */
        private OriginType type;

        /**
         * The value.
         */
        private String value;

        /**
         * Constructs new MessageOrigin with the specified type
         */
        public MessageOrigin(OriginType type) {
            // value mirrors the type's wire string, so both getters agree.
            this.type = type;
            this.value = type.getValue();
        }

        /**
         * Constructs new MessageOrigin with the specified value.
         *
         * @param value The value of origin.
         */
        public MessageOrigin(String value) {
            // Find the type matching the value
            for (OriginType ot : OriginType.values()) {
                // value must be non-null; matching is exact and case-sensitive.
                if (value.equals(ot.getValue())) {
                    this.type = ot;
                    break;
                }
            }

            // No match? Fallback to 'other' type
            if (this.type == null) {
                // An unknown value keeps its raw string while the type becomes OTHER, e.g.
                // "widget" gives type OTHER and value "widget".
                this.type = OriginType.OTHER;
            }

            this.value = value;
        }

        public OriginType getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * The message type.
     */
    @SerializedName("type")
    private MessageType type;

    /**
     * The sender side.
     */
    @SerializedName("from")
    private MessageSender from;

    /**
     * The message origin.
     */
    @SerializedName("origin")
    private MessageOrigin origin;

    /**
     * The previews of the message. The first element is returned by {@link #getPreview()}.
     */
    @SerializedName("preview")
    private List<Link> preview;

    /**
     * The message content, whose class matches the message type.
     */
    @SerializedName("content")
    private Content content;

    /**
     * Whether the message is visible.
     */
    private transient boolean visible = true;

    /**
     * Whether the message was sent by the current user.
     */
    @SerializedName("is_me")
    private boolean isMe;

    /**
     * The delivery status for this message.
     */
    private transient boolean sent;

    /**
     * The read status for this message.
     */
    @SerializedName("read")
    private boolean read;

    /**
     * Whether the message is editable.
     */
    private transient boolean editable;

    /**
     * Whether the message is pending.
     */
    private transient boolean pending;

    /**
     * Whether the message is currently being sent.
     */
    private transient boolean sending = false;

    /**
     * Whether this message is the typing indicator.
     */
    private transient boolean typing;

    /**
     * The fingerprint identifying the message.
     */
    @SerializedName("fingerprint")
    private long fingerprint;

    /**
     * The message date.
     */
    @SerializedName("timestamp")
    private Date timestamp;

    /**
     * The local update date, initially the message date.
     */
    private transient Date updatedAt;

    /**
     * The user object.
     */
    @SerializedName("user")
    private Sender user;

    /**
     * Builds a message of the current session, dated now.
     *
     * @throws IllegalStateException If there is no session.
     */
    private Message(MessageOrigin origin, Content content, boolean fromOperator)
            throws IllegalStateException {
        // The session check comes first, so no partly built message is returned; the user id and
        // nickname below come from this same session.
        ConnectionEvent session = ConfigStore.getInstance().loadSession();
        if (session == null) {
            throw new IllegalStateException("no_session");
        }
        this.origin = origin;
        this.content = content;
        // Null when the content's class is not a key of CLASS_TO_TYPE.
        this.type = MessageType.CLASS_TO_TYPE.get(content.getClass());
        Date date = new Date();
        this.timestamp = date;
        // timestamp and updatedAt start equal; writeObject needs both non-null.
        this.updatedAt = date;
        // The fingerprint derives from the creation date, and equals() compares nothing else.
        this.fingerprint = ClientInfo.generateFingerprint(date);
        this.from = fromOperator ? MessageSender.OPERATOR : MessageSender.USER;
        this.isMe = !fromOperator;
        this.preview = null;
        this.read = false;
        this.sent = true;
        this.editable = true;
        String nickname = session.getName();
        String userId = session.getSessionId();
        // Operator-side messages get the system sender; user-side ones carry the session's id and
        // nickname.
        this.user = fromOperator ? Sender.ofSystem() : new Sender(nickname, userId);
    }

    /**
     * This constructor leaves sent, editable, pending, sending and typing false and visible true;
     * only the private one marks a message sent and editable.
     */
    public Message(Content content, long fingerprint, MessageSender from, boolean isMe,
                   MessageOrigin origin, List<Link> preview, Date timestamp, MessageType type,
                   boolean read, Sender user) {
        this.content = content;
        this.fingerprint = fingerprint;
        this.from = from;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.updatedAt = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;
    }

    /**
     * Creates a chat message with the given content, from an operator or from the current user.
     *
     * @param content The message content.
     * @param fromOperator Whether the message comes from an operator.
     * @return The message.
     */
    public static Message create(Content content, boolean fromOperator) {
        // Throws IllegalStateException when no session is stored.
        return new Message(new MessageOrigin(MessageOrigin.OriginType.CHAT), content, fromOperator);
    }

    /**
     * Creates a picker message from the current session.
     *
     * @param updatedAt The message date.
     * @return The picker message, or null if it is not available.
     */
    public static Message createPicker(Date updatedAt) {
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        ConnectionEvent connectionEvent = ConfigStore.getInstance().loadSession();
        // A picker exists only when settings and session are stored and the visitor opted into
        // phone or email.
        if (chatEvent != null
                && connectionEvent != null
                && (connectionEvent.isPhoneOptIn() || connectionEvent.isEmailOptIn())) {
            Poll poll = Poll.createFromSession();
            if (poll == null) {
                return null;
            } else {
                // Fixed fingerprint -10002, so any two pickers compare equal and never equal a
                // welcome (-10001) or typing (-10003) message.
                return new Message(poll, -10002, MessageSender.OPERATOR,
                        false /* not me */, new MessageOrigin(MessageOrigin.OriginType.CHAT),
                        null /* no preview */, updatedAt, MessageType.PICKER,
                        true /* read */, Sender.ofSystem());
            }
        } else {
            return null;
        }
    }


    /**
     * Build user's message.
     *
     * The origin is set to CHAT.
     */
    public static Message createFromUser(Content content) {
        return create(content, false);
    }

    public static Message createWelcome(Date updatedAt) {
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        // Without settings the theme is "default", giving resource
        // "crisp_theme_welcome_default_chat"; the website fills the string's format argument and
        // is null when settings are missing.
        String theme = chatEvent != null ? chatEvent.config.welcomeMessage : "default";

        Resources res = Crisp.getContext().getResources();
        int welcomeId = ClientInfo.getStringResId("crisp_theme_welcome_" + theme + "_chat");
        String welcome = res.getString(welcomeId,
                new Object[] { chatEvent != null ? chatEvent.website : null });

        TextContent content = new TextContent(welcome);
        // The preview links the helpdesk URL when one is configured; otherwise the list holds a
        // single null, which getPreview() returns.
        Uri uri = chatEvent != null && chatEvent.channels.hasHelpdesk() ?
                chatEvent.channels.getHelpdeskChannel().getUri()
                : null;
        Link preview = uri != null ? Link.fromUri(uri) : null;

        return new Message(content, -10001,
                MessageSender.OPERATOR, false /* not me */,
                new MessageOrigin(MessageOrigin.OriginType.CHAT), Collections.singletonList(preview),
                updatedAt, MessageType.TEXT, true /* read */, Sender.ofSystem());
    }

    /**
     * Build the typing message.
     *
     * The fingerprint is always -10003.
     */
    public static Message createTypingIndicator() {
        // Dated ClientInfo.TYPING_DATE rather than now; typing is set afterwards because no
        // constructor takes it.
        Message typing = new Message(new TextContent("typing…"), -10003,
                MessageSender.OPERATOR, false /* not me */, new MessageOrigin(
                MessageOrigin.OriginType.CHAT), null /* no preview */, ClientInfo.TYPING_DATE,
                MessageType.TEXT, true /* read */, Sender.ofSystem());
        typing.typing = true;
        return typing;
    }

    // Content getter / setter

    /**
     * Sets the content.
     *
     * @param content The content.
     */
    public final void setContent(Content content) {
        this.content = content;
    }

    /**
     * Returns the content.
     *
     * @return The content.
     */
    public final Content getContent() {
        return this.content;
    }

    // Fingerprint getter / setter

    /**
     * Returns the fingerprint.
     *
     * @return The fingerprint.
     */
    public final long getFingerprint() {
        return this.fingerprint;
    }

    /**
     * Checks the fingerprint value.
     *
     * @param fingerprint The fingerprint.
     * @return Whether the two fingerprint values match.
     */
    public final boolean hasFingerprint(long fingerprint) {
       return fingerprint == this.fingerprint;
    }

    // From getter

    /**
     * Returns the from.
     *
     * @return The from.
     */
    public final MessageSender getFrom() {
        return this.from;
    }

    // Origin getter / setter

    /**
     * Returns the origin.
     *
     * @return The origin.
     */
    public final MessageOrigin getOrigin() {
        return this.origin;
    }

    // Sent status setter

    public final void setSent(boolean sent) {
        this.sent = sent;
    }

    // Read status setter

    public final void setRead(boolean read) {
        this.read = read;
    }

    // Pending setter

    /**
     * Defines if the message is pending or not.
     *
     * @param pending Whether the message is currently pending or not.
     */
    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    // Pending getter

    /**
     * Returns if the current message is pending.
     *
     * @return Whether the message is pending.
     */
    public final boolean isPending() {
        return this.pending;
    }

    // Sending setter / getter

    /**
     * Returns if the message is currently being sent or not.
     *
     * @return Whether the message is being sent or not.
     */
    public final boolean isSending() {
        return this.sending;
    }

    public final boolean isSent() {
        return this.sent;
    }

    /**
     * Defines if the message is currently being sent or not.
     *
     * @param sending Whether the message is being sent or not.
     */
    public final void setSending(boolean sending) {
        this.sending = sending;
    }

    // Visibility setter

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    // Update date

    /**
     * Returns the update time of this message.
     *
     * @return The update time of the message.
     */
    public final Date getUpdatedAt() {
        return this.updatedAt;
    }

    public final void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    // Preview getter / setter

    /**
     * Returns the first preview.
     *
     * @return The first preview, or null if there is none.
     */
    public final Link getPreview() {
        // Null for a missing or empty list; a list holding null also yields null.
        return preview != null && !preview.isEmpty() ? preview.get(0) : null;
    }

    public final List<Link> getPreviews() {
        return this.preview;
    }

    // Editable setter / getter

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final boolean isEditable() {
        return this.editable;
    }

    // Timestamp getter
    public final Date getTimestamp() {
        return this.timestamp;
    }

    // Type getter

    /**
     * Returns the type.
     *
     * @return The type.
     */
    public final MessageType getType() {
        return this.type;
    }

    // User getter

    public final Sender getUser() {
        return this.user;
    }

    // from boolean
    public final boolean isFromVisitor() {
        // True if either flag marks the visitor, so a message with isMe set counts even when from
        // is OPERATOR.
        return this.isMe || this.from == MessageSender.USER;
    }

    // User boolean
    public final boolean hasUser() {
        // Applies only when the message is not the visitor's own or comes from an operator; then
        // hasUser and isAnonymous are exact opposites, otherwise both are false. A user whose id
        // equals the literal marker string counts as anonymous.
        return (!this.isMe || this.from == MessageSender.OPERATOR)
                && this.user != null
                && !Author.PLACEHOLDER.equals(this.user.getUserId());
    }

    // Anonymous boolean
    public final boolean isAnonymous() {
        return (!this.isMe || this.from == MessageSender.OPERATOR)
                && (this.user == null
                || Author.PLACEHOLDER.equals(this.user.getUserId()));
    }

    // file uploaded boolean
    public final boolean isFileUploaded() {
        return this.type == MessageType.FILE
                && this.content != null
                && ((File2) this.content).isImage();
    }

    // visible boolean
    public final boolean isVisible() {
        return this.visible;
    }

    // Me boolean
    public final boolean isMe() {
        return this.isMe;
    }

    // Read boolean
    public final boolean isRead() {
        return this.read;
    }

    @Override
    public boolean equals(Object o) {
        // If the object is compared with itself then return true
        if (super.equals(o)) {
            // Object.equals here is reference identity.
            return true;
        }

        /* Check if o is a Message or not
          "null instanceof [type]" also returns false */
        if (!(o instanceof Message)) {
            return false;
        }

        // Fallback to comparing the fingerprint
        return ((Message) o).getFingerprint() == this.fingerprint;
    }

    // Equal messages share a fingerprint, so it gives the hash code as well
    @Override
    public int hashCode() {
        return Long.hashCode(this.fingerprint);
    }

    // Type of the preview list
    public static final Type LIST_TYPE = new TypeToken<List<Link>>() {}.getType();

    /**
     * TYPE_KEY names the field in the error raised by readObject.
     */
    public static final String TYPE_KEY = "type";
    public static final String CONTENT_KEY = "content";

    /**
     * Written by hand because Gson skips transient fields and content needs its concrete class
     * when read back. The order below is the stream format, and readObject must read the same
     * fields in the same order. timestamp and updatedAt must be non-null.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Gson gson = GsonProvider.getGson();

        // Serialize normal fields
        out.writeLong(this.fingerprint);
        // Enums, origin, content and user travel as JSON strings; writeUTF throws
        // UTFDataFormatException above 65535 encoded bytes, which bounds each of them.
        out.writeUTF(gson.toJson(this.from));
        out.writeBoolean(this.isMe);
        out.writeUTF(gson.toJson(this.origin));
        // preview goes through Java serialization, so the list and each Link in it must be
        // Serializable.
        out.writeObject(this.preview);
        out.writeLong(this.timestamp.getTime());
        out.writeUTF(gson.toJson(this.type));
        out.writeUTF(gson.toJson(this.content));
        out.writeBoolean(this.read);
        out.writeUTF(gson.toJson(this.user));
        out.writeLong(this.updatedAt.getTime());

        // Serialize client only fields
        out.writeBoolean(this.sent);
        out.writeBoolean(this.editable);
        out.writeBoolean(this.typing);
        out.writeBoolean(this.visible);
    }

    /**
     * pending and sending are not in the stream; Java deserialization skips field initializers,
     * so both come back false.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        Gson gson = GsonProvider.getGson();

        // Read normal fields
        this.fingerprint = in.readLong();
        this.from = gson.fromJson(in.readUTF(), MessageSender.class);
        this.isMe = in.readBoolean();
        this.origin = gson.fromJson(in.readUTF(), MessageOrigin.class);
        this.preview = (List<Link>) in.readObject();
        this.timestamp = new Date(in.readLong());
        this.type = gson.fromJson(in.readUTF(), MessageType.class);
        // type is read before content so the content JSON can be parsed into its concrete class;
        // an unknown type throws before the content is read.
        Class contentType = MessageType.TYPE_TO_CLASS.get(this.type);
        if (contentType == null) {
            throw new ClassNotFoundException(Message.TYPE_KEY
                    + " field: expected one of [text, file, animation, audio, picker, field] found "
                    + this.type);
        } else {
            this.content = (Content) gson.fromJson(in.readUTF(), (Type) contentType);
        }
        this.read = in.readBoolean();
        this.user = gson.fromJson(in.readUTF(), Sender.class);
        this.updatedAt = new Date(in.readLong());

        // Read client only fields
        this.sent = in.readBoolean();
        this.editable = in.readBoolean();
        this.typing = in.readBoolean();
        this.visible = in.readBoolean();
    }
}
