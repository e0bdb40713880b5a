package im.crisp.client.socket;

import android.util.Log;

import com.google.gson.JsonObject;

import im.crisp.client.Crisp;
import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.cache.Analytics;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.error.InvalidFormatError;
import im.crisp.client.model.Message;
import im.crisp.client.model.Settings;
import im.crisp.client.model2.Content;
import im.crisp.client.model2.File2;
import im.crisp.client.model2.Link;
import im.crisp.client.socket.model.SocketEvent;
import im.crisp.client.socket.event.BucketUrlEvent;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.socket.event.HelpdeskArticles;
import im.crisp.client.socket.event.HelpdeskSuggestEvent;
import im.crisp.client.socket.event.MediaAnimationEvent;
import im.crisp.client.socket.event.MessageAcknowledgeEvent;
import im.crisp.client.socket.event.MessageComposeEvent;
import im.crisp.client.socket.event.MessageReceivedEvent;
import im.crisp.client.socket.event.MessageSentEvent;
import im.crisp.client.socket.event.MessageUpdatedEvent;
import im.crisp.client.socket.event.WebsiteUsersEvent;
import im.crisp.client.socket.request.FileUpload;
import im.crisp.client.socket.request.HelpdeskArticleSearch;
import im.crisp.client.socket.request.HelpdeskArticleSuggest;
import im.crisp.client.socket.request.MediaAnimationList;
import im.crisp.client.socket.request.MessageCompose;
import im.crisp.client.socket.request.MessageDeliveredAck;
import im.crisp.client.socket.request.MessagePendingAck;
import im.crisp.client.socket.request.MessageReadAck;
import im.crisp.client.socket.request.MessageSend;
import im.crisp.client.socket.request.MessageUpdate;
import im.crisp.client.socket.request.SessionEvents;
import im.crisp.client.socket.request.SessionSetAvatar;
import im.crisp.client.socket.request.SessionSetCompany;
import im.crisp.client.socket.request.SessionSetData;
import im.crisp.client.socket.request.SessionSetEmail;
import im.crisp.client.socket.request.SessionSetNickname;
import im.crisp.client.socket.request.SessionSetPhone;
import im.crisp.client.socket.request.SessionSetSegments;
import im.crisp.client.socket.request.StorageSyncUpdate;
import im.crisp.client.ui.support.ClientInfo;
import im.crisp.client.ui.support.ListenerRef;
import im.crisp.client.ui.support.Smiley;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

/**
 * Dispatches socket events and local actions to registered listeners.
 */

public final class ActionDispatcher implements SocketManager.SocketListener {
    /**
     * Tag for logger.
     */
    private static final String TAG = "CrispBus";

    /**
     * Public interface of listeners for event dispatcher.
     */
    public interface EventListener {
        void onConnected();
        void onTypingStopped(Message message);
        void onMessageSent(Message message);
        /**
         * This is also called from the expiry Timer's background thread, not only from socket
         * callbacks.
         */
        void onMessageRemoved(Message message);
        void onMessageReceived(Message message);
        void onMessageComposeReceived(Message message);
        void onMessageUpdated(Message message);
        void onIdentityType(Settings.IdentityType type);
        void onChannelChanged(Link link);
        void onFile(File2 file);
        void onBucketUrlGenerated(BucketUrlEvent payload);
        void onArticleSuggested(HelpdeskSuggestEvent payload);
        void onArticleSearched(HelpdeskArticles payload);
        void onMediaAnimation(MediaAnimationEvent payload);
        void onSessionChanged(ConnectionEvent session);
        void onNotification(ChatEvent notification);
        void onError(Throwable throwable);
        void onSmiley(Smiley smiley);
        void onAcknowledged(List<Long> fingerprints);
        void onLoading(boolean loading);
        void onDisconnected();
        void onRefresh();
        void onRefreshAll();
    }

    /**
     * Remove an event listener from the list.
     *
     * @param listener {@link ActionDispatcher.EventListener} object to be removed.
     */
    public final void removeListener(EventListener listener) {
        // A new ListenerRef is built only to find the stored entry, so removal depends on
        // ListenerRef equality, not identity.
        ListenerRef ref = new ListenerRef(listener);
        this.listeners.remove(ref);
        Log.d(TAG, "Removing listener. Number of listeners is " + this.listeners.size() + ".");
        // Removing the last listener detaches this dispatcher from SocketManager. addListener
        // attaches it again when the count returns to one.
        if (this.listeners.isEmpty()) {
            SocketManager.getInstance().removeListener(this);
        }
    }

    /**
     * Time interval for expiry check.
     */
    private static final int CHECK_PERIOD_MS = 5000;

    /**
     * Age in milliseconds after which a pending message is considered expired.
     */
    private static final int EXPIRY_MS = 30000;

