/*
 * Builds a MessageSentEvent from a message JSON object. It reads the same fields in the same way
 * as PersistedMessageDeserializer and differs only in the event class it returns. Typed values are
 * delegated to the Gson context so the adapters from GsonProvider apply, and the type field picks
 * the content class from MessageType.TYPE_TO_CLASS.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import im.crisp.client.model.Link;
import im.crisp.client.model.Message;
import im.crisp.client.model2.Content;
import im.crisp.client.model.Sender;
import im.crisp.client.model2.TextContent;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.model.Message.MessageSender;
import im.crisp.client.model.Message.MessageType;
import im.crisp.client.socket.event.MessageSentEvent;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class QueuedMessageDeserializer implements JsonDeserializer<MessageSentEvent> {
  @Override
  public MessageSentEvent deserialize(
      JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
    try {
      final JsonObject jsonObject = json.getAsJsonObject();

      long fingerprint = jsonObject.getAsJsonPrimitive("fingerprint").getAsLong();

      JsonPrimitive fromPrimitive = jsonObject.getAsJsonPrimitive("from");
      MessageSender from = context.deserialize(fromPrimitive, MessageSender.class);

      // is_me and read are optional and read as false when absent.
      boolean isFromMe =
          jsonObject.has("is_me") && jsonObject.getAsJsonPrimitive("is_me").getAsBoolean();

      MessageOrigin origin =
          context.deserialize(jsonObject.getAsJsonPrimitive("origin"), MessageOrigin.class);

      List<Link> preview = null;
      // An explicit null preview is treated as absent; a present preview must be a JSON array of
      // links.
      if (jsonObject.has("preview") && !jsonObject.get("preview").isJsonNull()) {
        preview = context.deserialize(jsonObject.getAsJsonArray("preview"), Message.LIST_TYPE);
      }

      boolean read = jsonObject.has("read") && jsonObject.getAsJsonPrimitive("read").getAsBoolean();

      Date timestamp = context.deserialize(jsonObject.getAsJsonPrimitive("timestamp"), Date.class);

      Sender user = context.deserialize(jsonObject.getAsJsonObject("user"), Sender.class);

      MessageType messageType =
          context.deserialize(jsonObject.getAsJsonPrimitive("type"), MessageType.class);
      // A type with no mapped content class is rejected with a message listing the accepted type
      // names.
      Class<? extends Content> contentClass = MessageType.TYPE_TO_CLASS.get(messageType);
      if (contentClass == null) {
        throw new JsonParseException(
            "type field: expected one of [text, file, animation, audio, picker, field] found "
                + messageType);
      }

      final Content content;
      final JsonElement contentElement = Objects.requireNonNull(jsonObject.get("content"));
      // A primitive content such as "content": "Hello" is wrapped as TextContent("Hello")
      // regardless of type. An object is deserialized into contentClass, so a file type with an
      // object content yields that type's mapped class.
      if (contentElement instanceof JsonPrimitive) {
        content = new TextContent(contentElement.getAsString());
      } else {
        content = context.deserialize(contentElement.getAsJsonObject(), contentClass);
      }

      return new MessageSentEvent(
          content,
          fingerprint,
          from,
          isFromMe,
          origin,
          preview,
          timestamp,
          messageType,
          read,
          user);
    } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
      // IllegalStateException and NumberFormatException from the accessors, and parse errors from
      // nested adapters, all leave as a JsonParseException with the cause attached.
      throw new JsonParseException(e);
    }
  }
}
