/*
 * Reports a session error as two strings, a type and a value, from the payload.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

public final class SessionErrorEvent extends SocketEvent {

    public static final String EVENT_NAME = "session:error";

    // Properties

    @SerializedName("type")
    private String type;

    @SerializedName("value")
    private String value;

    // Model

    public SessionErrorEvent() {
        this.eventName = EVENT_NAME;
    }

    /**
     * Copies type into the inherited error field and returns it, so once this is called the
     * payload's "error" value is replaced by "type".
     */
    @Override
    public String getError() {
        return super.error = type;
    }

}
