/*
 * Holds the server's reply to an upload-URL request: Gson fills the private fields from the
 * payload, and the getters expose the upload id, the resource and signed URLs from the nested
 * "url" object, and the size limit from the nested "policy" object. Each getter checks its nested
 * object for null first, so a payload without "url" yields null URLs and one without "policy"
 * yields a size limit of 0.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketEvent;

import java.net.URL;

public class BucketUrlEvent extends SocketEvent {

    public static final String EVENT_NAME = "bucket:url:upload:generated";

    // Properties

    @SerializedName("identifier")
    private String identifier;

    @SerializedName("id")
    private String id;

    @SerializedName("from")
    private String sender;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private UploadUrls url;

    @SerializedName("policy")
    private UploadPolicy policy;

    // Model

    private BucketUrlEvent() {
        // Gson calls this private constructor reflectively, so parsed instances still carry
        // EVENT_NAME in the transient eventName field.
        this.eventName = EVENT_NAME;
    }

    public final String getId() {
        return this.id;
    }

    public final URL getResourceUrl() {
        return (this.url != null) ? UploadUrls.getResource(this.url) : null;
    }

    public final URL getSignedUrl() {
        return (this.url != null) ? UploadUrls.getSigned(this.url) : null;
    }

    /**
     * True only when the payload had a "url" object with a "signed" entry, because getSignedUrl
     * already maps a missing "url" to null.
     */
    public final boolean hasSignedUrl() {
        return this.getSignedUrl() != null;
    }

    public final int getSizeLimit() {
        return (this.policy != null) ? UploadPolicy.getSizeLimit(this.policy) : 0;
    }

    // Dictionary

    public static final class UploadUrls {

        // Properties

        @SerializedName("resource")
        private URL resource;

        @SerializedName("signed")
        private URL signed;

        // Model

        private UploadUrls() {
        }

        /**
         * These static accessors dereference their argument, so callers must pass a non-null
         * instance; the outer getters make sure of this by checking url and policy first.
         */
        public static URL getResource(UploadUrls uploadUrls) {
            return uploadUrls.resource;
        }

        public static URL getSigned(UploadUrls uploadUrls) {
            return uploadUrls.signed;
        }

    }

    public static final class UploadPolicy {

        // Properties

        @SerializedName("size_limit")
        private int sizeLimit;

        // Model

        private UploadPolicy() {
        }

        public static int getSizeLimit(UploadPolicy uploadPolicy) {
            return uploadPolicy.sizeLimit;
        }

    }

}
