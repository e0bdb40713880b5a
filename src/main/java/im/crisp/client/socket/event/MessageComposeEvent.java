/*
 * Signals that composing started or stopped: Gson maps "start" and "stop" to ComposeType and also
 * keeps the event timestamp.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

import java.util.Date;

public class MessageComposeEvent extends SocketEvent {

    public enum ComposeType {

        @SerializedName("start")
        START,

        @SerializedName("stop")
        STOP

    }

    public static final String EVENT_NAME = "message:compose:received";

    // Properties

    @SerializedName("type")
    private ComposeType type;

    @SerializedName("timestamp")
    private Date timestamp;

    // Model

    private MessageComposeEvent() {
        this.eventName = EVENT_NAME;
    }

    /**
     * Null when the payload's type is missing or is neither "start" nor "stop", because Gson
     * yields null for unknown enum names.
     */
    public final ComposeType getType() {
        return this.type;
    }

}
