/*
 * Gson model of a batch of messages with a compose state. getMessages returns an empty list
 * instead of null when "messages" is absent.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.socket.event.MessageComposeEvent;

import java.util.Collections;
import java.util.List;

public final class MessageBatch {
    @SerializedName("compose")
    private MessageComposeEvent.ComposeType compose;

    @SerializedName("messages")
    private List<Message> messages;

    public final List<Message> getMessages() {
        // Returns the stored list itself, so changes made by the caller reach this batch.
        return messages == null ? Collections.<Message>emptyList() : messages;
    }
}
