/*
 * Carries a listing of animation media: Gson fills a request id and a list of Link results, and
 * getResults returns that list unchanged, or null if the key was absent.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model2.Link;
import im.crisp.client.socket.model.SocketEvent;

import java.util.Date;
import java.util.List;

public final class MediaAnimationEvent extends SocketEvent {

    public static final String EVENT_NAME = "media:animation:listed";

    // Properties

    @SerializedName("id")
    private Date id;

    @SerializedName("results")
    private List<Link> results;

    // Model

    private MediaAnimationEvent() {
        // eventName is transient and never read from JSON, so it is set in this constructor that
        // Gson calls.
        eventName = EVENT_NAME;
    }

    public List<Link> getResults() {
        return this.results;
    }

}
