/*
 * Adds the error string that inbound events can carry, mapped from the "error" key; subclasses may
 * override getError.
 */
package im.crisp.client.socket.model;

import com.google.gson.annotations.SerializedName;

public abstract class SocketEvent extends EventParser {

    @SerializedName("error")
    public String error;

    public String getError() {
        return error;
    }

}
