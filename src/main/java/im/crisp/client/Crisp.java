package im.crisp.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import im.crisp.client.cache.Analytics;
import im.crisp.client.cache.ConfigStore;
import im.crisp.client.socket.ActionDispatcher;
import im.crisp.client.socket.SocketManager;
import im.crisp.client.ui.support.AudioPlayer;
import im.crisp.client.ui.support.Utils;
import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Entry point of Crisp Chatbox SDK.
 */
public final class Crisp {
    public static final String TAG = "Crisp";

    public static final boolean VERBOSE_LOGGING = false;
    public static final boolean STRICT_MODE = false;

    /**
     * The context of the application.
     */
    private static Context appContext;

    /**
     * The Website ID for the Crisp chat identification.
     */
    private static String websiteId;

    private static String pendingWebsiteId;
    private static String pendingTokenId;
    private static boolean pendingReset;

    private static String pendingAvatar;
    private static Company pendingCompany;
    private static String pendingEmail;
    private static String pendingNickname;
    private static String pendingPhone;
    private static final HashMap<String, Boolean> sessionBools = new HashMap<>();
    private static final HashMap<String, Integer> sessionInts = new HashMap<>();
    private static final HashMap<String, String> sessionStrings = new HashMap<>();
    private static final ArrayList<SessionEvent> pendingEvents = new ArrayList<>();
    private static String pendingSegment;

