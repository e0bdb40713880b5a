/*
 * Builds the two Gson instances the client uses, both carrying the same custom adapters for dates,
 * intent statuses, messages, message events and the registered adapter factories. The static block
 * configures one shared builder, creates the compact instance, then enables pretty printing and
 * creates the second. The getters hand out these singletons, and SettingsRest passes the compact
 * one to Retrofit.
 */
package im.crisp.client.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.model.Message;
import im.crisp.client.model.Sender;
import im.crisp.client.model.Message.MessageOrigin;
import im.crisp.client.model.MessageState.Intent.GameStatus;
import im.crisp.client.model.MessageState.Intent.IdentityStatus;
import im.crisp.client.socket.event.MessageReceivedEvent;
import im.crisp.client.socket.event.MessageSentEvent;
import im.crisp.client.socket.event.MessageUpdatedEvent;

import java.util.Date;

// We centralize the logic for creating / configuring our parser instances into this builder
public final class GsonProvider {

  private static final GsonBuilder BUILDER = new GsonBuilder();
  private static final Gson GSON;
  private static final Gson PRETTY_GSON;

  static {
    // @formatter:off
    BUILDER
        .registerTypeAdapter(Date.class, new DateAdapter())
        .registerTypeAdapter(IdentityStatus.class, new IdentityFieldAdapter())
        .registerTypeAdapter(GameStatus.class, new GameFieldAdapter())
        .registerTypeAdapter(Message.class, new MessageDeserializer())
        .registerTypeAdapter(MessageOrigin.class, new MessageOriginAdapter())
        .registerTypeAdapter(Sender.class, new UserAdapter())
        .registerTypeAdapterFactory(new MessageContentAdapterFactory())
        .registerTypeAdapter(MessageReceivedEvent.class, new PersistedMessageDeserializer())
        .registerTypeAdapter(MessageSentEvent.class, new QueuedMessageDeserializer())
        .registerTypeAdapter(MessageUpdatedEvent.class, new MessageUpdatedEventDeserializer())
        .registerTypeAdapterFactory(new NullableAdapterFactory())
        .registerTypeAdapterFactory(new ExposeAdapterFactory());

    // create() snapshots the builder's configuration, so GSON stays compact even though pretty
    // printing is switched on afterwards. Swapping these two steps would make both instances
    // pretty.
    GSON = BUILDER.create();

    BUILDER.setPrettyPrinting();
    PRETTY_GSON = BUILDER.create();
    // @formatter:on
  }

  public static Gson getGson() {
    return GSON;
  }

  public static Gson getPrettyGson() {
    return PRETTY_GSON;
  }
}
