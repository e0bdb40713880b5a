package im.crisp.client.chat;

import android.app.Activity;

import androidx.annotation.NonNull;

import im.crisp.client.internal.model.Identity;
import im.crisp.client.model.Message;
import im.crisp.client.internal.model.SessionEvents;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.internal.socket.events.inbound.BucketUrlEvent;
import im.crisp.client.internal.socket.events.inbound.ChatEvent;
import im.crisp.client.internal.socket.events.inbound.ConnectionEvent;
import im.crisp.client.internal.socket.events.inbound.HelpdeskArticles;
import im.crisp.client.internal.socket.events.inbound.HelpdeskSuggestEvent;
import im.crisp.client.internal.socket.events.inbound.MediaAnimationEvent;
import im.crisp.client.ui.support.Smiley;

import java.util.List;

/**
 * Mirrors dispatcher message events into the adapter of its fragment. Each public callback hops to
 * the UI thread and is dropped when the fragment has no activity.
 */
class MessagesListener implements ActionDispatcher.EventListener {
    private final MessagesFragment fragment;

    public MessagesListener(final @NonNull MessagesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The list passed in holds message ids, taken as a raw List by the adapter.
     */
    private void onMessagesLoaded(final @NonNull List messages) {
        MessagesFragment.getMessagesAdapter(fragment).updateMessages(messages);
    }

    /**
     * The message is shown locally and scrolled into view before it is handed to the dispatcher
     * for sending.
     */
    private void onMessageSending(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).addMessage(message);
        MessagesFragment.scrollMessagesToBottom(fragment);
        ActionDispatcher.getInstance().sendMessage(message);
    }

    private void onMessageSent(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).setMessageSent(message);
    }

    private void onMessageEdited(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).updateMessage(message);
    }

    /**
     * A delivered message is appended like a new one, and the list follows it to the bottom.
     */
    private void onMessageDelivered(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).addMessage(message);
        MessagesFragment.scrollMessagesToBottom(fragment);
    }

    private void onMessageRemoved(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).removeMessage(message);
    }

    private void onMessageRead(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).setMessageRead(message);
    }

    private void onMessageUpdated(final @NonNull Identity.IdentityType identityType) {
        // A result of -1 means the adapter found no matching entry; then neither the identity nor
        // the scroll position changes.
        final int findIndex = MessagesFragment.getMessagesAdapter(fragment).findIndex();
        if (findIndex != -1) {
            MessagesFragment.getMessagesAdapter(fragment).updateIdentity(identityType);
            MessagesFragment.getMessagesList(fragment).scrollToPosition(findIndex);
        }
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onSessionLoaded() {

    }

    @Override
    public void onSessionReset() {

    }

    @Override
    public void onConnectionEvent(@NonNull ConnectionEvent event) {

    }

    @Override
    public void onHelpdeskArticles(@NonNull HelpdeskArticles event) {

    }

    @Override
    public void onHelpdeskSuggestEvent(@NonNull HelpdeskSuggestEvent event) {

    }

    @Override
    public void onMediaAnimationEvent(@NonNull MediaAnimationEvent event) {

    }

    @Override
    public void onBucketUrlEvent(@NonNull BucketUrlEvent event) {

    }

    @Override
    public void onChatEvent(@NonNull ChatEvent event) {

    }

    @Override
    public void onPresenceEvent(@NonNull SessionEvents.PresenceEvent presenceParsedEvent) {

    }

    @Override
    public void onMessageSendingEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageSending(message));
        }
    }

    @Override
    public void onMessageSentEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageSent(message));
        }
    }

    @Override
    public void onMessageEditedEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageEdited(message));
        }
    }

    @Override
    public void onMessageRemovedEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageRemoved(message));
        }
    }

    @Override
    public void onMessagesLoadedEvent(@NonNull List<Long> messagesId) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessagesLoaded(messagesId));
        }
    }

    @Override
    public void onMessageDeliveredEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageDelivered(message));
        }
    }

    @Override
    public void onMessageReadEvent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageRead(message));
        }
    }

    @Override
    public void onMessageUpdatedEvent(@NonNull Identity.IdentityType identityType) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageUpdated(identityType));
        }
    }

    @Override
    public void onChatStateEvent(@NonNull SessionEvents.ChatStateEvent event) {

    }

    @Override
    public void onSmileyEvent(@NonNull Smiley data) {

    }

    @Override
    public void onExpandedChanged(boolean expanded) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

}
