/*
 * Builds a Sender from a JSON object. A string user_id yields a sender with that id and the
 * optional nickname; otherwise a type of website yields the website sender. Anything else,
 * including non-object input, yields null.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.model.Sender;

import java.lang.reflect.Type;
import java.util.Objects;

public final class UserAdapter implements JsonDeserializer<Sender> {


  private static final String USER_ID_KEY = "user_id";
  private static final String TYPE_KEY = "type";
  private static final String NICKNAME_KEY = "nickname";
  private static final String AVATAR_KEY = "avatar";
  private static final String WEBSITE_KEY = "website";


  @Override
  public Sender deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
    Sender sender = null;
    // A null element throws NullPointerException, whereas arrays and primitives give a null
    // sender.
    JsonObject jObject = Objects.requireNonNull(json) instanceof JsonObject ? json.getAsJsonObject() : null;
    if (jObject != null) {
      // A field counts only when present and a JSON string; null, numbers or booleans under these
      // keys are treated as absent.
      JsonPrimitive nicknameElement = jObject.get(NICKNAME_KEY) instanceof JsonPrimitive ? jObject.getAsJsonPrimitive(NICKNAME_KEY) : null;
      String nickname = nicknameElement != null && nicknameElement.isString() ? nicknameElement.getAsString() : null;
      JsonPrimitive userIdElement = jObject.get(USER_ID_KEY) instanceof JsonPrimitive ? jObject.getAsJsonPrimitive(USER_ID_KEY) : null;
      String userIdString = userIdElement != null && userIdElement.isString() ? userIdElement.getAsString() : null;
      JsonPrimitive typeElement = jObject.get(TYPE_KEY) instanceof JsonPrimitive ? jObject.getAsJsonPrimitive(TYPE_KEY) : null;
      String type = typeElement != null && typeElement.isString() ? typeElement.getAsString() : null;
      // user_id takes priority over type: {"user_id":"u1","type":"website"} gives a Sender with a
      // null nickname and id "u1", and {"type":"website"} alone gives Sender.ofWebsite().
      if (userIdString != null) {
        sender = new Sender(nickname, userIdString);
      } else if (WEBSITE_KEY.equals(type)) {
        sender = Sender.ofWebsite();
      }
    }
    // Null here means the object had neither a string user_id nor type website, so callers must
    // handle it.
    return sender;
  }
}
