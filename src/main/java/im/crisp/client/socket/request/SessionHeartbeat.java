/*
 * Keep-alive request that reports the visitor online for the next five minutes, with the current
 * time as last activity.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.model.SocketAction;

import java.util.Date;

public final class SessionHeartbeat extends SocketAction {
    public final static String TYPE = "session:heartbeat";

    @SerializedName("availability")
    private final Availability availability;

    @SerializedName("last_active")
    private final Date lastActive;

    public SessionHeartbeat() {
        super();

        this.availability = new Availability();
        this.lastActive = new Date();

        this.action = SessionHeartbeat.TYPE;
    }

    /**
     * Nested under "availability": a "type" of "online" and a "time" object whose "for" holds the
     * duration.
     */
    public final static class Availability {
        @SerializedName("time")
        private final Time time;

        @SerializedName("type")
        private final String type;

        private Availability() {
            this.time = new Time();
            this.type = "online";
        }

        public final static class Time {
            @SerializedName("for")
            private final long timeout;

            private Time() {
                // 5 * 60 * 1000 = 300000 milliseconds.
                this.timeout = 5 * 60 * 1000; // Minutes, Seconds, Milliseconds
            }
        }
    }
}
