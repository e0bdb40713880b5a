package im.crisp.client.chat;

import android.app.Activity;

import androidx.annotation.NonNull;

import im.crisp.client.internal.model.Identity;
import im.crisp.client.model.Message;
import im.crisp.client.internal.model.SessionEvents;
import im.crisp.client.internal.socket.events.inbound.BucketUrlEvent;
import im.crisp.client.internal.socket.events.inbound.ChatEvent;
import im.crisp.client.internal.socket.events.inbound.ConnectionEvent;
import im.crisp.client.internal.socket.events.inbound.HelpdeskArticles;
import im.crisp.client.internal.socket.events.inbound.HelpdeskSuggestEvent;
import im.crisp.client.internal.socket.events.inbound.MediaAnimationEvent;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.ui.support.Smiley;

import java.util.List;

/**
 * Listens only for chat events, which ask the fragment to refresh its smileys; all other callbacks
 * are left empty.
 */
class SmileysListener implements ActionDispatcher.EventListener {
    private final SmileysFragment fragment;

    public SmileysListener(final @NonNull SmileysFragment fragment) {
        this.fragment = fragment;
    }

    private void onSmileysUpdated() {
        SmileysFragment.refreshSmileys(fragment);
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
        // A detached fragment has no activity, so the refresh is skipped instead of failing.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // The refresh runs on the UI thread because it may touch views, while events can
            // arrive on another thread.
            activity.runOnUiThread(() -> SmileysListener.this.onSmileysUpdated());
        }
    }

    @Override
    public void onPresenceEvent(@NonNull SessionEvents.PresenceEvent presenceParsedEvent) {

    }

    @Override
    public void onMessageSendingEvent(@NonNull Message message) {

    }

    @Override
    public void onMessageSentEvent(@NonNull Message message) {

    }

    @Override
    public void onMessageEditedEvent(@NonNull Message message) {

    }

    @Override
    public void onMessageRemovedEvent(@NonNull Message message) {

    }

    @Override
    public void onMessagesLoadedEvent(@NonNull List<Long> messagesId) {

    }

    @Override
    public void onMessageDeliveredEvent(@NonNull Message message) {

    }

    @Override
    public void onMessageReadEvent(@NonNull Message message) {

    }

    @Override
    public void onMessageUpdatedEvent(@NonNull Identity.IdentityType identityType) {

    }

    @Override
    public void onChatStateEvent(@NonNull SessionEvents.ChatStateEvent event) {

    }

    @Override
    public void onSmileyEvent(@NonNull Smiley smiley) {

    }

    @Override
    public void onExpandedChanged(boolean expanded) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

}
