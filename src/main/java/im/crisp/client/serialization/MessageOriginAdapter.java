package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.model.Message;

import java.lang.reflect.Type;

/**
 * Writes an origin as a bare JSON string from getValue and reads it back through the string
 * constructor, so the two directions must stay symmetric.
 */
public class MessageOriginAdapter implements JsonSerializer<Message.MessageOrigin>,
        JsonDeserializer<Message.MessageOrigin> {
  @Override
  public JsonElement serialize(Message.MessageOrigin src, Type typeOfSrc, JsonSerializationContext context) {
    return new JsonPrimitive(src.getValue());
  }

  @Override
  public Message.MessageOrigin deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
    return new Message.MessageOrigin(json.getAsString());
  }
}
