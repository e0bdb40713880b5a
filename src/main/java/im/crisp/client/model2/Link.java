package im.crisp.client.model2;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

/**
 * Link message content
 *
 * @see Content
 */
public final class Link implements Content {

    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private URL url;


    /**
     * Creates link message data
     *
     * @param type link type
     * @param url  link url
     */
    public Link(String type, URL url) {
        this.type = type;
        this.url = url;
    }

    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Fields are read in the order writeObject writes them (type, then url). Both methods must
        // change together, or streams written earlier will no longer read back.
        this.type = (String) in.readObject();
        this.url = (URL) in.readObject();
    }

    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        // This write order is the stream format that readObject expects.
        out.writeObject(this.type);
        out.writeObject(this.url);
    }

    /**
     * Get link type
     *
     * @return type
     */
    public String getType() {
        return type;
    }

    /**
     * Get message url
     *
     * @return url
     */
    public URL getUrl() {
        return url;
    }
}
