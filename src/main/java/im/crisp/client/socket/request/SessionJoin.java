/*
 * Joins an existing session by id, sending client locales, timezone and user agent, with storage
 * and sync turned on.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Collections;
import java.util.List;

public final class SessionJoin extends SocketAction {
    public final static String TYPE = "session:join";

    @SerializedName("session_id")
    private final String sessionId;

    @SerializedName("capabilities")
    private final List<String> capabilities;

    @SerializedName("expire")
    private final int expire;

    @SerializedName("locales")
    private final List<String> locales;

    @SerializedName("storage")
    private final boolean storage;

    @SerializedName("sync")
    private final boolean sync;

    @SerializedName("timezone")
    private final int timezone;

    @SerializedName("useragent")
    private final String userAgent;

    public SessionJoin(String sessionId) {
        super();

        // No capabilities are declared on join, unlike SessionCreate's "call".
        this.capabilities = Collections.emptyList();
        // 300000 milliseconds, the same five minutes the heartbeat announces.
        this.expire = 5 * 60 * 1000; // Minutes, Seconds, Milliseconds
        this.locales = ClientInfo.getLocales();
        // Both flags are always true; no constructor argument changes them.
        this.storage = true;
        this.sync = true;
        this.timezone = ClientInfo.getTimezone();
        this.userAgent = ClientInfo.getUserAgent();

        this.action = SessionJoin.TYPE;

        this.sessionId = sessionId;
    }
}
