/*
 * Reports whether website users are available as one boolean, set by the constructor or mapped
 * from "available".
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

public final class WebsiteUsersEvent extends SocketEvent {

    public static final String EVENT_NAME = "website:users:available";

    // Properties

    @SerializedName("available")
    private boolean available;

    // Model

    public WebsiteUsersEvent(boolean available) {
        this.eventName = EVENT_NAME;
        this.available = available;
    }

    /**
     * Returns the value given to the constructor or parsed from "available".
     */
    public final boolean isAvailable() {
        return this.available;
    }

}
