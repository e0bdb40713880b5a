/*
 * Pushes a storage sync update of one of two kinds: a list of messages or a message state. The
 * factory methods pick the kind and pass the matching data, and the constructor derives a ray from
 * that kind through ClientInfo.
 */
package im.crisp.client.socket.request;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.model.Message;
import im.crisp.client.model.MessageState;
import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Collections;
import java.util.List;

public final class StorageSyncUpdate extends SocketAction {
    public final static String TYPE = "storage:sync:update";

    /**
     * Equal to the JSON keys of the type and data fields below.
     */
    public final static String TYPE_KEY = "type";

    public final static String DATA_KEY = "data";

    @SerializedName("type")
    private StorageSyncType type;

    @SerializedName("ray")
    private final String ray;

    /**
     * Holds a List<Message> for MESSAGE or a MessageState for STATE; since the declared type is
     * Object, Gson writes it from its runtime type.
     */
    @SerializedName("data")
    private final Object data;

    private StorageSyncUpdate(StorageSyncType type, Object data) {
        super();

        this.action = StorageSyncUpdate.TYPE;

        this.type = type;
        this.ray = ClientInfo.createRay(type);
        this.data = data;
    }

    public static StorageSyncUpdate create(Message message) {
        // A single message is wrapped in a one-element list, so it yields the same payload shape
        // as createMessages.
        return StorageSyncUpdate.createMessages(Collections.singletonList(message));
    }

    public static StorageSyncUpdate createState(MessageState state) {
        return new StorageSyncUpdate(StorageSyncType.STATE, state);
    }

    public static StorageSyncUpdate createMessages(List<Message> messages) {
        return new StorageSyncUpdate(StorageSyncType.MESSAGE, messages);
    }

    public final StorageSyncType getType() {
        return this.type;
    }

    public static enum StorageSyncType {
        @SerializedName("message")
        MESSAGE("message"),

        @SerializedName("state")
        STATE("state");

        /**
         * Equals the SerializedName of each constant, so getValue() returns the same string Gson
         * writes.
         */
        private final String value;

        StorageSyncType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }
    }
}
