/*
 * A singleton that keeps one Socket.IO connection open while at least one SocketListener is
 * registered. The first listener triggers start, which loads the settings over REST; onSettings
 * stores and forwards them, and then openSocket connects. On connect it emits SessionJoin for a
 * stored session or SessionCreate with the token id. A SessionCreatedEvent leads straight to a
 * join, and the ConnectionEvent marks the session live, starts a 60-second heartbeat and replays
 * queued actions. Each socket handler first checks that its socket is still the current one, so
 * callbacks from a closed socket are dropped.
 */
package im.crisp.client.socket;

import android.util.Log;

import im.crisp.client.Crisp;
import im.crisp.client.R;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.error.InvalidFormatError;
import im.crisp.client.error.NetworkException;
import im.crisp.client.error.TimeoutError;
import im.crisp.client.network.ConnectivityMonitor;
import im.crisp.client.settings.rest.SettingsRest;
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
import im.crisp.client.socket.event.SessionCreatedEvent;
import im.crisp.client.socket.event.SessionErrorEvent;
import im.crisp.client.socket.event.StorageSyncEvent;
import im.crisp.client.socket.event.WebsiteUsersEvent;
import im.crisp.client.socket.model.EventParser;
import im.crisp.client.socket.model.SocketAction;
import im.crisp.client.socket.model.SocketEvent;
import im.crisp.client.socket.request.SessionCreate;
import im.crisp.client.socket.request.SessionHeartbeat;
import im.crisp.client.socket.request.SessionJoin;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The realtime side of the chat: loads the website settings, opens the Socket.IO connection to the
 * address set in the app's resources ({@code crisp_socket_url}), creates or joins the session,
 * keeps it alive and hands every inbound event to its listeners. It runs while a listener is
 * registered (the chat screen, through {@link ActionDispatcher}).
 */
public final class SocketManager implements SettingsRest.SettingsCallback, ConnectivityMonitor.ConnectivityListener {
    private static final String TAG = "CrispSocket";

    /**
     * 60,000 ms is both the first delay and the period of the heartbeat timer.
     */
    private static final long HEARTBEAT_MS = 60 * 1000;

    /**
     * Inbound events read with Gson, by name.
     */
    private static final Map<String, Class<? extends SocketEvent>> EVENTS = new HashMap<>();

    static {
        // Keys are each class's EVENT_NAME, and openSocket registers one handler per entry, so an
        // inbound event not listed here is never read. WebsiteUsersEvent is handled separately in
        // openSocket.
        EVENTS.put(SessionCreatedEvent.EVENT_NAME, SessionCreatedEvent.class);
        EVENTS.put(ConnectionEvent.EVENT_NAME, ConnectionEvent.class);
        EVENTS.put(SessionErrorEvent.EVENT_NAME, SessionErrorEvent.class);
        EVENTS.put(MessageReceivedEvent.EVENT_NAME, MessageReceivedEvent.class);
        EVENTS.put(MessageSentEvent.EVENT_NAME, MessageSentEvent.class);
        EVENTS.put(MessageUpdatedEvent.EVENT_NAME, MessageUpdatedEvent.class);
        EVENTS.put(MessageComposeEvent.EVENT_NAME, MessageComposeEvent.class);
        EVENTS.put(MessageAcknowledgeEvent.EVENT_NAME, MessageAcknowledgeEvent.class);
        EVENTS.put(BucketUrlEvent.EVENT_NAME, BucketUrlEvent.class);
        EVENTS.put(HelpdeskArticles.EVENT_NAME, HelpdeskArticles.class);
        EVENTS.put(HelpdeskSuggestEvent.EVENT_NAME, HelpdeskSuggestEvent.class);
        EVENTS.put(MediaAnimationEvent.EVENT_NAME, MediaAnimationEvent.class);
        EVENTS.put(StorageSyncEvent.EVENT_NAME, StorageSyncEvent.class);
    }

