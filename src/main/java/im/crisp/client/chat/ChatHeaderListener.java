/*
 * Receives ActionDispatcher events for ChatHeaderFragment and rebuilds its header when the session
 * changes, a notification arrives or a message is updated. Each of those three hops to the UI
 * thread through the fragment's activity and calls bindHeader with a null anchor, so the
 * fragment's current view is used. Every other event is ignored.
 */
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

class ChatHeaderListener implements ActionDispatcher.EventListener {

    /**
     * The fragment is held for as long as this listener exists; it only gets an activity while
     * attached.
     */
    final ChatHeaderFragment fragment;

    public ChatHeaderListener(ChatHeaderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefreshAll() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Session changes can flip between the opened and ongoing panels and change the away or online
     * status.
     */
    @Override
    public void onSessionChanged(ConnectionEvent data) {
        // getActivity() is null once the fragment is detached, and the event is then dropped
        // instead of touching views.
        Activity activity = fragment.getActivity();
        if (activity != null) {
            // runOnUiThread makes bindHeader touch views on the UI thread whatever thread delivers
            // the event.
            activity.runOnUiThread(
                    () -> refreshHeaderStatus(activity)
            );
        }
    }

    /**
     * Notifications carry settings, which can change the tile, colors, title or lists.
     */
    @Override
    public void onNotification(ChatEvent data) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> refreshHeaderOnSession(activity)
            );
        }
    }

    @Override
    public void onIdentityType(Settings.IdentityType channel) {

    }

    @Override
    public void onMessageComposeReceived(Message message) {

    }

    @Override
    public void onMediaAnimation(MediaAnimationEvent messages) {

    }

    @Override
    public void onAcknowledged(List<Long> ids) {}

    @Override
    public void onMessageSent(Message message) {

    }

    @Override
    public void onTypingStopped(Message message) {

    }

    /**
     * An updated message can change the stored operator, so the header is rebound the same way as
     * for a session change.
     */
    @Override
    public void onMessageUpdated(Message message) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> refreshHeaderOnMessage(activity)
            );
        }
    }

    @Override
    public void onArticleSearched(HelpdeskArticles event) {

    }

    @Override
    public void onArticleSuggested(HelpdeskSuggestEvent event) {

    }

    @Override
    public void onMessageReceived(Message message) {

    }

    @Override
    public void onMessageRemoved(Message message) {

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

    @Override
    public void onSmiley(Smiley smiley) {

    }

    @Override
    public void onChannelChanged(Link link) {

    }

    @Override
    public void onFile(File2 file) {

    }

    @Override
    public void onBucketUrlGenerated(BucketUrlEvent bucketUrlEvent) {

    }

    @Override
    public void onLoading(boolean online) {
    }

    /**
     * All three refresh helpers call bindHeader with a null anchor, so it falls back to the
     * fragment's current root view.
     */
    private void refreshHeaderStatus(Activity activity) {
        fragment.bindHeader(activity, null);
    }

    private void refreshHeaderOnSession(Activity activity) {
        fragment.bindHeader(activity, null);
    }

    private void refreshHeaderOnMessage(Activity activity) {
        fragment.bindHeader(activity, null);
    }
}
