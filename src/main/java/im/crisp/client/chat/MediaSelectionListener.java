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
 * Reacts to only two dispatcher events: any chat event repaints the theme, and a chat-state event
 * returns the picker to the smiley tab. Every other callback is left empty.
 */
class MediaSelectionListener implements ActionDispatcher.EventListener {
    private final MediaSelectionFragment fragment;

    public MediaSelectionListener(final @NonNull MediaSelectionFragment fragment) {
        this.fragment = fragment;
    }

    private void onThemeRefresh() {
        MediaSelectionFragment.refreshTheme(fragment);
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
        // getActivity is null once the fragment is detached; the event is then dropped rather than
        // applied to views that no longer exist.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // Events may arrive off the main thread, and view changes must run on it.
            activity.runOnUiThread(() -> MediaSelectionListener.this.onThemeRefresh());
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
        // Unlike onChatEvent this touches views without posting to the UI thread, so it relies on
        // the dispatcher calling it on the main thread.
        MediaSelectionFragment.setTab(fragment, MediaSelectionFragment.Tab.SMILEYS);
        MediaSelectionFragment.refreshTab(fragment);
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
