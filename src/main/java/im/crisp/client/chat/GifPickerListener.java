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
    public void onEventsCleared() {

    }

    @Override
    public void onSessionChanged(ChatEvent data) {
        // A detached fragment has no activity, so the event is dropped.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(this::refreshLayout);
        }
    }

    @Override
    public void onConnectionChanged(ConnectionEvent data) {
        // A connection change re-sends the current query only while the flag is false. Once a
        // result batch has set it, connection changes no longer start a search.
        if (!fragment.isAwaitingResults()) {
            fragment.scheduleSearch();
        }
    }

    @Override
    public void onChannelUpdated(Settings.IdentityType channel) {

    }

    @Override
    public void onSmileyReceived(Smiley smiley) {

    }

    @Override
    public void onLinkReceived(Link link) {
        // resetQuery uses the SearchView, so the fragment's view must exist. The listener is only
        // registered from onStart, which comes after onCreateView.
        fragment.resetQuery();
    }

    @Override
    public void onFileReceived(File2 file) {

    }

    @Override
    public void onBucketUrlReceived(BucketUrlEvent bucketUrlEvent) {

    }

    @Override
    public void onMessagesReceived(MediaAnimationEvent mediaAnimationEvent) {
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
    public void onMessageSent(Message message) {

    }

    @Override
    public void onMessageUpdated(Message message) {

    }

    @Override
    public void onMessageAdded(Message message) {

    }

    @Override
    public void onIdsChanged(List<Long> ids) {}

    @Override
    public void onRefresh() {

    }

    @Override
    public void onOnlineChanged(boolean online) {

    }

    @Override
    public void onMessageDeleted(Message message) {

    }

    @Override
    public void onTypingEvent(HelpdeskArticles event) {

    }

    @Override
    public void onMessageDelivered(Message message) {

    }

    @Override
    public void onMessageRead(Message message) {

    }

    @Override
    public void onReadEvent(HelpdeskSuggestEvent event) {

    }

    @Override
    public void onSessionStarted() {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onError(Throwable error) {

    }

    private void updateGifs(List<Link> gifs) {
        fragment.gifAdapter.setItems(gifs);
    }

    private void refreshLayout() {
        fragment.setupLayout();
    }
}
