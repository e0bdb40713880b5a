/*
 * Describes a read acknowledgement for messages: Gson maps the website id, the origin and a list
 * of message fingerprints, and only the fingerprints have a getter.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.socket.model.SocketEvent;

import java.util.List;

public final class MessageAcknowledgeEvent extends SocketEvent {

    public static final String EVENT_NAME = "message:acknowledge:read:send";

    // Properties

    @SerializedName("website_id")
    private String websiteId;

    @SerializedName("origin")
    private Message.MessageOrigin origin;

    @SerializedName("fingerprints")
    private List<Long> fingerprints;

    // Model

    private MessageAcknowledgeEvent() {
        this.eventName = EVENT_NAME;
    }

    /**
     * The same long fingerprint values that the message events in this package carry.
     */
    public final List<Long> getFingerprints() {
        return this.fingerprints;
    }

}