    /**
     * What the socket tells its listener.
     */
    public interface SocketListener {
        /**
         * Also receives the settings ChatEvent, before the socket is opened.
         */
        void onEvent(SocketEvent event);

        void onError(Throwable throwable);

        void onConnected();

        void onDisconnected();
    }

    /**
     * Created lazily by getInstance; configure does nothing until it exists.
     */
    private static SocketManager instance;

    /**
     * True from session:joined until the socket closes.
     */
    private static volatile boolean sessionLive;

    /**
     * Copy-on-write, so dispatch loops iterate a snapshot while listeners are added or removed;
     * addIfAbsent keeps each listener at most once.
     */
    private final CopyOnWriteArrayList<SocketListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Actions sent while no session is live, sent once one is.
     */
    private final ArrayList<SocketAction> queue = new ArrayList<>();

    /**
     * Null while no connection is open; every socket handler compares its captured socket against
     * this field.
     */
    private Socket socket;

    /**
     * Non-null only between a session join and the next disconnect or close.
     */
    private Timer heartbeat;

    /**
     * Read each time a SessionCreate is emitted, so it must be set before the socket connects to
     * apply to the first session.
     */
    private String tokenId;

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Whether a chat session is joined now.
     */
    public static boolean isSessionLive() {
        return sessionLive;
    }

    /**
     * Called when the website is set: a new website drops the connection of the old one, and
     * starts again if the chat is open.
     */
    public static void configure(boolean shouldReset) {
        // Without a reset, or before any instance exists, nothing happens; restart reopens the
        // connection only while listeners remain.
        if (shouldReset && instance != null) {
            instance.restart();
        }
    }

    /**
     * The token id sent when a new session is created.
     */
    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void addListener(SocketListener listener) {
        // Only the step from zero to one listener starts the flow; a duplicate add returns false
        // and starts nothing.
        if (listeners.addIfAbsent(listener) && listeners.size() == 1) {
            start();
        }
    }