    /**
     * Static singleton instance.
     */
    private static ActionDispatcher instance;

    /**
     * Get the unique instance.
     *
     * @return The unique instance.
     */
    public static ActionDispatcher getInstance() {
        if (instance == null) {
            // The instance is created on the first call. Creating it also creates the Timer, whose
            // background thread starts then.
            instance = new ActionDispatcher();
        }
        return instance;
    }

    /**
     * Arraylist containing listeners for event dispatcher.
     */
    // Screens add and remove listeners on the main thread while the socket and HTTP threads
    // dispatch, so the list is copied on write.
    private final java.util.concurrent.CopyOnWriteArrayList<ListenerRef<EventListener>> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Shared store instance.
     */
    private final ConfigStore store = ConfigStore.getInstance();

    /**
     * Timer running the expiry check of pending messages.
     */
    private final java.util.Timer timer = new java.util.Timer();

    /**
     * Reference to the pending task.
     */
    private TimerTask expiryTask;

    /**
     * Schedule a periodic check that dequeues pending messages that have expired.
     */
    private void scheduleExpiryCheck() {
        // This guard keeps at most one periodic task alive, so repeated sends do not stack extra
        // checks.
        if (this.expiryTask == null) {
            this.expiryTask = new TimerTask() {
                @Override
                public void run() {
                    Date now = new Date();
                    // The pending list is copied first because dequeueMessage changes the store's
                    // list while this loop is still walking it.
                    ArrayList<Message> items = new ArrayList<>(ActionDispatcher.this.store.getPendingMessages());
                    for (Message item : items) {
                        // Age is measured from updatedAt, which resendMessage and
                        // updateMessageContent reset at send time. For example, updatedAt 10000 ms
                        // and now 40500 ms gives 30500, which is over EXPIRY_MS, so the message is
                        // removed. An age of exactly 30000 is not yet expired. Since checks run
                        // every 5000 ms, removal happens at the first check after 30 s, so within
                        // about 35 s.
                        long elapsed = now.getTime() - item.getUpdatedAt().getTime();
                        if (elapsed > ActionDispatcher.EXPIRY_MS) {
                            // Listeners receive the item that dequeueMessage returns, not the copy
                            // taken from the list. The flag is false here and true on the
                            // confirmation paths in message:sent and message:updated.
                            item = ActionDispatcher.this.store.dequeueMessage(item, false);
                            // null when the message left the store since the copy was taken,
                            // or was not rewritten.
                            if (item != null) {
                                ActionDispatcher.this.dispatchMessageRemoved(item);
                            }
                        }
                    }
                }
            };
            // The first run comes one period after scheduling, not immediately. Later runs follow
            // every 5000 ms on the Timer's own thread.
            this.timer.schedule(this.expiryTask, CHECK_PERIOD_MS, CHECK_PERIOD_MS);
        }
    }

    /**
     * Add a new event listener to the list 'listeners'.
     *
     * @param listener {@link ActionDispatcher.EventListener} object to be set.
     */
    public final void addListener(EventListener listener) {
        ListenerRef ref = new ListenerRef(listener);
        // A listener that is already registered is ignored, so each one is called at most once per
        // dispatch.
        if (!this.listeners.contains(ref)) {
            this.listeners.add(ref);
            int count = this.listeners.size();
            Log.d(TAG, "Adding listener. Number of listeners is " + count + ".");
            // Only the step from zero to one listener registers this dispatcher with
            // SocketManager.
            if (count == 1) {
                SocketManager.getInstance().addListener(this);
            }
        }
    }


    /**
     * Stop any pending scheduled expiry check.
     */
    private void cancelExpiryCheck() {
        if (this.expiryTask != null) {
            this.expiryTask.cancel();
            // The field is cleared so the next scheduleExpiryCheck builds a new task, because a
            // cancelled TimerTask cannot be scheduled again.
            this.expiryTask = null;
        }
    }

    /**
     * Remove any listeners that have been garbage collected.
     */
    private void purgeListeners() {
        // A null referent means the listener was garbage collected.
        this.listeners.removeIf(ref -> ref.get() == null);
    }

    /**
     * Dispatch a socket event.
     *
     * @param info {@link SocketEvent} object.
     */
    @Override
    public void onEvent(SocketEvent info) {
        handleEvent(info, false);
    }

