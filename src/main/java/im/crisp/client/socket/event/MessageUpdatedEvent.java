/*
 * Carries an edit of an existing message, pairing a message fingerprint with replacement content;
 * fromMessage takes both values from a Message.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model2.Content;
import im.crisp.client.socket.model.SocketEvent;

public class MessageUpdatedEvent extends SocketEvent {

    public static final String EVENT_NAME = "message:updated";

    // Properties

    @SerializedName("content")
    private Content content;

    @SerializedName("fingerprint")
    private long fingerprint;

    // Model

    public MessageUpdatedEvent() {
        this.eventName = EVENT_NAME;
    }

    /**
     * The argument order is fingerprint first, then content, and fromMessage follows it.
     */
    public MessageUpdatedEvent(long fingerprint, Content content) {
        this();
        this.content = content;
        this.fingerprint = fingerprint;
    }

    public static MessageUpdatedEvent fromMessage(Message message) {
        return new MessageUpdatedEvent(message.getFingerprint(), message.getContent());
    }

    public final Content getContent() {
        return this.content;
    }

    public final long getFingerprint() {
        return this.fingerprint;
    }

}
