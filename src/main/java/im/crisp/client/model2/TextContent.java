/*
 * Text message content wrapping a single string, filled by Gson from the "text" key or the
 * constructor and carried through Java serialization by hand-written hooks.
 */
package im.crisp.client.model2;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Text message content
 *
 * @see Content
 */
public final class TextContent implements Content {

    public static final String TEXT = "text";

    @SerializedName("text")
    private String text;


    /**
     * Creates text message data
     *
     * @param text message
     */
    public TextContent(String text) {
        this.text = text;
    }

    /**
     * Reads back the one object that writeObject wrote; both hooks must stay in step.
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        this.text = (String) in.readObject();
    }

    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.text);
    }

    /**
     * Get message text
     *
     * @return text
     */
    public final String getText() {
        return text;
    }
}
