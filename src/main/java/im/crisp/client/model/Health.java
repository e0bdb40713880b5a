/*
 * Gson model of a health report, with "healthy" or "dead" mapped onto HealthState through
 * SerializedName and "since" read as a Date. Both fields stay null when the JSON omits them.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public final class Health {
    public enum HealthState {
        @SerializedName("healthy")
        HEALTHY,

        @SerializedName("dead")
        DEAD
    }

    @SerializedName("health")
    private HealthState health;

    @SerializedName("since")
    private Date since;

    public HealthState getHealth() {
        return health;
    }

    public Date getSince() {
        return since;
    }
}