    /**
     * Retrieves the context of the application.
     *
     * @return the application context.
     */
    public static Context getContext() {
        return appContext;
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void runOnMainThread(Runnable runnable) {
        // The runnable is always posted, so it runs later even when this is called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static String getWebsiteId() {
        return websiteId;
    }

    public static void restorePendingState() {
        AudioPlayer.getInstance().release();

        // In case any configuration is pending
        if (pendingWebsiteId != null) {
            Crisp.configure(appContext, pendingWebsiteId);
            pendingWebsiteId = null;
        }
        if (pendingTokenId != null) {
            Crisp.setTokenID(pendingTokenId);
            pendingTokenId = null;
        }
        if (pendingReset) {
            Crisp.resetChatSession(appContext);
            pendingReset = false;
        }
        Crisp.setContext(null);
    }

    /**
     * Sets the Website ID for the Crisp chat identification.
     *
     * @param context   The application context.
     * @param websiteId The identifier of a registered Crisp Website.
     */
    public static void configure(Context context, String websiteId) {
        // The context is kept for the parts that read getContext() before the chat screen opens.
        if (context != null) {
            Crisp.setContext(context.getApplicationContext());
        }
        // Website, token and reset changes are held back while a session is live. User data and
        // session values do the opposite: they are queued while no session is live.
        if (SocketManager.isSessionLive()) {
            // Applied later, once the chat has been closed
            pendingWebsiteId = websiteId;
            return;
        }

        // A reset happens only on the first configure or when the ID changes. Configuring the same
        // ID twice keeps the session.
        boolean shouldReset = Crisp.websiteId == null || !Crisp.websiteId.equals(websiteId);
        Crisp.websiteId = websiteId;

        SocketManager.configure(shouldReset);

        if (pendingTokenId != null) {
            // Apply a token ID that was set before the website ID
            Crisp.setTokenID(pendingTokenId);
            pendingTokenId = null;
        }

        if (shouldReset) {
            Crisp.resetChatSession(context);
            // The reset has just been done, so an earlier deferred reset must not run again later.
            pendingReset = false;
        }
    }

    /**
     * Each stored value is replayed through its public setter. A value stays stored if the
     * setter's send returns false, so a later call retries it.
     */
    public static void applyPendingUserData() {
        if (pendingAvatar != null) {
            Crisp.setUserAvatar(pendingAvatar);
        }
        if (pendingCompany != null) {
            Crisp.setUserCompany(pendingCompany);
        }
        if (pendingEmail != null) {
            Crisp.setUserEmail(pendingEmail);
        }
        if (pendingNickname != null) {
            Crisp.setUserNickname(pendingNickname);
        }
        if (pendingPhone != null) {
            Crisp.setUserPhone(pendingPhone);
        }
        if (!sessionBools.isEmpty() || !sessionInts.isEmpty() || !sessionStrings.isEmpty()) {
            Crisp.flushSessionAttributes();
        }
        if (!pendingEvents.isEmpty()) {
            Crisp.flushSessionEvents();
        }
        if (pendingSegment != null) {
            Crisp.setSessionSegment(pendingSegment);
        }
    }

    private static void flushSessionEvents() {
        ActionDispatcher.getInstance().sendSessionEvents(pendingEvents);
        // The events are cleared whatever the send returns, unlike session attributes.
        pendingEvents.clear();
    }

    private static void flushSessionAttributes() {
        // The maps are cleared only when the send returns true. Otherwise every attribute stays
        // queued for the next applyPendingUserData.
        if (ActionDispatcher.getInstance().updateSessionData(sessionBools, sessionInts, sessionStrings)) {
            sessionBools.clear();
            sessionInts.clear();
            sessionStrings.clear();
        }
    }

    public static void pushSessionEvent(SessionEvent event) {
        if (!SocketManager.isSessionLive()) {
            pendingEvents.add(event);
            return;
        }
        ArrayList<SessionEvent> sessionEvents = new ArrayList<>(Collections.singleton(event));
        ActionDispatcher.getInstance().sendSessionEvents(sessionEvents);
    }

    public static void resetChatSession(Context context) {
        // The reset is deferred to restorePendingState, and the queued data below is kept until
        // then.
        if (SocketManager.isSessionLive()) {
            pendingReset = true;
            return;
        }

        ConfigStore.getInstance(context).clearSession();
        Analytics.getInstance(context).clear();

        // Clean up pending user data
        pendingAvatar = null;
        pendingCompany = null;
        pendingEmail = null;
        pendingNickname = null;
        pendingPhone = null;

        // Clean up pending Session Attributes
        sessionBools.clear();
        sessionInts.clear();
        sessionStrings.clear();

        // Clean up pending Events
        pendingEvents.clear();

        // Clean up pending Session Segment
        pendingSegment = null;
    }

    public static void setSessionBool(String name, boolean value) {
        if (!SocketManager.isSessionLive()) {
            // A later value for the same name replaces the queued one, so only the last value per
            // name is sent.
            sessionBools.put(name, value);
            return;
        }
        ActionDispatcher.getInstance().setSessionBoolean(name, value);
    }

    public static void setSessionInt(String name, int value) {
        if (!SocketManager.isSessionLive()) {
            sessionInts.put(name, value);
            return;
        }
        ActionDispatcher.getInstance().setSessionInteger(name, value);
    }

    public static void setSessionSegment(String segment) {
        if (!SocketManager.isSessionLive()) {
            pendingSegment = segment;
        } else {
            ArrayList<String> segments = new ArrayList<>(Collections.singletonList(segment));
            if (ActionDispatcher.getInstance().setSessionSegments(segments)) {
                pendingSegment = null;
            }
        }
    }

    public static void setSessionString(String name, String value) {
        if (!SocketManager.isSessionLive()) {
            sessionStrings.put(name, value);
            return;
        }
        ActionDispatcher.getInstance().setSessionString(name, value);
    }

    public static void setTokenID(String tokenId) {
        // The token is held back while a session is live or before configure. configure or
        // restorePendingState applies it later.
        if (!SocketManager.isSessionLive() && websiteId != null) {
            SocketManager.getInstance().setTokenId(tokenId);
        } else {
            pendingTokenId = tokenId;
        }
    }

    public static boolean setUserAvatar(String avatar) {
        // If Utils.toUrl gives no URL, the method returns false and any stored avatar stays as it was.
        URL avatarUrl = Utils.toUrl(avatar);
        if (avatarUrl == null) {
            return false;
        }
        if (!SocketManager.isSessionLive()) {
            pendingAvatar = avatar;
        } else if (ActionDispatcher.getInstance().updateAvatar(avatarUrl)) {
            pendingAvatar = null;
        }
        return true;
    }

    public static void setUserCompany(Company company) {
        if (!SocketManager.isSessionLive()) {
            pendingCompany = company;
        } else if (ActionDispatcher.getInstance().updateCompany(company)) {
            pendingCompany = null;
        }
    }

    public static boolean setUserEmail(String email) {
        // If Utils.isValidEmail rejects the email, the method returns false and leaves any stored email
        // unchanged.
        if (!Utils.isValidEmail(email)) {
            return false;
        }
        if (!SocketManager.isSessionLive()) {
            pendingEmail = email;
        } else if (ActionDispatcher.getInstance().setSessionEmail(email)) {
            pendingEmail = null;
        }
        return true;
    }

    public static void setUserNickname(String nickname) {
        if (!SocketManager.isSessionLive()) {
            pendingNickname = nickname;
        } else if (ActionDispatcher.getInstance().setSessionNickname(nickname)) {
            pendingNickname = null;
        }
    }

    public static boolean setUserPhone(String phone) {
        // If Utils.isValidPhone rejects the phone number, the method returns false and leaves any stored phone
        // unchanged.
        if (!Utils.isValidPhone(phone)) {
            return false;
        }
        if (!SocketManager.isSessionLive()) {
            pendingPhone = phone;
        } else if (ActionDispatcher.getInstance().setSessionPhone(phone)) {
            pendingPhone = null;
        }
        return true;
    }
}
