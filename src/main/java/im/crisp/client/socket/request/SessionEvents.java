/*
 * Sends a batch of session events under the "events" key.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.data.SessionEvent;
import im.crisp.client.socket.model.SocketAction;

import java.util.List;

public final class SessionEvents extends SocketAction {
    public final static String TYPE = "session:event";

    @SerializedName("events")
    private final List<SessionEvent> events;

    public SessionEvents(List<SessionEvent> events) {
        super();

        this.action = SessionEvents.TYPE;

        // Stored by reference, so changes made to the list before serialization appear in the
        // payload.
        this.events = events;
    }
}
