/*
 * Holds helpdesk article suggestions for a partial query: Gson fills the echoed suggest query and
 * a list of result strings, which callers read whole or as the first entry.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

import java.util.Date;
import java.util.List;

public final class HelpdeskSuggestEvent extends SocketEvent {

    public static final String EVENT_NAME = "helpdesk:article:suggested";

    // Dictionary

    public static final class ArticleSuggestQuery {

        // Properties

        @SerializedName("limit")
        private int limit;

        @SerializedName("locale")
        private String locale;

        @SerializedName("part")
        private String part;

        // Model

        private ArticleSuggestQuery() {
        }

    }

    // Properties

    @SerializedName("id")
    private Date id;

    @SerializedName("suggest")
    private ArticleSuggestQuery suggest;

    @SerializedName("results")
    private List<String> results;

    // Model

    private HelpdeskSuggestEvent() {
        // Sets eventName when Gson instantiates the class through this private constructor.
        this.eventName = EVENT_NAME;
    }

    /**
     * Returns null for an empty list; results itself must be non-null, because an absent key
     * leaves it null and isEmpty would then throw.
     */
    public String getFirstResult() {
        return results.isEmpty() ? null : results.get(0);
    }

    public List<String> getResults() {
        return this.results;
    }

}
