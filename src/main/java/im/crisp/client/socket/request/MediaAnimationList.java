/*
 * Requests the first page of animations for a search query, sent by the visitor with a creation
 * date as id.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

import java.util.Date;

public final class MediaAnimationList extends SocketAction {
    public final static String TYPE = "media:animation:list";

    @SerializedName("from")
    private final String from;

    @SerializedName("list")
    private AnimationQuery list;

    @SerializedName("id")
    private Date id;

    private MediaAnimationList() {
        super();

        this.from = "visitor";

        this.action = MediaAnimationList.TYPE;
    }

    public MediaAnimationList(String query) {
        this();

        this.id = new Date();
        // An empty query becomes null, so the payload carries null rather than ""; a null query
        // throws NullPointerException on length().
        this.list = new AnimationQuery(query.length() <= 0 ? null : query);
    }

    public final static class AnimationQuery {
        @SerializedName("page")
        private final int page;

        @SerializedName("query")
        private String query;

        private AnimationQuery(String query) {
            // Always asks for page 1; no constructor takes another page.
            this.page = 1;
            this.query = query;
        }
    }
}
