/*
 * Sets the session phone number exactly as given; no formatting or checks happen here.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

public final class SessionSetPhone extends SocketAction {
    public final static String TYPE = "session:set_phone";

    @SerializedName("phone")
    private final String phone;

    public SessionSetPhone(String phone) {
        super();

        this.action = SessionSetPhone.TYPE;

        this.phone = phone;
    }
}
