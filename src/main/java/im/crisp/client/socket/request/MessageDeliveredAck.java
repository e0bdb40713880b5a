/*
 * Acknowledges delivery of one message by sending its fingerprint with the chat origin;
 * MessagePendingAck and MessageReadAck build the same payload under their own action types.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.socket.model.SocketAction;

import java.util.Collections;
import java.util.List;

public final class MessageDeliveredAck extends SocketAction {
    public final static String TYPE = "message:acknowledge:delivered";

    @SerializedName("origin")
    private final String origin;

    @SerializedName("fingerprints")
    private final List<Long> fingerprints;

    public MessageDeliveredAck(Message message) {
        super();

        this.origin = MessageOrigin.OriginType.CHAT.getValue();
        this.action = MessageDeliveredAck.TYPE;

        // Immutable one-element list, so the payload always names exactly this message.
        this.fingerprints = Collections.singletonList(message.getFingerprint());
    }
}
