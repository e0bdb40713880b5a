/*
 * Describes who sent a message: nickname, user id, avatar and type, mapped to JSON through Gson.
 * The public constructor sets only the nickname and user id. The two factories name the sender
 * after the cached website and tag it with Author's placeholder id.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.cache.ConfigStore;

import java.net.URL;

/**
 * Sender information of the message
 */
public final class Sender {
    /**
     * Name of sender
     */
    @SerializedName("nickname")
    private String nickname;

    /**
     * ID of sender
     */
    @SerializedName("user_id")
    private String userId;

    /**
     * Avatar URL of sender
     */
    @SerializedName("avatar")
    private URL avatar;

    /**
     * Type of sender
     */
    @SerializedName("type")
    private String type;

    public Sender(String nickname, String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    /**
     * Uses the website name from cached settings, or "system" when no settings are cached.
     */
    public static Sender ofSystem() {
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        if (chatEvent != null) {
            return new Sender(
                chatEvent.website, Author.PLACEHOLDER
            );
        }
        return new Sender(
            "system", Author.PLACEHOLDER
        );
    }

    /**
     * Same as ofSystem except that the fallback name is "website".
     */
    public static Sender ofWebsite() {
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        if (chatEvent != null) {
            return new Sender(
                chatEvent.website, Author.PLACEHOLDER
            );
        }
        return new Sender(
            "website", Author.PLACEHOLDER
        );
    }

    public final String getUserId() {
        return userId;
    }
}
