/*
 * Turns an incoming message update into a MessageUpdatedEvent. It looks up the cached message by
 * fingerprint in ConfigStore to learn its type, then decodes the new content as that type's
 * content class. A bare string content becomes TextContent directly. A lookup or parse failure
 * surfaces as a JsonParseException.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.cache.ConfigStore;
import im.crisp.client.model.Message;
import im.crisp.client.model2.Content;
import im.crisp.client.model2.TextContent;
import im.crisp.client.socket.event.MessageUpdatedEvent;

import java.lang.reflect.Type;
import java.util.Objects;

public final class MessageUpdatedEventDeserializer implements JsonDeserializer<MessageUpdatedEvent> {
  @Override
  public MessageUpdatedEvent deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
          throws JsonParseException {
    try {
      final JsonObject messageJson = json.getAsJsonObject();
      final long fingerprint = messageJson.getAsJsonPrimitive("fingerprint").getAsLong();
      // The update carries no type of its own, so the message must already be in the store, and an
      // unknown fingerprint is rejected.
      final Message message = ConfigStore.getInstance().getMessageById(fingerprint);
      if (message == null) {
        throw new IllegalArgumentException("message with fingerprint " + fingerprint + "not found");
      }
      Message.MessageType type = message.getType();
      Class<? extends Content> clazz = Message.MessageType.TYPE_TO_CLASS.get(type);
      if (clazz == null) {
        throw new JsonParseException(
                "type field: expected one of [text, file, animation, audio, picker, field] found " + type);
      }
      Content content;
      JsonElement contentJson = messageJson.get("content");
      Objects.requireNonNull(contentJson);
      // Content "edited" becomes TextContent("edited") whatever the stored type is, while an
      // object is handed to the context to deserialize as clazz.
      if (contentJson instanceof JsonPrimitive) {
        String text = contentJson.getAsString();
        content = new TextContent(text);
      } else {
        JsonObject contentObject = contentJson.getAsJsonObject();
        content = context.deserialize(contentObject, clazz);
      }
      return new MessageUpdatedEvent(fingerprint, content);
    } catch (JsonParseException | IllegalArgumentException e) {
      // Gives callers one failure type; the NullPointerException from requireNonNull is not caught
      // here.
      throw new JsonParseException(e);
    }
  }
}
