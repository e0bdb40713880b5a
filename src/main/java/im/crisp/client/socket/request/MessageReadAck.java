/*
 * Acknowledges that one received message was read, identified by its fingerprint alone and tagged
 * with the chat origin.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.socket.model.SocketAction;

import java.util.Collections;
import java.util.List;

public final class MessageReadAck extends SocketAction {
    public final static String TYPE = "message:acknowledge:read:received";

    @SerializedName("origin")
    private final String origin;

    @SerializedName("fingerprints")
    private final List<Long> fingerprints;

    public MessageReadAck(Message message) {
        super();

        this.origin = MessageOrigin.OriginType.CHAT.getValue();
        this.action = MessageReadAck.TYPE;

        // Exactly one fingerprint per request; several messages need several requests.
        this.fingerprints = Collections.singletonList(message.getFingerprint());
    }
}
