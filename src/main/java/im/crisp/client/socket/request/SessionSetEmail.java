/*
 * Sets the session email to the string passed in, with no check on its format.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

public final class SessionSetEmail extends SocketAction {
    public final static String TYPE = "session:set_email";

    @SerializedName("email")
    private final String email;

    public SessionSetEmail(String email) {
        super();

        this.action = SessionSetEmail.TYPE;

        this.email = email;
    }
}
