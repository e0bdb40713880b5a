package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.MessageContent;
import im.crisp.client.internal.network.socket.SocketAction;

/**
 * Replaces the content of the message with the given fingerprint.
 */
public class MessageUpdate extends SocketAction {
    public final static String TYPE = "message:update";

    @SerializedName("fingerprint")
    private final long fingerprint;

    @SerializedName("content")
    private final MessageContent content;

    public MessageUpdate(long fingerprint, MessageContent content) {
        super();

        this.action = MessageUpdate.TYPE;

        // The fingerprint picks which message is updated; it is not checked here.
        this.fingerprint = fingerprint;
        this.content = content;
    }
}
