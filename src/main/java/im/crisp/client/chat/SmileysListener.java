package im.crisp.client.chat;

import android.app.Activity;

import androidx.annotation.NonNull;

import im.crisp.client.model.Settings;
import im.crisp.client.model.Message;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.socket.event.BucketUrlEvent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.event.HelpdeskArticles;
import im.crisp.client.socket.event.HelpdeskSuggestEvent;
import im.crisp.client.socket.event.MediaAnimationEvent;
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
        // A detached fragment has no activity, so the refresh is skipped instead of failing.
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            // The refresh runs on the UI thread because it may touch views, while events can
            // arrive on another thread.
            activity.runOnUiThread(() -> SmileysListener.this.onSmileysUpdated());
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
