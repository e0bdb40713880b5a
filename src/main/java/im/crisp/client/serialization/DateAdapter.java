/*
 * A Gson serializer and deserializer pair for Date. The serializer writes the date's
 * epoch-millisecond value as a JSON number. The deserializer reads back any element Gson can
 * coerce to a long, and reports each coercion failure as a JsonParseException.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Dates on the wire and in the store: milliseconds since the epoch.
 */
public final class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime());
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        try {
            // A numeric string such as "1500" is also accepted, because getAsLong converts string
            // primitives.
            return new Date(json.getAsLong());
        } catch (NumberFormatException | UnsupportedOperationException | IllegalStateException e) {
            // JSON objects and null throw UnsupportedOperationException, non-numeric strings throw
            // NumberFormatException, and multi-element arrays throw IllegalStateException; callers
            // see only JsonParseException.
            throw new JsonParseException(e);
        }
    }
}
