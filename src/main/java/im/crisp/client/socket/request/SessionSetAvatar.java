/*
 * Sets the session avatar to the given URL, which Gson writes in its string form.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

import java.net.URL;

public final class SessionSetAvatar extends SocketAction {
    public final static String TYPE = "session:set_avatar";

    @SerializedName("avatar")
    private final URL avatar;

    public SessionSetAvatar(URL avatar) {
        super();

        this.action = SessionSetAvatar.TYPE;

        this.avatar = avatar;
    }
}
