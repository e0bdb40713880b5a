/*
 * Marks one message as pending, sending its fingerprint in a single-element list together with the
 * chat origin value.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.socket.model.SocketAction;

import java.util.Collections;
import java.util.List;

public final class MessagePendingAck extends SocketAction {
    public final static String TYPE = "message:acknowledge:pending";

    @SerializedName("origin")
    private final String origin;

    @SerializedName("fingerprints")
    private final List<Long> fingerprints;

    public MessagePendingAck(Message message) {
        super();

        // Origin is fixed to chat whatever the message's own origin is.
        this.origin = MessageOrigin.OriginType.CHAT.getValue();
        this.action = MessagePendingAck.TYPE;

        this.fingerprints = Collections.singletonList(message.getFingerprint());
    }
}
