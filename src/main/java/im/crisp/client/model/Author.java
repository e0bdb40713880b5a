/*
 * Models the author of a chat message, with nickname, timestamp, user id and avatar URL, read from
 * and written to JSON through Gson. A default author can be built from the cached website
 * settings. Java serialization stores the whole object as one JSON string. Display helpers derive
 * initials and treat a missing or placeholder user id as anonymous.
 */
package im.crisp.client.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.crisp.client.network.avatar.AvatarLoader;
import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.cache.ConfigStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;

/**
 * A message author
 */
public final class Author implements Serializable {
    public static final String PLACEHOLDER = "¯\\_(ツ)_/¯";

    @SerializedName("avatar")
    private URL avatar;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("timestamp")
    public Date timestamp;

    @SerializedName("user_id")
    public String userId;

    private Author(URL avatar, String nickname, Date timestamp, String userId) {
        this.avatar = resolveAvatar(avatar);
        this.nickname = nickname;
        this.timestamp = timestamp;
        this.userId = userId;
    }

    /**
     * Prefers the given URL, then an operator avatar built from userId, then the website avatar,
     * so the result is never left unset by this method.
     */
    private URL resolveAvatar(URL computedAvatar) {
        if (computedAvatar != null) {
            return computedAvatar;
        }
        if (userId != null) {
            return AvatarLoader.buildOperatorAvatarUrl(userId);
        }
        return AvatarLoader.buildWebsiteAvatarUrl();
    }

    /**
     * Uses the cached website name, or "John Doe" when no settings are cached. Long.MIN_VALUE
     * gives the earliest representable Date, and the PLACEHOLDER user id makes isAnonymous return
     * true.
     */
    public static Author createDefault() {
        ChatEvent chatEvent = ConfigStore.getInstance().loadSettings();
        String computedName = chatEvent != null ? chatEvent.website : "John Doe";
        URL computedAvatar = AvatarLoader.buildWebsiteAvatarUrl();
        return new Author(
            computedAvatar, computedName,
            new Date(Long.MIN_VALUE), PLACEHOLDER
        );
    }

    /**
     * Parses the JSON string written by writeObject into a temporary Author, then copies its four
     * fields onto this instance.
     */
    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        Gson gson = GsonProvider.getGson();
        Author restored = gson.fromJson(in.readUTF(), Author.class);

        avatar = restored.avatar;
        nickname = restored.nickname;
        timestamp = restored.timestamp;
        userId = restored.userId;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        Gson gson = GsonProvider.getGson();
        // writeUTF throws UTFDataFormatException if the encoded JSON exceeds 65535 bytes.
        out.writeUTF(gson.toJson(this));
    }

    public final String getInitials() {
        // Only the first two space-separated words count, so "mary ann smith" gives "MA", "ada"
        // gives "A", and an empty nickname or a leading space gives "?". A double space leaves
        // parts[1] empty, so only one letter is returned.
        String[] parts = nickname.split(" ");

        if (parts.length == 0 || parts[0].isEmpty()) return "?";

        char first = parts[0].toUpperCase().charAt(0);

        if (parts.length == 1 || parts[1].isEmpty()) return String.valueOf(first);

        char last = parts[1].toUpperCase().charAt(0);

        return String.valueOf(new char[]{ first, last });
    }

    public final boolean isAnonymous() {
        // True both for a null id and for the PLACEHOLDER id that createDefault assigns.
        return userId == null || userId.equals(PLACEHOLDER);
    }
}
