/*
 * Maps GameStatus to and from the JSON game field for the shared Gson in GsonProvider. Reading
 * accepts JSON null (giving null), the boolean false (ALREADY_PLAYED_OR_DECLINED) or the string
 * "default" (POSSIBLE). Writing produces those same forms.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.model.MessageState.Intent.GameStatus;

import java.lang.reflect.Type;

public final class GameFieldAdapter
    implements JsonSerializer<GameStatus>, JsonDeserializer<GameStatus> {

  private static final String DEFAULT_VALUE = "default";

  @Override
  public GameStatus deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    if (json.isJsonNull()) {
      return null;
    }
    // Any other shape falls through to the final throw: true, other strings, numbers, objects or
    // arrays. For an object or array, getAsJsonPrimitive throws IllegalStateException, which is
    // wrapped here.
    try {
      JsonPrimitive primitive = json.getAsJsonPrimitive();
      if (primitive.isBoolean()) {
        if (!json.getAsBoolean()) {
          return GameStatus.ALREADY_PLAYED_OR_DECLINED;
        }
      } else if (primitive.isString()) {
        String value = json.getAsString();
        if (DEFAULT_VALUE.equals(value)) {
          return GameStatus.POSSIBLE;
        }
      }
    } catch (IllegalStateException e) {
      throw new JsonParseException(e);
    }

    throw new JsonParseException(
        "game field: expected false boolean, default String or null, found " + json.getClass());
  }

  @Override
  public JsonElement serialize(
      GameStatus src, Type typeOfSrc, JsonSerializationContext context) {
    switch (src) {
      case ALREADY_PLAYED_OR_DECLINED:
        return new JsonPrimitive(false);
      case POSSIBLE:
        return new JsonPrimitive(DEFAULT_VALUE);
      // Any other constant is written as JSON null, which deserialize reads back as null.
      default:
        return JsonNull.INSTANCE;
    }
  }
}
