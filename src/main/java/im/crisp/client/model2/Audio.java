/*
 * Audio message content that Gson fills from the "type", "url" and "duration" JSON keys and that
 * Java serialization writes and reads by hand; only the URL and duration are exposed.
 */
package im.crisp.client.model2;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

/**
 * Audio message content
 *
 * @see Content
 */
public final class Audio implements Content {

    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private URL url;
    @SerializedName("duration")
    private int duration;

    /**
     * Reads the fields in the exact order writeObject wrote them, so reordering one method without
     * the other breaks streams already stored.
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.type = (String) in.readObject();
        this.url = (URL) in.readObject();
        // Duration is a primitive int, so it travels through readInt rather than as an object.
        this.duration = in.readInt();
    }

    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.type);
        out.writeObject(this.url);
        out.writeInt(this.duration);
    }

    /**
     * Get audio duration
     *
     * @return duration
     */
    public final int getDuration() {
        return duration;
    }

    /**
     * Get message url
     *
     * @return url
     */
    public final URL getUrl() {
        return url;
    }
}
