/*
 * Builds a helpdesk article search request from the visitor, carrying the query, the device's
 * first locale and a creation date as id.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Date;
import java.util.List;

/**
 * Helpdesk - Search an article
 */
public final class HelpdeskArticleSearch extends SocketAction {
    public final static String TYPE = "helpdesk:article:search";

    @SerializedName("from")
    private final String from;

    @SerializedName("search")
    private Search search;

    @SerializedName("id")
    private Date id;

    /**
     * Sets the fields shared by every instance; the public constructor chains here before filling
     * id and search.
     */
    private HelpdeskArticleSearch() {
        super();

        this.from = "visitor";

        this.action = HelpdeskArticleSearch.TYPE;
    }

    public HelpdeskArticleSearch(String query) {
        this();

        this.id = new Date();
        this.search = new Search(query);
    }

    public final static class Search {
        @SerializedName("locale")
        private final String locale;

        @SerializedName("query")
        private final String query;

        private Search(String query) {
            this.query = query;

            List<String> clientLocales = ClientInfo.getLocales();
            // The first client locale is taken as the preferred one, or null when the list is
            // empty.
            this.locale = clientLocales.isEmpty() ? null : clientLocales.get(0);
        }
    }
}
