/*
 * Attaches custom data to the session; the JsonObject is embedded as given under "data".
 */
package im.crisp.client.socket.request;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

public final class SessionSetData extends SocketAction {
    public final static String TYPE = "session:set_data";

    @SerializedName("data")
    private final JsonObject data;

    public SessionSetData(JsonObject data) {
        super();

        this.action = SessionSetData.TYPE;

        this.data = data;
    }
}
