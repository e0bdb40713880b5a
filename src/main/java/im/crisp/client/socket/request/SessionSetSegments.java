/*
 * Sets the session segments from a list of strings, stored by reference and sent as a JSON array.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

import java.util.List;

public final class SessionSetSegments extends SocketAction {
    public final static String TYPE = "session:set_segments";

    @SerializedName("segments")
    private final List<String> segments;

    public SessionSetSegments(List<String> segments) {
        super();

        this.action = SessionSetSegments.TYPE;

        this.segments = segments;
    }
}
