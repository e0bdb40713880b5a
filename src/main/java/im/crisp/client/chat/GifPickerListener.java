package im.crisp.client.chat;

import android.app.Activity;

import im.crisp.client.model.Message;
import im.crisp.client.model.Settings;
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
 * Forwards ActionDispatcher events to the GIF picker. View updates for session changes and results
 * are posted with runOnUiThread, and all other events are ignored.
 */
class GifPickerListener implements ActionDispatcher.EventListener {

    final GifPickerFragment fragment;

    public GifPickerListener(GifPickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshAll() {

    }

    @Override
    public void onNotification(ChatEvent data) {
        // A detached fragment has no activity, so the event is dropped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::refreshLayout);
        }
    }

    @Override
    public void onSessionChanged(ConnectionEvent data) {
        // A connection change re-sends the current query only while the flag is false. Once a
        // result batch has set it, connection changes no longer start a search.
        if (!fragment.isAwaitingResults()) {
            fragment.scheduleSearch();
        }
    }

    @Override
    public void onIdentityType(Settings.IdentityType channel) {

    }

    @Override
    public void onSmiley(Smiley smiley) {

    }

    @Override
    public void onChannelChanged(Link link) {
        // resetQuery uses the SearchView, so the fragment's view must exist. The listener is only
        // registered from onStart, which comes after onCreateView.
        fragment.resetQuery();
    }

    @Override
    public void onFile(File2 file) {

    }

    @Override
    public void onBucketUrlGenerated(BucketUrlEvent bucketUrlEvent) {

    }

    @Override
    public void onMediaAnimation(MediaAnimationEvent mediaAnimationEvent) {
        // The list is read here, and the posted lambda uses this same list.
        List<Link> results = mediaAnimationEvent.getResults();
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // The flag is set on the calling thread before the adapter update is posted. A
            // connection change handled in between therefore already sees it.
            fragment.setAwaitingResults(true);
            activity.runOnUiThread(
                    () -> updateGifs(results)
            );
        }
    }

    @Override
    public void onMessageReceived(Message message) {

    }

    @Override
    public void onMessageSent(Message message) {

    }

    @Override
    public void onMessageComposeReceived(Message message) {

    }

    @Override
    public void onAcknowledged(List<Long> ids) {}

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoading(boolean online) {

    }

    @Override
    public void onTypingStopped(Message message) {

    }

    @Override
    public void onArticleSearched(HelpdeskArticles event) {

    }

    @Override
    public void onMessageUpdated(Message message) {

    }

    @Override
    public void onMessageRemoved(Message message) {

    }

    @Override
    public void onArticleSuggested(HelpdeskSuggestEvent event) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onError(Throwable error) {

    }

    private void updateGifs(List<Link> gifs) {
        fragment.gifAdapter.a(gifs);
    }

    private void refreshLayout() {
        fragment.setupLayout();
    }
}
