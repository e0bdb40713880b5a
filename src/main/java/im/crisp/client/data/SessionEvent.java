package im.crisp.client.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A session event made of a text, a color and key-value data.
 *
 * @see Color
 */
public final class SessionEvent {
    @SuppressWarnings("unused")
    @SerializedName("data")
    private final JsonObject data;

    @SuppressWarnings("unused")
    @SerializedName("text")
    private final String text;

    @SuppressWarnings("unused")
    @SerializedName("color")
    private final Color color;

    /**
     * Session color for the session event from predefined set of colors
     */
    @SuppressWarnings("unused")
    public enum Color {
        /**
         * Each color is written in lowercase under its annotated name, so renaming a constant
         * keeps the wire value, but changing the annotation string does not.
         */
        @SerializedName("black")
        BLACK,

        @SerializedName("blue")
        BLUE,

        @SerializedName("brown")
        BROWN,

        @SerializedName("green")
        GREEN,

        @SerializedName("grey")
        GREY,

        @SerializedName("orange")
        ORANGE,

        @SerializedName("pink")
        PINK,

        @SerializedName("purple")
        PURPLE,

        @SerializedName("red")
        RED,

        @SerializedName("yellow")
        YELLOW
    }

    /**
     * @param text  Name for the event
     * @param color Color for the event
     */
    @SuppressWarnings("unused")
    public SessionEvent(String text, Color color) {
        // Each event gets its own empty data object, so the setters below never share entries
        // between events.
        this.data = new JsonObject();
        this.text = text;
        this.color = color;
    }

    /**
     * Set a boolean value in the event data
     *
     * @param key   Key name
     * @param value Boolean value
     */
    @SuppressWarnings("unused")
    public final void setBool(String key, boolean value) {
        data.addProperty(key, value);
    }

    /**
     * Set an integer value in the event data
     *
     * @param key   Key name
     * @param value Integer value
     */
    @SuppressWarnings("unused")
    public final void setInt(String key, int value) {
        data.addProperty(key, value);
    }

    /**
     * Set a string value in the event data
     *
     * @param key   Key name
     * @param value String value
     */
    @SuppressWarnings("unused")
    public final void setString(String key, String value) {
        data.addProperty(key, value);
    }
}
