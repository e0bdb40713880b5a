/*
 * Builds a request for helpdesk article suggestions from partial text typed by the visitor, shaped
 * like the search request but sending the text as "part" under "suggest".
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Date;
import java.util.List;

/**
 * Helpdesk - Suggest articles
 */
public final class HelpdeskArticleSuggest extends SocketAction {
    public final static String TYPE = "helpdesk:article:suggest";

    @SerializedName("from")
    private final String from;

    @SerializedName("suggest")
    private Suggest suggest;

    @SerializedName("id")
    private Date id;

    /**
     * Sets the fields common to every instance; the public constructor runs it first via this().
     */
    private HelpdeskArticleSuggest() {
        super();

        this.from = "visitor";

        this.action = HelpdeskArticleSuggest.TYPE;
    }

    public HelpdeskArticleSuggest(String content) {
        this();

        this.id = new Date();
        this.suggest = new Suggest(content);
    }

    public final static class Suggest {
        @SerializedName("locale")
        private final String locale;

        @SerializedName("part")
        private final String part;

        private Suggest(String content) {
            this.part = content;

            List<String> clientLocales = ClientInfo.getLocales();
            // Picks the first locale reported by ClientInfo, or null if none is reported.
            this.locale = clientLocales.isEmpty() ? null : clientLocales.get(0);
        }
    }
}
