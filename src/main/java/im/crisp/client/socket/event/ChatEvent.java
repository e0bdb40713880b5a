/*
 * Carries the website chat settings: Gson fills the public fields from the "settings" payload, and
 * other code reads them directly, as ConnectionEvent does with config after loading settings from
 * ConfigStore. Java serialization is customized so that an instance is written as one JSON string
 * and rebuilt from that string.
 */
package im.crisp.client.socket.event;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Author;
import im.crisp.client.model.Channels;
import im.crisp.client.model.Settings;
import im.crisp.client.socket.model.SocketEvent;
import im.crisp.client.serialization.GsonProvider;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public final class ChatEvent extends SocketEvent {

    public static final String EVENT_NAME = "settings";

    public static final String SETTINGS_NAME = "settings";

    @SerializedName("channels")
    public Channels channels;

    @SerializedName("domain")
    public String domain;

    @SerializedName("mailer")
    public String mailer;

    @SerializedName("online")
    public boolean online;

    @SerializedName("operators")
    public List<Author> operators;

    @SerializedName("settings")
    public Settings config;

    @SerializedName("trial")
    public boolean trial;

    @SerializedName("website")
    public String website;

    public ChatEvent() {
        this.eventName = EVENT_NAME;
    }

    /**
     * Parses the JSON written by writeObject into a temporary instance and copies each field
     * across; eventName is transient, so Gson never restores it and it is reset to EVENT_NAME
     * here.
     */
    private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        ChatEvent input = GsonProvider.getGson().fromJson(aInputStream.readUTF(), ChatEvent.class);

        eventName = EVENT_NAME;
        channels = input.channels;
        domain = input.domain;
        mailer = input.mailer;
        online = input.online;
        operators = input.operators;
        config = input.config;
        trial = input.trial;
        website = input.website;
        error = input.error;
    }

    private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
        // writeUTF caps the encoded JSON at 65535 bytes and throws UTFDataFormatException for a
        // larger settings payload.
        aOutputStream.writeUTF(GsonProvider.getGson().toJson(this));
    }

}