    /**
     * Dispatch a socket or a local event.
     *
     * @param info    {@link SocketEvent} object.
     * @param isLocal Whether the event is replayed locally; no requests are sent back then.
     */
    public void handleEvent(SocketEvent info, boolean isLocal) {
        ConfigStore store = ConfigStore.getInstance();
        // The casts below assume each event name arrives with its matching event class. Names with
        // no case fall through to default and are ignored.
        switch (info.getEventName()) {
            case ConnectionEvent.EVENT_NAME: {
                // Pending user data is applied before any stored item is replayed.
                Crisp.applyPendingUserData();

                // add welcome message (-10001) if missing
                if (store.getMessages().isEmpty() || !store.containsMessage(-10001L)) {
                    Message automatedMessage = Message.createWelcome(ClientInfo.welcomeDate);
                    if (store.saveMessage(automatedMessage)) {
                        dispatchMessageUpdated(automatedMessage);
                    }
                }

                ConnectionEvent connection = (ConnectionEvent) info;

                // replay stored items as local events
                List<Message> pastItems = connection.getStorageItems();
                // Read fingerprints are collected during replay and marked read in one batch
                // afterwards.
                ArrayList<Long> readFingerprints = new ArrayList<>(pastItems.size());
                for (Message pastItem : pastItems) {
                    SocketEvent event;
                    if (store.containsMessage(pastItem.getFingerprint())) {
                        // reuse message if already saved
                        event = MessageUpdatedEvent.fromMessage(pastItem);
                    } else if (pastItem.isFromVisitor()) {
                        // unsaved visitor messages are considered sent
                        event = MessageSentEvent.fromMessage(pastItem);
                    } else {
                        event = MessageReceivedEvent.fromMessage(pastItem);
                    }
                    // Stored items are replayed with isLocal true, so they send no pending,
                    // delivered or storage sync requests back.
                    handleEvent(event, true);
                    if (pastItem.isRead()) {
                        readFingerprints.add(pastItem.getFingerprint());
                    }
                }

                // re-acknowledge
                if (store.markMessagesRead(readFingerprints)) {
                    dispatchAcknowledged(readFingerprints);
                }

                // handle synced items as socket events
                List<Message> asyncItems = connection.getSyncItems();
                for (Message asyncItem : asyncItems) {
                    SocketEvent asyncEvent;
                    if (store.containsMessage(asyncItem.getFingerprint())) {
                        // reuse message if already saved
                        asyncEvent = MessageUpdatedEvent.fromMessage(asyncItem);
                    } else {
                        asyncEvent = MessageReceivedEvent.fromMessage(asyncItem);
                    }
                    // Sync items go through onEvent with isLocal false, unlike stored items. They
                    // therefore trigger acknowledgements and storage sync as live events.
                    onEvent(asyncEvent);
                }

                // add contact channel picker (-10002) if needed
                if (store.hasUnread() && store.getMessageById(-10002L) == null) {
                    Message notifyMessage = Message.createPicker(new Date());
                    if (notifyMessage != null && store.saveMessage(notifyMessage)) {
                        dispatchMessageUpdated(notifyMessage);
                    }
                }

                // notify listeners of the joined session
                dispatchSessionChanged(connection);
                break;
            }

            case ChatEvent.EVENT_NAME: {
                ChatEvent chat = (ChatEvent) info;
                dispatchNotification(chat);
                break;
            }

            case WebsiteUsersEvent.EVENT_NAME: {
                // Without a stored session the availability event is dropped. The time recorded is
                // the local receipt time.
                ConnectionEvent usersAvailable = store.loadSession();
                if (usersAvailable != null) {
                    WebsiteUsersEvent event = (WebsiteUsersEvent) info;
                    usersAvailable.setUsersAvailable(event.isAvailable());
                    usersAvailable.setLastAvailable(new Date());
                    // notify listeners
                    if (store.saveSession(usersAvailable)) {
                        dispatchSessionChanged(usersAvailable);
                    }
                }

                break;
            }

            case BucketUrlEvent.EVENT_NAME: {
                BucketUrlEvent bucket = (BucketUrlEvent) info;
                dispatchBucketUrlGenerated(bucket);
                break;
            }

            case HelpdeskSuggestEvent.EVENT_NAME: {
                HelpdeskSuggestEvent suggestEvents = (HelpdeskSuggestEvent) info;
                dispatchArticleSuggested(suggestEvents);
                break;
            }

            case HelpdeskArticles.EVENT_NAME: {
                HelpdeskArticles searchEvents = (HelpdeskArticles) info;
                dispatchArticleSearched(searchEvents);
                break;
            }

            case MediaAnimationEvent.EVENT_NAME: {
                MediaAnimationEvent animationListEvent = (MediaAnimationEvent) info;
                dispatchMediaAnimation(animationListEvent);
                break;
            }

            case MessageReceivedEvent.EVENT_NAME: {
                Message message = ((MessageReceivedEvent) info).toMessage();
                // Messages the client sent itself never get pending or delivered acks. Storage
                // sync below still applies to them when the event is not local.
                boolean isFromClient = ClientInfo.isSentByClient(message);
                if (!isFromClient && !isLocal) {
                    // acknowledge as pending
                    SocketManager.getInstance().send(new MessagePendingAck(message));
                }
                if (!store.saveMessage(message)) {
                    break;
                }
                // notify listeners the message was updated
                dispatchMessageUpdated(message);
                if (!isFromClient && !isLocal) {
                    // acknowledge delivery
                    SocketManager.getInstance().send(new MessageDeliveredAck(message));
                }
                if (!isLocal) {
                    SocketManager.getInstance().send(StorageSyncUpdate.create(message));
                }
                break;
            }

            case MessageSentEvent.EVENT_NAME: {
                Message message = ((MessageSentEvent) info).toMessage();
                // On replay, a visitor message not yet stored is saved first so dequeueMessage can
                // find it. Listeners then get the stored copy, not the event's copy.
                if (isLocal) {
                    // replayed local messages are stored first
                    if (store.saveMessage(message)) {
                        // retrieve the stored copy of the message
                        message = store.getMessageById(message.getFingerprint());
                        dispatchMessageComposeReceived(message);
                    }
                }
                // dequeue the pending message
                Message stored = store.dequeueMessage(message, true);
                if (stored != null) {
                    dispatchMessageReceived(stored);
                    if (store.getMessageById(-10002L) == null) {
                        // re-add the contact channel picker right after the sent message
                        Message picker = Message.createPicker(new Date(stored.getTimestamp().getTime() + 1));
                        if (picker != null && store.saveMessage(picker)) {
                            dispatchMessageUpdated(picker);
                        }
                    }
                    if (!isLocal) {
                        SocketManager.getInstance().send(StorageSyncUpdate.create(stored));
                    }
                }
                // stop the expiry check once nothing is pending
                if (this.store.getPendingMessages().isEmpty()) {
                    cancelExpiryCheck();
                }
                break;
            }

            case MessageUpdatedEvent.EVENT_NAME: {
                MessageUpdatedEvent msgUpdatedEvent = (MessageUpdatedEvent) info;
                long fingerprint = msgUpdatedEvent.getFingerprint();
                Message msg = store.getMessageById(fingerprint);

                // Updates for fingerprints that are not in the store are ignored.
                if (msg == null) {
                    break;
                }

                // For a pending message, an update only confirms delivery. The event's content is
                // not applied in this branch.
                if (store.isPending(fingerprint)) {
                    // dequeue the confirmed pending message
                    Message sentMsg = store.dequeueMessage(msg, true);
                    if (sentMsg != null) {
                        if (!isLocal) {
                            SocketManager.getInstance().send(new MessageDeliveredAck(sentMsg));
                            SocketManager.getInstance().send(StorageSyncUpdate.create(sentMsg));
                        }
                        dispatchMessageReceived(sentMsg);
                    }
                    // stop the expiry check once nothing is pending
                    if (this.store.getPendingMessages().isEmpty()) {
                        cancelExpiryCheck();
                    }
                } else {
                    // only apply content matching the message type
                    Content content = msgUpdatedEvent.getContent();
                    // Content whose class maps to a different type, or to no type, is dropped
                    // without storing or dispatching anything.
                    Message.MessageType contentType = Message.MessageType.CLASS_TO_TYPE.get(content.getClass());
                    if (msg.getType() == contentType){
                        msg.setContent(content);
                        if (store.updateMessage(msg, false, false)) {
                            if (!isLocal) {
                                // ensure sender knows it has arrived
                                SocketManager.getInstance().send(new MessageDeliveredAck(msg));
                                SocketManager.getInstance().send(StorageSyncUpdate.create(msg));
                            }
                            // notify listeners of the updated content
                            dispatchMessageSent(msg);
                        }
                    }
                }
                break;
            }

            case MessageComposeEvent.EVENT_NAME: {
                MessageComposeEvent composeEvent = (MessageComposeEvent) info;
                MessageComposeEvent.ComposeType composeType = composeEvent.getType();
                switch (composeType) {
                    case START: {
                        // add the typing indicator (-10003) unless already shown
                        if (!this.store.containsMessage(-10003L)) {
                            Message typing = Message.createTypingIndicator();
                            if (this.store.saveMessage(typing)) {
                                dispatchMessageUpdated(typing);
                            }
                        }
                        break;
                    }
                    case STOP: {
                        // obtain typing indicator message by id
                        Message typing = this.store.getMessageById(-10003L);
                        // The message is fetched before it is deleted so listeners still receive
                        // the removed indicator. Nothing is dispatched unless the indicator
                        // existed and the delete succeeded.
                        if (typing != null && this.store.deleteMessage(-10003L)) {
                            dispatchTypingStopped(typing);
                        }
                        break;
                    }
                }
                break;
            }

            case MessageAcknowledgeEvent.EVENT_NAME: {
                List<Long> fingerprints = ((MessageAcknowledgeEvent) info).getFingerprints();
                if (store.markMessagesRead(fingerprints)) {
                    dispatchAcknowledged(fingerprints);
                    List<Message> messages = store.getMessages(fingerprints);
                    // No storage sync is sent when none of the fingerprints resolve to stored
                    // messages.
                    if (!messages.isEmpty()) {
                        // sync the read state
                        SocketManager.getInstance().send(StorageSyncUpdate.createMessages(messages));
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Dispatch an error.
     *
     * @param throwable Throwable error.
     */
    @Override
    public void onError(Throwable throwable) {
        // Only the invalid email-format error is absorbed here. It updates the session's opt-in
        // and dispatches a session change instead of an error. Any other throwable, including an
        // InvalidFormatError with another message, reaches listeners through onError.
        if (throwable instanceof InvalidFormatError && InvalidFormatError.INVALID_EMAIL_FORMAT.equals(throwable.getMessage())) {
            ConfigStore store = ConfigStore.getInstance();
            ConnectionEvent session = store.loadSession();
            if (session != null) {
                session.updateOptIn(true);
                if (store.saveSession(session)) {
                    dispatchSessionChanged(session);
                }
            }
        } else {
            dispatchError(throwable);
        }
    }

    /**
     * Dispatch connection.
     */
    @Override
    public void onConnected() {
        dispatchConnected();
    }

    private void dispatchConnected() {
        // Listeners are purged before each dispatch loop so the loop runs over listeners still
        // reachable at that moment.
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onConnected();
        }
    }

    /**
     * Dispatch disconnection.
     */
    @Override
    public void onDisconnected() {
        dispatchDisconnected();
    }

    private void dispatchDisconnected() {
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onDisconnected();
        }
    }

    /**
     * Drop the decoded GIF frames and send a {@link MediaAnimationList} request.
     *
     * @param query Text of the request.
     */
    public final void searchAnimations(String query) {
        Analytics.getComponentRegistry().reset();
        // The GIF frame cache is reset before the MediaAnimationList request is sent.
        SocketManager.getInstance().send(new MediaAnimationList(query));
    }

    /**
     * @param message Content text of the message.
     * @param isTyping Boolean typing or not.
     */
    public final void setComposing(String message, boolean isTyping) {
        // true sends START and false sends STOP.
        SocketManager.getInstance().send(new MessageCompose(message, isTyping ? MessageCompose.ComposeType.START : MessageCompose.ComposeType.STOP));
    }

    /**
     * Update a message and send the update.
     *
     * @param fingerprint unique ID of the message.
     * @param content     New {@link Content} of the updated message.
     * @return True if item was successfully saved.
     */
    public final boolean updateMessage(long fingerprint, Content content) {
        return updateMessageContent(fingerprint, content, true);
    }

    /**
     * Update the content of a message.
     *
     * @param fingerprint   unique ID of the message.
     * @param content       New {@link Content} of the updated message.
     * @param shouldSend    Boolean should send over socket or not
     * @return True if item was successfully saved.
     */
    public final boolean updateMessageContent(long fingerprint, Content content, boolean shouldSend) {
        ConfigStore store = ConfigStore.getInstance();
        Message message = store.getMessageById(fingerprint);
        if (message == null) {
            return false;
        }

        // The content class must match exactly, not a subclass. Otherwise nothing is stored or
        // sent and false is returned.
        if (message.getContent().getClass().equals(content.getClass())) {
            message.setContent(content);
            if (shouldSend) {
                // Only updates that are sent are marked sent and restamped. This restarts the 30 s
                // expiry window for the message.
                message.setSent(true);
                message.setUpdatedAt(new Date());
            }
            if (!store.updateMessage(message, false, shouldSend)) {
                return false;
            }
            if (shouldSend) {
                // start countdown for timeout notification
                scheduleExpiryCheck();
                SocketManager.getInstance().send(new MessageUpdate(fingerprint, content));
            }
            return true;
        }

        return false;
    }

    /**
     * Dispatch onMessageRemoved.
     *
     * @param message {@link Message} object that was removed.
     */
    private void dispatchMessageRemoved(Message message) {
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onMessageRemoved(message);
        }
    }

    /**
     * Store and send a file upload request.
     *
     * @param upload {@link FileUpload} object.
     * @return Success.
     */
    public final boolean sendFileUpload(FileUpload upload) {
        // The store must accept the upload first. A rejected upload is never sent.
        boolean canUpload = ConfigStore.getInstance().setUpload(upload);
        if (canUpload) {
            SocketManager.getInstance().send(upload);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set the user's company.
     *
     * @param data {@link Company} of the user.
     * @return Success.
     */
    public final boolean updateCompany(Company data) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        // The session is saved locally before the request is sent. With no session or a failed
        // save, nothing is sent and false is returned. The other session setters follow the same
        // rule.
        if (session != null) {
            session.setCompany(data);
            if (store.saveSession(session)) {
                SocketManager.getInstance().send(new SessionSetCompany(data));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Update a single config data property with a must-be-string variable.
     *
     * @param key Name of the session property you want to update.
     * @param value The value of you session property.
     * @return Success.
     */
    public final boolean setSessionString(String key, String value) {
        // This builds a single-entry map. The boolean and integer maps are passed as null.
        HashMap<String, String> sessionData = new HashMap<>(1);
        sessionData.put(key, value);
        return updateSessionData(null, null, sessionData);
    }

    /**
     * Update a single config data property with a must-be-integer variable.
     *
     * @param key Name of the session property you want to update.
     * @param value The value of you session property.
     * @return Success.
     */
    public final boolean setSessionInteger(String key, int value) {
        HashMap<String, Integer> sessionData = new HashMap<>(1);
        sessionData.put(key, value);
        return updateSessionData(null, sessionData, null);
    }

    /**
     * Update a single boolean config data property with a must-be-boolean variable.
     *
     * @param key Name of the session property you want to update.
     * @param value The value of you session property.
     * @return Success.
     */
    public final boolean setSessionBoolean(String key, boolean value) {
        HashMap<String, Boolean> sessionData = new HashMap<>(1);
        sessionData.put(key, value);
        return updateSessionData(sessionData, null, null);
    }

    /**
     * Set the user's phone number.
     *
     * @param phone Phone number of the user as {@link String} object.
     * @return Success.
     */
    public final boolean setSessionPhone(String phone) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        // The picker is looked up before the session changes. If it exists, it must also be
        // deleted before anything is dispatched or sent.
        Message picker = store.getMessageById(-10002L);
        if (session != null) {
            session.setPhone(phone);
            // saveSession runs first. The picker delete is attempted only if that save succeeds.
            if (store.saveSession(session) && (picker == null || store.deleteMessage(-10002L))) {
                dispatchSessionChanged(session);
                if (picker != null) {
                    // Removing the picker is reported through onTypingStopped, the same callback
                    // used for the typing indicator.
                    dispatchTypingStopped(picker);
                }
                SocketManager.getInstance().send(new SessionSetPhone(phone));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set the user's nickname.
     *
     * @param name User name as {@link String} object.
     * @return Success.
     */
    public final boolean setSessionNickname(String name) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        if (session != null) {
            session.setName(name);
            if (store.saveSession(session)) {
                SocketManager.getInstance().send(new SessionSetNickname(name));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set the user's email.
     *
     * @param email User email as {@link String} object.
     * @return Success.
     */
    public final boolean setSessionEmail(String email) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        // As with the phone number, setting an email also removes the contact channel picker.
        Message picker = store.getMessageById(-10002L);
        if (session != null) {
            session.setEmail(email);
            if (store.saveSession(session) && (picker == null || store.deleteMessage(-10002L))) {
                dispatchSessionChanged(session);
                if (picker != null) {
                    dispatchTypingStopped(picker);
                }
                SocketManager.getInstance().send(new SessionSetEmail(email));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Update one or more config data properties.
     *
     * @param booleanData Boolean properties to merge, or null.
     * @param intData Integer properties to merge, or null.
     * @param stringData String properties to merge, or null.
     * @return Success.
     */
    public final boolean updateSessionData(HashMap<String, Boolean> booleanData, HashMap<String, Integer> intData, HashMap<String, String> stringData) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        if (session != null) {
            // Only the merged properties returned by the session are sent, not the raw maps.
            JsonObject mergedProperties = session.updateData(booleanData, intData, stringData);
            if (store.saveSession(session)) {
                SocketManager.getInstance().send(new SessionSetData(mergedProperties));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Set the user's segments.
     *
     * @param segments Segments of the user as {@link List} object.
     * @return Success.
     */
    public final boolean setSessionSegments(List<String> segments) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        if (session != null) {
            session.setSegments(segments);
            if (store.saveSession(session)) {
                SocketManager.getInstance().send(new SessionSetSegments(segments));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    /**
     * Set the user's avatarUrl.
     *
     * @param url URL of the user's avatar as {@link URL} object.
     * @return Success.
     */
    public final boolean updateAvatar(URL url) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        if (session != null) {
            session.setAvatarUrl(url);
            if (store.saveSession(session)) {
                SocketManager.getInstance().send(new SessionSetAvatar(url));
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Dispatch onMessageUpdated.
     *
     * @param message {@link Message} object of the updated message.
     */
    private void dispatchMessageUpdated(Message message) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onMessageUpdated(message);
        }
    }

    /**
     * Dispatch onTypingStopped.
     *
     * @param placeholder {@link Message} object that was deleted.
     */
    private void dispatchTypingStopped(Message placeholder) {
        purgeListeners();
        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onTypingStopped(placeholder);
        }
    }

    /**
     * Send a helpdesk article search and, for texts longer than one character, a suggestion request.
     *
     * @param text {@link String} text to look up.
     */
    public final void searchHelpdeskArticles(String text) {
        HelpdeskArticleSearch helpdeskArticleSearch = new HelpdeskArticleSearch(text);
        SocketManager.getInstance().send(helpdeskArticleSearch);
        // The text must not be null. A search is always sent, but a suggestion only for two or
        // more characters, so "a" sends only a search and "ab" sends both.
        if (text.length() > 1) {
            HelpdeskArticleSuggest helpdeskArticleSuggest = new HelpdeskArticleSuggest(text);
            SocketManager.getInstance().send(helpdeskArticleSuggest);
        }
    }

    /**
     * Dispatch onSessionChanged.
     *
     * @param session {@link ConnectionEvent} object.
     */
    private void dispatchSessionChanged(ConnectionEvent session) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onSessionChanged(session);
        }
    }

    /**
     * Dispatch onMessageComposeReceived.
     *
     * @param message {@link Message} object of the stored message.
     */
    private void dispatchMessageComposeReceived(Message message) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onMessageComposeReceived(message);
        }
    }

    /**
     * Dispatch onMessageReceived.
     *
     * @param message {@link Message} object of the received message.
     */
    private void dispatchMessageReceived(Message message) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onMessageReceived(message);
        }
    }

    /**
     * Send message.
     *
     * @param message {@link Message} object of the message that need to be send.
     * @return Success.
     */
    public final boolean resendMessage(Message message) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        // force new message to be considered sent by user
        message.setSent(true);
        // set timestamp as soon as we send it
        message.setUpdatedAt(new Date());
        // The sent flag and timestamp are set before the store update, so the expiry window starts
        // at this moment.
        if (session != null && store.updateMessage(message, false)) {
            scheduleExpiryCheck();
            SocketManager.getInstance().send(MessageSend.create(message, session.getSessionId()));
            // notify listeners event is safely stored
            dispatchMessageComposeReceived(message);

            return true;
        } else {
            return false;
        }

    }

    /**
     * Dispatch onMessageSent for the given message.
     *
     * @param message {@link Message} object to be dispatched.
     * @return Always true.
     */
    public final boolean acknowledgeMessage(Message message) {
        // The return value is always true.
        dispatchMessageSent(message);
        return true;
    }

    /**
     * Dispatch onMessageSent.
     *
     * @param message {@link Message} object of the updated message.
     */
    private void dispatchMessageSent(Message message) {
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onMessageSent(message);
        }
    }

    /**
     * Store and send a new message.
     *
     * @param message Message to send.
     * @return Success.
     */
    public final boolean sendMessageImmediate(Message message) {
        ConfigStore store = ConfigStore.getInstance();
        ConnectionEvent session = store.loadSession();
        if (session != null && store.saveMessage(message)) {
            // retrieve a stored copy of message with ID number saved
            Message storedMessage = store.getMessageById(message.getFingerprint());
            scheduleExpiryCheck();
            SocketManager.getInstance().send(MessageSend.create(storedMessage, session.getSessionId()));
            // notify listeners event is safely stored
            dispatchMessageComposeReceived(storedMessage);

            return true;
        } else {
            return false;
        }
    }

    /**
     * Dispatch onArticleSuggested.
     *
     * @param payload {@link HelpdeskSuggestEvent} object containing results retrieved by incoming event.
     */
    private void dispatchArticleSuggested(HelpdeskSuggestEvent payload) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onArticleSuggested(payload);
        }
    }

    /**
     * Dispatch onArticleSearched.
     *
     * @param payload {@link HelpdeskArticles} object containing results retrieved by incoming event.
     */
    private void dispatchArticleSearched(HelpdeskArticles payload) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onArticleSearched(payload);
        }
    }

    /**
     * Dispatch onMediaAnimation.
     *
     * @param payload {@link MediaAnimationEvent} object containing results retrieved by incoming event.
     */
    private void dispatchMediaAnimation(MediaAnimationEvent payload) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onMediaAnimation(payload);
        }
    }

    /**
     * Add the contact channel picker, or dispatch the preferred identity type if it is already shown.
     */
    public final void requestContactChannel() {
        ConfigStore store = ConfigStore.getInstance();
        // Without a picker, this call adds one. With a picker already shown, it asks listeners for
        // an identity type instead.
        if (store.getMessageById(-10002L) == null) {
            // add the picker message
            Message notifyMessage = Message.createPicker(new Date());
            if (notifyMessage != null && store.saveMessage(notifyMessage)) {
                dispatchMessageUpdated(notifyMessage);
            }
        } else {
            ChatEvent settings = store.loadSettings();
            // email is preferred over phone
            if (settings != null) {
                EnumSet<Settings.IdentityType> identityTypes = settings.config.getIdentityTypes();
                Settings.IdentityType type = Settings.IdentityType.EMAIL;
                // Email is requested when enabled, otherwise phone. If neither is enabled, or
                // there are no settings, nothing is dispatched.
                if (identityTypes.contains(type)) {
                    dispatchIdentityType(type);
                } else {
                    type = Settings.IdentityType.PHONE;
                    if (identityTypes.contains(type)) {
                        dispatchIdentityType(type);
                    }
                }
            }
        }
    }

    /**
     * Dispatch onIdentityType.
     *
     * @param type {@link Settings.IdentityType} to be requested.
     */
    private void dispatchIdentityType(Settings.IdentityType type) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onIdentityType(type);
        }
    }

    /**
     * Indicate that the message has been read and notifies it to the server via the acknowledgeRead event.
     *
     * @param message {@link Message} object that need to be marked as read.
     * @return Success.
     */
    public final boolean markMessageRead(Message message) {
        if (message.isRead()) {
            // Messages that are already read return true without touching the store or the socket.
            return true;
        }
        ConfigStore store = ConfigStore.getInstance();
        List<Long> fingerprints = Collections.singletonList(message.getFingerprint());
        if (!store.markMessagesRead(fingerprints)) {
            return false;
        } else if (!ClientInfo.isSentByClient(message)) {
            SocketManager.getInstance().send(new MessageReadAck(message));
            SocketManager.getInstance().send(StorageSyncUpdate.create(message));
        }
        return true;
    }

    /**
     * Dispatch onLoading.
     *
     * @param loading Must-be-boolean parameter set to true if message is loading.
     */
    private void dispatchLoading(boolean loading) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onLoading(loading);
        }
    }

    /**
     * Dispatch onError.
     *
     * @param throwable Throwable error.
     */
    private void dispatchError(Throwable throwable) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onError(throwable);
        }
    }

    /**
     * Dispatch onNotification.
     *
     * @param chat {@link ChatEvent} object.
     */
    private void dispatchNotification(ChatEvent chat) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onNotification(chat);
        }
    }

    /**
     * Dispatch onSmiley.
     *
     * @param smiley {@link Smiley} object.
     */
    private void dispatchSmiley(Smiley smiley) {
        purgeListeners();
        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onSmiley(smiley);
        }
    }

    /**
     * Dispatch onAcknowledged.
     *
     * @param fingerprints {@link List} of fingerprints.
     */
    private void dispatchAcknowledged(List<Long> fingerprints) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onAcknowledged(fingerprints);
        }
    }

    /**
     * Dispatch onFile.
     *
     * @param file {@link File2} object.
     */
    private void dispatchFile(File2 file) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onFile(file);
        }
    }

    /**
     * Dispatch onBucketUrlGenerated.
     *
     * @param payload {@link BucketUrlEvent} object.
     */
    private void dispatchBucketUrlGenerated(BucketUrlEvent payload) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onBucketUrlGenerated(payload);
        }
    }

    /**
     * Send a session:events request.
     */
    public final void sendSessionEvents(List<SessionEvent> events) {
        SessionEvents sessionEvents = new SessionEvents(events);
        SocketManager.getInstance().send(sessionEvents);
    }

    /**
     * Notify loading to all event listeners.
     *
     * @param loading Boolean loading or not.
     */
    public final void notifyLoading(boolean loading) {
        dispatchLoading(loading);
    }

    /**
     * Dispatch the link and send it as a new message.
     *
     * @param link {@link Link} object.
     * @return Success.
     */
    public final boolean notifyChannel(Link link) {
        // dispatch onChannelChanged.
        dispatchChannelChanged(link);
        return sendMessageImmediate(Message.createFromUser(link));
    }

    /**
     * Dispatch onChannelChanged.
     *
     * @param link {@link Link} object.
     */
    private void dispatchChannelChanged(Link link) {
        purgeListeners();

        for (final WeakReference<EventListener> ref : listeners) {
            final EventListener l = ref.get();
            l.onChannelChanged(link);
        }
    }

    public final void notifySmiley(Smiley smiley) {
        // This reaches listeners as onSmiley.
        dispatchSmiley(smiley);
    }

    public final void notifyFile(File2 file) {
        dispatchFile(file);
    }

    public final void refreshListeners() {
        // This reaches listeners as onRefreshAll.
        dispatchRefreshAll();
    }

    private void dispatchRefresh() {
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onRefresh();
        }
    }

    private void dispatchRefreshAll() {
        this.purgeListeners();

        for (final WeakReference<EventListener> ref : this.listeners) {
            final EventListener l = ref.get();
            l.onRefreshAll();
        }
    }

    public final void notifyIdentityType(Settings.IdentityType type) {
        dispatchIdentityType(type);
    }

    public final void notifyReset() {
        // This reaches listeners as onRefresh, not onRefreshAll.
        dispatchRefresh();
    }
}
