/*
 * Holds an averaged statistic read by Gson from "count" and "mean". Only the mean is exposed.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Average statistics
 */
public final class AverageStats {
    @SerializedName("count")
    private int count;

    @SerializedName("mean")
    private long mean;

    public final long getMean() {
        return mean;
    }
}
