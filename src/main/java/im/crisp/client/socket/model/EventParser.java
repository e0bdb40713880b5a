/*
 * Base for socket payloads: it turns an instance into an org.json JSONObject by serializing with
 * Gson and reparsing the text, and it parses a JSONObject back into a given class the same way.
 * eventName is transient, so neither Gson nor Java serialization writes it, and subclasses set it
 * in their constructors.
 */
package im.crisp.client.socket.model;

import im.crisp.client.serialization.GsonProvider;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventParser implements Serializable {

    public transient String eventName;

    public final String getEventName() {
        return eventName;
    }

    /**
     * Returns null, after printing the stack trace, when org.json cannot parse Gson's output.
     */
    public JSONObject toJsonObject() {
        try {
            return new JSONObject(
                GsonProvider.getGson().toJson(this)
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same conversion through the pretty-printing Gson; the whitespace it adds is dropped once the
     * text is parsed.
     */
    public JSONObject toJsonObjectExposed() {
        try {
            return new JSONObject(
                GsonProvider.getPrettyGson().toJson(this)
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static <T> T fromJsonObject(JSONObject jsonObject, Class<T> classOfT) {
        // Converts through the JSON text, so jsonObject must be non-null.
        return GsonProvider.getGson().fromJson(jsonObject.toString(), classOfT);
    }

}
