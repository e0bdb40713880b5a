/*
 * Flattens the serialized form of an outgoing text message send so that its content is the plain
 * text string instead of an object; other message types and reads are left unchanged.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.client.model.Message;
import im.crisp.client.model2.TextContent;
import im.crisp.client.socket.request.MessageSend;

/**
 * Replaces the content object of outgoing text {@link MessageSend} packets
 * with its plain text
 */
public final class MessageContentAdapterFactory extends HookedTypeAdapterFactory<MessageSend> {
  public MessageContentAdapterFactory() {
    super(MessageSend.class);
  }

  @Override
  public void onRead(JsonElement json, MessageSend event) {
    // do nothing
  }

  @Override
  public void onWrite(MessageSend event, JsonElement json) {
    if (event.getType() == Message.MessageType.TEXT) {
      JsonObject jsonObject = json.getAsJsonObject();
      // A text-type send must hold TextContent, or this cast throws ClassCastException.
      JsonPrimitive contentJson = new JsonPrimitive(((TextContent) event.getContent()).getText());
      jsonObject.add("content", contentJson);
    }
  }
}
