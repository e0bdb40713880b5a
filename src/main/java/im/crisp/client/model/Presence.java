/*
 * Gson model pairing a message state with the messages it applies to, read from the singular
 * "message" key. A missing list is read as empty.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public final class Presence {
    /**
     * Message state
     */
    @SerializedName("state")
    private MessageState state;

    /**
     * Messages
     */
    @SerializedName("message")
    private List<Message> messages;

    public final List<Message> getMessages() {
        // Substitutes an immutable empty list for null, so callers can iterate without a null
        // check.
        return messages == null ? Collections.<Message>emptyList() : messages;
    }

    public MessageState getState() {
        return state;
    }
}
