/*
 * Opens a new session, sending the client's locales, timezone and user agent, the website id, the
 * token id and a fixed capability list.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Collections;
import java.util.List;

public final class SessionCreate extends SocketAction {
    public final static String TYPE = "session:create";

    @SerializedName("capabilities")
    private final List<String> capabilities;

    @SerializedName("locales")
    private final List<String> locales;

    @SerializedName("timezone")
    private final int timezone;

    @SerializedName("useragent")
    private final String userAgent;

    @SerializedName("website_domain")
    private final String websiteDomain;

    @SerializedName("website_id")
    private final String websiteId;

    @SerializedName("token_id")
    private final String tokenId;

    public SessionCreate(String tokenId) {
        super();

        // Declares the single capability "call"; SessionJoin sends an empty list instead.
        this.capabilities = Collections.singletonList("call");
        this.locales = ClientInfo.getLocales();
        this.timezone = ClientInfo.getTimezone();
        this.userAgent = ClientInfo.getUserAgent();
        this.websiteDomain = "android"; // Hard-coded
        // Read once at construction; a website id that changes later does not affect this request.
        this.websiteId = Crisp.getWebsiteId();

        this.action = SessionCreate.TYPE;

        this.tokenId = tokenId;
    }
}
