/*
 * Rewrites the JSON written for a message-type storage sync update so that each text message's
 * content object becomes the plain string under its text key. Other sync types and non-text
 * messages are left unchanged, and reading does nothing.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import im.crisp.client.model.Message;
import im.crisp.client.socket.request.StorageSyncUpdate;

/**
 * Replaces the content object of text messages in outgoing
 * {@link StorageSyncUpdate} data with its plain text
 */
public final class ExposeAdapterFactory extends HookedTypeAdapterFactory<StorageSyncUpdate> {


  public ExposeAdapterFactory() {
    super(StorageSyncUpdate.class);
  }

  @Override
  public void onRead(JsonElement json, StorageSyncUpdate event) {

  }

  @Override
  public void onWrite(StorageSyncUpdate event, JsonElement json) {
    if (event.getType() == StorageSyncUpdate.StorageSyncType.MESSAGE) {
      // Expects a data array at the top level, and each element must be an object with a string
      // type field.
      final JsonArray messages = json.getAsJsonObject().getAsJsonArray("data");
      final int size = messages.size();
      for (int i = 0; i < size; i++) {
        final JsonObject message = messages.get(i).getAsJsonObject();
        final boolean isText = message.get("type").getAsString().equals(Message.MessageType.TEXT.getKey());
        if (isText) {
          // For content {"text": "hi"} the entry ends up with content "hi", because add overwrites
          // the existing key.
          JsonElement textContent = new JsonPrimitive(message.get("content").getAsJsonObject().get("text").getAsString());
          message.add("content", textContent);
        }
      }
    }
  }
}
