package im.crisp.client.chat;

import android.app.Activity;

import androidx.annotation.NonNull;

import im.crisp.client.model.Settings;
import im.crisp.client.model.Message;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.event.BucketUrlEvent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.event.HelpdeskArticles;
import im.crisp.client.socket.event.HelpdeskSuggestEvent;
import im.crisp.client.socket.event.MediaAnimationEvent;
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
        MessagesFragment.getMessagesAdapter(fragment).onMessagesRemoved(messages);
    }

    /**
     * The message, already stored and sent by the dispatcher, is shown locally and scrolled into
     * view.
     */
    private void onMessageSending(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageAdded(message);
        MessagesFragment.scrollMessagesToBottom(fragment);
    }

    private void showMessageSent(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageUpdated(message);
    }

    private void onMessageEdited(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageUpdated(message);
    }

    /**
     * A delivered message is appended like a new one, and the list follows it to the bottom.
     */
    private void onMessageDelivered(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageAdded(message);
        MessagesFragment.scrollMessagesToBottom(fragment);
    }

    private void showMessageRemoved(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageDeleted(message);
    }

    private void onMessageRead(final @NonNull Message message) {
        MessagesFragment.getMessagesAdapter(fragment).onMessageRead(message);
    }

    private void showIdentityType(final @NonNull Settings.IdentityType identityType) {
        // A result of -1 means the adapter found no matching entry; then neither the identity nor
        // the scroll position changes.
        final int findIndex = MessagesFragment.getMessagesAdapter(fragment).indexOfIdentity();
        if (findIndex != -1) {
            MessagesFragment.getMessagesAdapter(fragment).setIdentityCallback(identityType);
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
    public void onRefresh() {

    }

    @Override
    public void onRefreshAll() {

    }

    @Override
    public void onSessionChanged(@NonNull ConnectionEvent event) {

    }

    @Override
    public void onArticleSearched(@NonNull HelpdeskArticles event) {

    }

    @Override
    public void onArticleSuggested(@NonNull HelpdeskSuggestEvent event) {

    }

    @Override
    public void onMediaAnimation(@NonNull MediaAnimationEvent event) {

    }

    @Override
    public void onBucketUrlGenerated(@NonNull BucketUrlEvent event) {

    }

    @Override
    public void onNotification(@NonNull ChatEvent event) {

    }

    @Override
    public void onFile(@NonNull File2 presenceParsedEvent) {

    }

    @Override
    public void onMessageComposeReceived(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageSending(message));
        }
    }

    @Override
    public void onMessageReceived(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.showMessageSent(message));
        }
    }

    @Override
    public void onMessageSent(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageEdited(message));
        }
    }

    @Override
    public void onTypingStopped(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.showMessageRemoved(message));
        }
    }

    @Override
    public void onAcknowledged(@NonNull List<Long> messagesId) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessagesLoaded(messagesId));
        }
    }

    @Override
    public void onMessageUpdated(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageDelivered(message));
        }
    }

    @Override
    public void onMessageRemoved(@NonNull Message message) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.onMessageRead(message));
        }
    }

    @Override
    public void onIdentityType(@NonNull Settings.IdentityType identityType) {
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> MessagesListener.this.showIdentityType(identityType));
        }
    }

    @Override
    public void onChannelChanged(@NonNull Link event) {

    }

    @Override
    public void onSmiley(@NonNull Smiley data) {

    }

    @Override
    public void onLoading(boolean expanded) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

}
