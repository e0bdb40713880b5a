/*
 * Holds the result of a helpdesk article search: Gson fills the echoed request (an id and the
 * search query with its limit, locale and text) and the list of matching articles, each exposing
 * locale, slug and title through getters. The query fields have no accessors, and the outer class
 * exposes only the result list.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

import java.util.Date;
import java.util.List;

public final class HelpdeskArticles extends SocketEvent {

    public static final String EVENT_NAME = "helpdesk:article:searched";

    // Dictionary

    public static final class ArticleSearchQuery {

        // Properties

        @SerializedName("limit")
        private int limit;

        @SerializedName("locale")
        private String locale;

        @SerializedName("query")
        private String query;

        // Model

        private ArticleSearchQuery() {
        }

    }

    public static final class Article {

        // Properties

        @SerializedName("locale")
        private String locale;

        @SerializedName("slug")
        private String slug;

        @SerializedName("title")
        private String title;

        // Model

        public final String getLocale() {
            return this.locale;
        }

        public final String getSlug() {
            return this.slug;
        }

        public final String getTitle() {
            return this.title;
        }

    }

    // Properties

    @SerializedName("id")
    private Date id;

    @SerializedName("search")
    private ArticleSearchQuery search;

    @SerializedName("results")
    private List<Article> results;

    // Model

    private HelpdeskArticles() {
        // Gson's reflective call to this private constructor is what sets eventName on parsed
        // instances.
        this.eventName = EVENT_NAME;
    }

    /**
     * Returns the parsed list as it is, or null when the payload had no "results" key.
     */
    public List<Article> getResults() {
        return this.results;
    }

}
