/*
 * Marks a storage sync update carrying one "ray" string that has no accessor.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

public final class StorageSyncEvent extends SocketEvent {

    public static final String EVENT_NAME = "storage:sync:update";

    // Properties

    @SerializedName("ray")
    private String ray;

    // Model

    private StorageSyncEvent() {
        // Runs when Gson instantiates the class, which sets eventName.
        this.eventName = EVENT_NAME;
    }

}
