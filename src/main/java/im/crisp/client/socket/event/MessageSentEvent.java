/*
 * Mirrors a Message as a sent-message socket payload: each field maps one JSON key, and
 * fromMessage and toMessage move the same ten values between a Message and this event. The fields,
 * the ten-argument constructor and toMessage use one parameter order, which all four places must
 * keep in step when a field changes.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Link;
import im.crisp.client.model.Message;
import im.crisp.client.model.Sender;
import im.crisp.client.model2.Content;
import im.crisp.client.socket.model.SocketEvent;

import java.util.Date;
import java.util.List;

public final class MessageSentEvent extends SocketEvent {

    public static final String EVENT_NAME = "message:sent";

    // Properties

    @SerializedName("content")
    private Content content;

    @SerializedName("fingerprint")
    private long fingerprint;

    @SerializedName("from")
    private Message.MessageSender sender;

    @SerializedName("is_me")
    private boolean isMe;

    @SerializedName("origin")
    private Message.MessageOrigin origin;

    @SerializedName("preview")
    private List<Link> preview;

    @SerializedName("timestamp")
    private Date timestamp;

    @SerializedName("type")
    private Message.MessageType type;

    @SerializedName("read")
    private boolean read;

    @SerializedName("user")
    private Sender user;

    // Model

    public MessageSentEvent() {
        // Shared by Gson and the full constructor, so every instance gets EVENT_NAME.
        this.eventName = EVENT_NAME;
    }

    /**
     * Keeps references to the arguments as given, without copying the list or the date.
     */
    public MessageSentEvent(Content content, long fingerprint, Message.MessageSender sender, boolean isMe,
                            Message.MessageOrigin origin, List<Link> preview, Date timestamp, Message.MessageType type,
                            boolean read, Sender user) {

        this();
        this.content = content;
        this.fingerprint = fingerprint;
        this.sender = sender;
        this.isMe = isMe;
        this.origin = origin;
        this.preview = preview;
        this.timestamp = timestamp;
        this.type = type;
        this.read = read;
        this.user = user;

    }

    /**
     * Reads the sender through getFrom and previews through getPreviews, the values sent under
     * "from" and "preview".
     */
    public static MessageSentEvent fromMessage(Message message) {
        return new MessageSentEvent(message.getContent(), message.getFingerprint(), message.getFrom(),
                message.isMe(), message.getOrigin(), message.getPreviews(), message.getTimestamp(),
                message.getType(), message.isRead(), message.getUser());
    }

    /**
     * Builds a Message from the fields in the constructor's order, with nulls passed through.
     */
    public Message toMessage() {
        return new Message(this.content, this.fingerprint, this.sender, this.isMe, this.origin, this.preview,
                this.timestamp, this.type, this.read, this.user);
    }

}
