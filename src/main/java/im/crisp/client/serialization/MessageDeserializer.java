/*
 * Builds a Message from a message JSON object by reading each field by hand. Typed fields (sender,
 * origin, links, timestamp, user, type and content) are delegated to the Gson context, so the
 * adapters registered in GsonProvider apply to them. The type field selects the content class
 * through MessageType.TYPE_TO_CLASS, and parse failures are rethrown as JsonParseException.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public final class MessageDeserializer implements JsonDeserializer<Message> {
  @Override
  public Message deserialize(
      JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    try {
      final JsonObject jsonObject = json.getAsJsonObject();

      long fingerprint = jsonObject.getAsJsonPrimitive("fingerprint").getAsLong();

      JsonPrimitive fromPrimitive = jsonObject.getAsJsonPrimitive("from");
      MessageSender from = context.deserialize(fromPrimitive, MessageSender.class);

      // is_me and read are optional and default to false when the key is absent.
      boolean isFromMe =
          jsonObject.has("is_me") && jsonObject.getAsJsonPrimitive("is_me").getAsBoolean();

      MessageOrigin origin =
          context.deserialize(jsonObject.getAsJsonPrimitive("origin"), MessageOrigin.class);

      List<Link> preview = null;
      // preview is optional: a missing key and an explicit JSON null both leave it null; otherwise
      // it must be an array of links.
      if (jsonObject.has("preview")
          && !(Objects.requireNonNull(jsonObject.get("preview")) instanceof JsonNull)) {
        preview = context.deserialize(jsonObject.getAsJsonArray("preview"), Message.LIST_TYPE);
      }

      boolean read = jsonObject.has("read") && jsonObject.getAsJsonPrimitive("read").getAsBoolean();

      Date timestamp = context.deserialize(jsonObject.getAsJsonPrimitive("timestamp"), Date.class);

      Sender user = context.deserialize(jsonObject.getAsJsonObject("user"), Sender.class);

      MessageType type =
          context.deserialize(jsonObject.getAsJsonPrimitive("type"), MessageType.class);
      Class<? extends Content> contentClass = MessageType.TYPE_TO_CLASS.get(type);
      // An unmapped type value is rejected before content is read, so content is never
      // deserialized without a target class.
      if (contentClass == null) {
        throw new JsonParseException(
            "type field: expected one of [text, file, animation, audio, picker, field] found "
                + type);
      }

      final Content content;
      final JsonElement contentElement = Objects.requireNonNull(jsonObject.get("content"));
      // A bare primitive content becomes TextContent whatever the type says. For example,
      // "content": "hi" gives TextContent("hi"), while an object is parsed into the mapped class.
      if (contentElement instanceof JsonPrimitive) {
        content = new TextContent(contentElement.getAsString());
      } else {
        content = context.deserialize(contentElement.getAsJsonObject(), contentClass);
      }

      return new Message(
          content, fingerprint, from, isFromMe, origin, preview, timestamp, type, read, user);
    } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
      // The original exception, including the type-field error above, becomes the cause of a new
      // JsonParseException.
      throw new JsonParseException(e);
    }
  }
}
