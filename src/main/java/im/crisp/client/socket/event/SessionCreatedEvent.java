/*
 * Holds the id of a newly created session, read from "session_id" by Gson and returned as it is.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

public final class SessionCreatedEvent extends SocketEvent {

    public static final String EVENT_NAME = "session:created";

    // Properties

    @SerializedName("session_id")
    private String sessionId;

    // Model

    public SessionCreatedEvent() {
        // Public no-arg constructor through which Gson sets eventName.
        this.eventName = EVENT_NAME;
    }

    public final String getSessionId() {
        return this.sessionId;
    }

}
