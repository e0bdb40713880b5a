/*
 * Sets the session nickname; the string passes through unchanged and may be null.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

public final class SessionSetNickname extends SocketAction {
    public final static String TYPE = "session:set_nickname";

    @SerializedName("nickname")
    private final String nickname;

    public SessionSetNickname(String nickname) {
        super();

        this.action = SessionSetNickname.TYPE;

        this.nickname = nickname;
    }
}
