package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Common event fields.
 */
public abstract class Event {

    /**
     * Wire values are "start" and "stop"; Gson leaves type null for any other string.
     */
    public enum EventType {
        @SerializedName("start")
        START,
        @SerializedName("stop")
        STOP
    }

    // Event type (start / stop)
    @SerializedName("type")
    private EventType type;

    // Payload holding a timestamp.
    public static final class TimestampPayload {

        // The event date.
        @SerializedName("timestamp")
        private Date timestamp;

    }

    // Payload holding an excerpt.
    public static final class ExcerptPayload {

        // The text excerpt.
        @SerializedName("excerpt")
        private String excerpt;

    }

}