    public void removeListener(SocketListener listener) {
        // Only the removal that empties the list stops the manager; removing an unknown listener
        // changes nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            stop();
        }
    }

    /**
     * Connects again after the network came back. True while the chat wants the socket.
     */
    public synchronized boolean reconnect() {
        // False tells the caller that no chat holds the socket, so nothing was started.
        if (listeners.isEmpty()) {
            return false;
        }
        // A null socket was closed or never opened, so the full settings-first path runs again.
        if (socket == null) {
            start();
        } else if (!socket.connected()) {
            // An existing but disconnected socket keeps its handlers and reconnects in place.
            socket.connect();
        }
        return true;
    }

    /**
     * Emits the action under its event name once a session is live; until then it waits.
     */
    public synchronized void send(SocketAction action) {
        // All three conditions must hold; otherwise the action waits in the queue, which
        // onSessionJoined drains and restart clears.
        if (sessionLive && socket != null && socket.connected()) {
            emit(action);
        } else {
            queue.add(action);
        }
    }

    private void emit(SocketAction action) {
        // Every caller holds the instance lock, so closeSocket cannot null the socket between this
        // check and the emit.
        if (socket == null) {
            return;
        }
        socket.emit(action.getAction(), action.toJsonObject());
    }

    private void start() {
        // The context-taking call runs before the no-argument ConfigStore.getInstance() calls made
        // later in the callbacks.
        ConfigStore.getInstance(Crisp.getContext());
        // Registered so that onConnected can reconnect when the network returns.
        ConnectivityMonitor.addListener(this);
        // The socket opens only from onSettings, so a settings failure leaves it closed until the
        // error's retry runs.
        SettingsRest.loadDefaultSettings(this);
    }

    private synchronized void stop() {
        // Unlike restart, stop keeps queued actions, and they are sent after the next join.
        ConnectivityMonitor.removeListener(this);
        closeSocket();
    }

    private synchronized void restart() {
        // Pending actions are dropped here, so nothing queued before a reset is replayed into the
        // new session.
        closeSocket();
        queue.clear();
        // With no listeners, nothing restarts now; the next addListener starts the flow.
        if (!listeners.isEmpty()) {
            start();
        }
    }

    private synchronized void closeSocket() {
        // Cleared first, so any send from now on goes to the queue.
        sessionLive = false;
        stopHeartbeat();
        if (socket != null) {
            // Removing all handlers before close means closing does not fire this manager's
            // disconnect handler.
            socket.off();
            socket.close();
            // Null lets openSocket build a fresh socket and makes late callbacks from this one
            // fail their identity check.
            socket = null;
        }
    }

    @Override
    public void onSettings(ChatEvent settings) {
        // Stored before listeners see the settings and before the socket opens.
        ConfigStore.getInstance().saveSettings(settings);
        for (SocketListener l : listeners) {
            l.onEvent(settings);
        }
        openSocket();
    }

    @Override
    public void onFailure(Throwable e) {
        Log.w(TAG, "Settings failed: " + e.getMessage());
        // The error carries a retry; running it calls restart, which loads the settings again.
        dispatchError(new TimeoutError(e, new Runnable() {
            @Override
            public void run() {
                restart();
            }
        }));
    }

    private synchronized void openSocket() {
        // Either a socket already exists or every listener left during the settings load, so there
        // is nothing to open.
        if (socket != null || listeners.isEmpty()) {
            return;
        }
        try {
            IO.Options options = new IO.Options();
            // forceNew gives each open its own connection instead of reusing a cached one.
            options.forceNew = true;
            socket = IO.socket(Crisp.getContext().getString(R.string.crisp_socket_url), options);
        } catch (URISyntaxException e) {
            // A malformed address is reported like a settings failure, with the same restart
            // retry.
            onFailure(e);
            return;
        }
        // Each handler captures this socket so it can tell whether the socket has since been
        // replaced.
        final Socket current = socket;
        current.on(Socket.EVENT_CONNECT, args -> onSocketConnected(current));
        current.on(Socket.EVENT_DISCONNECT, args -> onSocketDisconnected(current));
        current.on(Socket.EVENT_CONNECT_ERROR, args -> Log.w(TAG, "Connect error: " + (args.length > 0 ? args[0] : "")));
        current.on(WebsiteUsersEvent.EVENT_NAME, args -> {
            // Built by hand: the event has no no-argument constructor, so Gson would leave its name unset.
            JSONObject json = (JSONObject) args[0];
            // A missing "available" key reads as false.
            dispatchEvent(new WebsiteUsersEvent(json.optBoolean("available")));
        });
        for (final Map.Entry<String, Class<? extends SocketEvent>> entry : EVENTS.entrySet()) {
            // args[0] is cast to JSONObject, so a payload of another type throws
            // ClassCastException, which the catch below logs.
            current.on(entry.getKey(), args -> {
                try {
                    onSocketEvent(current, entry.getValue(), (JSONObject) args[0]);
                } catch (RuntimeException e) {
                    // A failing listener must not stop the socket's event thread.
                    Log.e(TAG, "Event " + entry.getKey() + " failed", e);
                }
            });
        }
        // All handlers are attached before connecting, so no early event is missed.
        current.connect();
    }

    private void onSocketConnected(Socket current) {
        // Drops connects from a socket that closeSocket has already replaced.
        if (current != socket) {
            return;
        }
        for (SocketListener l : listeners) {
            // Listeners hear of the connection before any session request goes out.
            l.onConnected();
        }
        ConnectionEvent session = ConfigStore.getInstance().loadSession();
        // A stored session is rejoined; without one, a new session is created with the current
        // tokenId, which stays null if setTokenId was never called.
        SocketAction action = session != null ? new SessionJoin(session.getSessionId()) : new SessionCreate(tokenId);
        // The lock covers only the emit; the listener calls above run without it.
        synchronized (this) {
            emit(action);
        }
    }

    private void onSocketDisconnected(Socket current) {
        if (current != socket) {
            return;
        }
        // Sends queue again from here until a join on the next connection.
        sessionLive = false;
        stopHeartbeat();
        for (SocketListener l : listeners) {
            l.onDisconnected();
        }
    }

    private void onSocketEvent(Socket current, Class<? extends SocketEvent> type, JSONObject json) {
        if (current != socket) {
            return;
        }
        SocketEvent event;
        try {
            // A payload that fails to parse is logged and dropped, and listeners see nothing.
            event = EventParser.fromJsonObject(json, type);
        } catch (RuntimeException e) {
            Log.w(TAG, "Unreadable " + type.getSimpleName() + ": " + e.getMessage());
            return;
        }
        // A SessionCreatedEvent is not passed on; its session id is joined at once.
        if (event instanceof SessionCreatedEvent) {
            synchronized (this) {
                emit(new SessionJoin(((SessionCreatedEvent) event).getSessionId()));
            }
        } else if (event instanceof SessionErrorEvent) {
            // Only the invalid-session code clears the stored session and creates a new one; any
            // other session error reaches listeners as an error.
            if (NetworkException.INVALID_SESSION.equals(event.getError())) {
                // The stored session is gone on the server: start a new one.
                sessionLive = false;
                ConfigStore.getInstance().clearSession();
                synchronized (this) {
                    emit(new SessionCreate(tokenId));
                }
            } else {
                dispatchError(toError(event.getError()));
            }
        } else if (event.getError() != null) {
            dispatchError(toError(event.getError()));
        } else if (event instanceof ConnectionEvent) {
            onSessionJoined((ConnectionEvent) event);
        } else {
            dispatchEvent(event);
        }
    }

    private void onSessionJoined(ConnectionEvent session) {
        // Saved first: the dispatcher reads the stored session while it handles the join.
        ConfigStore.getInstance().saveSession(session);
        // Set only after the session is saved; from here send emits directly.
        sessionLive = true;
        startHeartbeat();
        dispatchEvent(session);
        ArrayList<SocketAction> waiting;
        // The queue is swapped out under the lock and then replayed through send, which emits now
        // or queues again if the socket dropped in the meantime.
        synchronized (this) {
            waiting = new ArrayList<>(queue);
            queue.clear();
        }
        for (SocketAction action : waiting) {
            send(action);
        }
        // The chat screen shows itself once the session is ready.
        ActionDispatcher.getInstance().notifyReset();
    }

    private static Throwable toError(String error) {
        // Only the invalid-email code becomes an InvalidFormatError; every other code, including
        // unknown ones, becomes a NetworkException.
        return InvalidFormatError.INVALID_EMAIL_FORMAT.equals(error) ? new InvalidFormatError(error) : new NetworkException(error);
    }

    private void dispatchEvent(SocketEvent event) {
        for (SocketListener l : listeners) {
            l.onEvent(event);
        }
    }

    private void dispatchError(Throwable throwable) {
        for (SocketListener l : listeners) {
            l.onError(throwable);
        }
    }

    private synchronized void startHeartbeat() {
        // Any earlier timer is cancelled, so repeated joins leave a single heartbeat.
        stopHeartbeat();
        // Runs on a daemon thread, so the timer never keeps the process alive.
        heartbeat = new Timer("crisp-heartbeat", true);
        heartbeat.schedule(new TimerTask() {
            @Override
            public void run() {
                // The first beat comes after 60 s and then every 60 s; send queues it if the
                // session is not live.
                send(new SessionHeartbeat());
            }
        }, HEARTBEAT_MS, HEARTBEAT_MS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.cancel();
            heartbeat = null;
        }
    }

    @Override
    public void onConnected() {
        // The result is ignored: with no listeners, the network coming back changes nothing.
        reconnect();
    }

    @Override
    public void onDisconnected() {
        // The socket notices the loss itself and reports it through EVENT_DISCONNECT.
    }
}
