/*
 * When a chat event is read, replaces its config with Settings.createDefault() if the settings
 * field is JSON null or an empty object; writing does nothing.
 */
package im.crisp.client.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import im.crisp.client.model.Settings;
import im.crisp.client.socket.event.ChatEvent;

import java.util.Objects;

/**
 * Substitutes default settings when an incoming {@link ChatEvent} carries
 * null or empty settings
 */
public final class NullableAdapterFactory extends HookedTypeAdapterFactory<ChatEvent> {

  public NullableAdapterFactory() {
    super(ChatEvent.class);
  }

  @Override
  public void onRead(JsonElement json, ChatEvent event) {
    // A non-object input is skipped, but a null input or a missing settings key throws
    // NullPointerException.
    JsonObject jsonObject = Objects.requireNonNull(json) instanceof JsonObject ? json.getAsJsonObject() : null;
    if (jsonObject != null) {
      JsonElement settingNode = Objects.requireNonNull(jsonObject.get("settings"));
      // For {"settings": {}} this is true, while a non-empty object or a primitive keeps the
      // config the event already holds.
      boolean isEmptyObject = !(settingNode instanceof JsonNull) &&
              ((settingNode instanceof JsonObject) && ((JsonObject) settingNode).entrySet().isEmpty());
      if ((settingNode instanceof JsonNull) || isEmptyObject) {
        event.config = Settings.createDefault();
      }
    }
  }

  @Override
  public void onWrite(ChatEvent event, JsonElement json) {

  }
}
