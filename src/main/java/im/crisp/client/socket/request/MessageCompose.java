/*
 * Tells the peer the visitor started or stopped composing, with an excerpt of the draft text.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

public class MessageCompose extends SocketAction {
    public final static String TYPE = "message:compose:send";

    @SerializedName("excerpt")
    private String excerpt;

    @SerializedName("type")
    private ComposeType type;

    public MessageCompose(String message, ComposeType type) {
        super();

        this.action = MessageCompose.TYPE;
        // Null becomes an empty excerpt, so the field is never null.
        this.excerpt = message == null ? "" : message;
        this.type = type;
    }

    /**
     * Gson writes these constants as "start" and "stop" through their SerializedName.
     */
    public static enum ComposeType {
        @SerializedName("start")
        START,

        @SerializedName("stop")
        STOP
    }
}
