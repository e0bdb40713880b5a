package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

/**
 * Socket parameters
 */
public final class SocketInfo {
    /**
     * Whether to use the socket
     */
    @SerializedName("socket")
    public boolean socket;

    /**
     * Value used to bypass the cache
     */
    @SerializedName("buster")
    public long buster;
}
