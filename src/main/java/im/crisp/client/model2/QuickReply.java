package im.crisp.client.model2;

import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Picker message content.
 *
 * @see Content
 */
public final class QuickReply implements Content {

    @SerializedName("id")
    private String id;
    @SerializedName("text")
    private String text;
    @SerializedName("explain")
    private String explain;
    @SerializedName("value")
    private String value;

    /**
     * Transient, so Gson leaves it out of JSON. The custom Java serialization hooks still write
     * and read it, so a locally set reply survives an ObjectOutputStream round trip.
     */
    private transient String reply;

    /**
     * De-serialization process custom hook.
     *
     * @param in serialized stream
     * @throws IOException            unable to access stream
     * @throws ClassNotFoundException could not be loaded
     */
    @SuppressWarnings("unused")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Read order id, text, explain, value, reply must match writeObject exactly, since the
        // stream carries no field names.
        this.id = (String) in.readObject();
        this.text = (String) in.readObject();
        this.explain = (String) in.readObject();
        this.value = (String) in.readObject();
        this.reply = (String) in.readObject();
    }

    /**
     * Serialization process custom hook
     *
     * @param out stream to serialize
     * @throws IOException unable to access stream
     */
    @SuppressWarnings("unused")
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(this.id);
        out.writeObject(this.text);
        out.writeObject(this.explain);
        out.writeObject(this.value);
        // The reply goes last, after the four JSON-backed fields. readObject reads it in that same
        // slot.
        out.writeObject(this.reply);
    }

    /**
     * Get picker reply
     *
     * @return reply
     */
    public final String getReply() {
        // Null until setReply is called, because Gson never fills this field.
        return reply;
    }

    /**
     * Set picker reply
     *
     * @param value reply
     */
    public final void setReply(String value) {
        this.reply = value;
    }

    /**
     * Get picker explanation
     *
     * @return message explain
     */
    public final String getExplain() {
        return this.explain;
    }

    /**
     * Set picker value
     *
     * @param value picker value
     */
    public final void setValue(String value) {
        this.value = value;
    }

    /**
     * Get picker message
     *
     * @return message text
     */
    public final String getText() {
        return this.text;
    }

    /**
     * Get picker value
     *
     * @return picker value
     */
    public final String getValue() {
        return this.value;
    }
}
