/*
 * Tracks whether the device has a usable network, passes connected and disconnected events to
 * registered listeners, and also derives the website identifier from the SDK settings. Listeners
 * live in one static list. Adding the first one registers a system network callback, and removing
 * the last one unregisters it. That callback and the broadcast receiver both send events through
 * notifyConnected and notifyDisconnected to the synchronized dispatch methods. createHttpClient
 * builds OkHttp clients whose requests fail early when isNetworkAvailable finds no suitable
 * transport, and getWebsiteId keeps a one-entry cache keyed by the raw settings value.
 */
package im.crisp.client.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;

import im.crisp.client.Crisp;
import im.crisp.client.error.SettingsException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.internal.annotations.EverythingIsNonNull;

public final class ConnectivityMonitor {
    /**
     * Guarded by the class lock through the synchronized add, remove and dispatch methods; its
     * size moving between zero and one drives registering and unregistering the system callback.
     */
    private static final ArrayList<ConnectivityListener> listeners = new ArrayList<>();
    private static ConnectivityReceiver connectivityReceiver;
    /**
     * Created on the first registration and reused afterwards, so the same instance is passed to
     * registerNetworkCallback and later to unregisterNetworkCallback.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;
    private static final String WEBSITE_BASE_URL = "https://crisp.chat/";
    /**
     * Raw settings value that cachedWebsiteId was derived from; any other value makes getWebsiteId
     * parse again.
     */
    private static String cachedWebsiteIdSource;
    private static String cachedWebsiteId;

    /**
     * Callbacks run synchronously inside notifyConnected or notifyDisconnected while the class
     * lock is held.
     */
    public interface ConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Private, so only ConnectivityMonitor can create the receiver.
         */
        private ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            // An intent with no extras produces no event at all.
            if (extras != null) {
                // getBoolean defaults to false, so extras that lack this key are treated as
                // connected.
                if (!extras.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY)) {
                    ConnectivityMonitor.notifyConnected();
                } else {
                    ConnectivityMonitor.notifyDisconnected();
                }
            }
        }
    }

    /**
     * Each call builds a new client whose network interceptor checks isNetworkAvailable before a
     * request goes out; when that returns false, the call fails with the IOException instead of
     * reaching the network.
     */
    public static OkHttpClient createHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final Interceptor interceptor = new Interceptor() {
            @EverythingIsNonNull
            @Override
            public Response intercept(Chain chain) throws IOException {
                if (!isNetworkAvailable()) {
                    throw new IOException("No network connectivity");
                }
                return chain.proceed(chain.request());
            }
        };
        builder.addNetworkInterceptor(interceptor);
        return builder.build();
    }

    /**
     * Public entry point for the system callback and the receiver; it only forwards to the
     * synchronized dispatch.
     */
    public static void notifyConnected() {
        ConnectivityMonitor.dispatchConnected();
    }

    public static void notifyDisconnected() {
        ConnectivityMonitor.dispatchDisconnected();
    }

    /**
     * Returns false and changes nothing for a listener that is already present, compared with
     * equals. The add that takes the size from 0 to 1 registers the system callback, which reads
     * Crisp.getContext() at that moment.
     */
    synchronized public static boolean addListener(ConnectivityListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        listeners.add(listener);

        if (listeners.size() == 1) {
            registerNetworkCallback();
        }

        return true;
    }

    /**
     * Returns false for a listener that is not registered; removing the last one unregisters the
     * system callback, so a later add registers it again.
     */
    synchronized public static boolean removeListener(ConnectivityListener listener) {
        if (!listeners.contains(listener)) {
            return false;
        }
        listeners.remove(listener);

        if (listeners.isEmpty()) {
            unregisterNetworkCallback();
        }

        return true;
    }

    /**
     * Dispatch walks a copy of the list, so a listener may add or remove listeners from its
     * callback and every listener present at the start is still told.
     */
    synchronized private static void dispatchConnected() {
        for (ConnectivityListener listener : new ArrayList<>(listeners)) {
            listener.onConnected();
        }
    }

    /**
     * Uses the same copy-then-notify pattern as dispatchConnected.
     */
    synchronized private static void dispatchDisconnected() {
        for (ConnectivityListener listener : new ArrayList<>(listeners)) {
            listener.onDisconnected();
        }
    }

    /**
     * Appends the settings value to WEBSITE_BASE_URL, re-encodes the path and keeps the last path
     * segment. For example "abc" gives the path "/abc", which splits into "" and "abc", so "abc"
     * is returned; "a/b/" gives "b" because split drops trailing empty strings. The result is
     * reused until the settings value changes.
     */
    public static String getWebsiteId() throws SettingsException {
        final String websiteUrl = Crisp.getWebsiteId();

        if (cachedWebsiteId == null || !websiteUrl.equals(cachedWebsiteIdSource)) {
            try {
                final URL url = new URL(WEBSITE_BASE_URL + websiteUrl);
                // The multi-argument URI constructor quotes characters that are illegal in a path,
                // so a space comes back as %20 from getPath().
                final String[] pathSegments = new URI(
                        url.getProtocol(), url.getHost(), url.getPath(),
                        null).toURL().getPath().split("/");
                // An empty value leaves no segment at all.
                if (pathSegments.length == 0) {
                    throw new SettingsException(SettingsException.INVALID_WEBSITE_ID);
                }
                cachedWebsiteId = pathSegments[pathSegments.length - 1];

                // Cache update
                cachedWebsiteIdSource = websiteUrl;
            } catch (MalformedURLException | URISyntaxException exception) {
                // Parse failures become the same invalid-id error with the cause kept; the cache
                // fields are left untouched, so the next call parses again.
                throw new SettingsException(SettingsException.INVALID_WEBSITE_ID, exception);
            }
        }
        return cachedWebsiteId;
    }

    /**
     * On API 29 and above, only an active network with a cellular, Wi-Fi or Ethernet transport
     * counts, and any other transport alone gives false. Below 29 the deprecated NetworkInfo is
     * used, and a network that is still connecting already counts as available.
     */
    public static boolean isNetworkAvailable() {
        @SuppressWarnings("ConstantConditions") final ConnectivityManager
                connMgr = (ConnectivityManager) Crisp.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (Build.VERSION.SDK_INT >= 29) {
            final NetworkCapabilities networkCapabilities =
                    connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
            if (networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                isNetworkAvailable = true;
            }
        } else {
            @SuppressWarnings("deprecation") final NetworkInfo networkInfo =
                    connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                isNetworkAvailable = true;
            }
        }
        return isNetworkAvailable;
    }

    /**
     * Callbacks fire for each network that matches the request, so losing one network while
     * another remains still dispatches onDisconnected.
     */
    private static void registerNetworkCallback() {
        final Context context = Crisp.getContext();
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyConnected();
                }

                @Override
                public void onLost(Network network) {
                    notifyDisconnected();
                }
            };
        }
        final NetworkRequest request = new NetworkRequest.Builder().build();
        @SuppressWarnings("ConstantConditions") final ConnectivityManager
                connMgr = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.registerNetworkCallback(request, networkCallback);
    }

    /**
     * Unregisters the stored instance; this runs only when the last listener is removed, after an
     * earlier registration created it.
     */
    private static void unregisterNetworkCallback() {
        @SuppressWarnings("ConstantConditions") final ConnectivityManager
                connMgr = (ConnectivityManager) Crisp.getContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        connMgr.unregisterNetworkCallback(networkCallback);
    }
}
