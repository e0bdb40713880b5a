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
        // getActivity is null once the fragment is detached; the event is then dropped rather than
        // applied to views that no longer exist.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // Events may arrive off the main thread, and view changes must run on it.
            activity.runOnUiThread(() -> MediaSelectionListener.this.onThemeRefresh());
        }
    }

    @Override
    public void onFile(@NonNull File2 presenceParsedEvent) {

    }

    @Override
    public void onMessageComposeReceived(@NonNull Message message) {

    }

    @Override
    public void onMessageReceived(@NonNull Message message) {

    }

    @Override
    public void onMessageSent(@NonNull Message message) {

    }

    @Override
    public void onTypingStopped(@NonNull Message message) {

    }

    @Override
    public void onAcknowledged(@NonNull List<Long> messagesId) {

    }

    @Override
    public void onMessageUpdated(@NonNull Message message) {

    }

    @Override
    public void onMessageRemoved(@NonNull Message message) {

    }

    @Override
    public void onIdentityType(@NonNull Settings.IdentityType identityType) {

    }

    @Override
    public void onChannelChanged(@NonNull Link event) {
        // Unlike onChatEvent this touches views without posting to the UI thread, so it relies on
        // the dispatcher calling it on the main thread.
        MediaSelectionFragment.setTab(fragment, MediaSelectionFragment.Tab.SMILEYS);
        MediaSelectionFragment.refreshTab(fragment);
    }

    @Override
    public void onSmiley(@NonNull Smiley smiley) {

    }

    @Override
    public void onLoading(boolean expanded) {

    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

}
