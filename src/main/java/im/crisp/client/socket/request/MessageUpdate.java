/*
 * Sends new content for the message with the given fingerprint; both values pass through unchanged
 * into the payload.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model2.Content;
import im.crisp.client.socket.model.SocketAction;

public class MessageUpdate extends SocketAction {
    public final static String TYPE = "message:update";

    @SerializedName("fingerprint")
    private final long fingerprint;

    @SerializedName("content")
    private final Content content;

    public MessageUpdate(long fingerprint, Content content) {
        super();

        this.action = MessageUpdate.TYPE;

        this.fingerprint = fingerprint;
        this.content = content;
    }
}
