/*
 * Mirrors a Message as a received-message socket payload: each field maps one JSON key, and
 * fromMessage and toMessage copy the same ten values between a Message and this event. The fields,
 * the ten-argument constructor and toMessage share one parameter order, so adding a field means
 * changing all of them together with fromMessage.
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

public final class MessageReceivedEvent extends SocketEvent {

    public static final String EVENT_NAME = "message:received";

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

    public MessageReceivedEvent() {
        // Gson uses this no-arg constructor, and the full constructor delegates to it, so both
        // paths set eventName.
        this.eventName = EVENT_NAME;
    }

    /**
     * Stores each argument by reference; the preview list and the other objects are not copied
     * here.
     */
    public MessageReceivedEvent(Content content, long fingerprint, Message.MessageSender sender, boolean isMe,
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
     * The type is taken from getType(), which is what the constructor's type parameter expects.
     */
    public static MessageReceivedEvent fromMessage(Message message) {
        // The sender comes from getFrom and the previews from getPreviews, so they travel under
        // the JSON keys "from" and "preview".
        return new MessageReceivedEvent(message.getContent(), message.getFingerprint(), message.getFrom(),
                message.isMe(), message.getOrigin(), message.getPreviews(), message.getTimestamp(),
                message.getType(), message.isRead(), message.getUser());
    }

    /**
     * Passes the fields in the constructor's order; null values pass through unchanged.
     */
    public final Message toMessage() {
        return new Message(this.content, this.fingerprint, this.sender, this.isMe, this.origin, this.preview,
                this.timestamp, this.type, this.read, this.user);
    }

}
