/*
 * Fetches website and operator avatar images through a lazily built Retrofit service, decodes them
 * into Bitmaps for an AvatarCallback, and also builds the matching image URLs by hand. The service
 * uses the client from ConnectivityMonitor.createHttpClient, so requests end in onFailure when no
 * suitable network is available. Website avatars need a stored session: its buster value becomes
 * the cache-busting query, and the id comes from ConnectivityMonitor.getWebsiteId. Operator
 * avatars use the current time instead, so each request and URL differs.
 */
package im.crisp.client.network.avatar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import im.crisp.client.cache.ConfigStore;
import im.crisp.client.network.ConnectivityMonitor;
import im.crisp.client.socket.event.ConnectionEvent;
import im.crisp.client.error.NetworkException;
import im.crisp.client.error.SettingsException;
import im.crisp.client.error.SocketDisabledException;
import im.crisp.client.ui.support.ClientInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Loads website and operator avatars from the image service.
 */
public final class AvatarLoader {
    /**
     * Debug tag for logging.
     */
    private static final String TAG = "CrispImageREST";

    /**
     * Base URL of the image service.
     */
    private final static String IMAGE_BASE_URL = "https://image.crisp.chat/";

    /**
     * Lazily created client for the image service.
     */
    private static AvatarService service;

    /**
     * Requested avatar size, derived from 42.
     */
    private static final int avatarSize = (int) ClientInfo.dpToPx(42);

    /**
     * Builds the service once and reuses it, so the base URL and HTTP client chosen on the first
     * call serve every later request.
     */
    private static AvatarService getService() {
        if (service == null) {
            final Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(IMAGE_BASE_URL);
            final OkHttpClient httpClient = ConnectivityMonitor.createHttpClient();
            Objects.requireNonNull(httpClient, "client == null");
            builder.client(httpClient);
            service = builder.build().create(AvatarService.class);
        }
        return service;
    }

    /**
     * Asynchronously loads an avatar image.
     * Does not guarantee image was loaded in response callbacks.
     */
    public static void loadWebsiteAvatar(final AvatarCallback callback) {
        // Without a session the error is reported synchronously and no request is made.
        final ConnectionEvent connectionEvent = ConfigStore.getInstance().loadSession();
        if (connectionEvent == null) {
            callback.onAvatarError(new SocketDisabledException(SocketDisabledException.NO_SESSION));
            return;
        }
        try {
            // The buster and website id are read before enqueueing; a SettingsException from
            // getWebsiteId is caught below and also reported synchronously on the caller's thread.
            final long timestamp = connectionEvent.getBuster();
            getService().
                    getWebsiteAvatar(ConnectivityMonitor.getWebsiteId(), avatarSize, timestamp).
                    enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            // Non-2xx responses report the raw HTTP code and skip decoding.
                            if (!response.isSuccessful()) {
                                callback.onAvatarError(new NetworkException(response.raw().code()));
                                return;
                            }
                            final ResponseBody body = response.body();
                            // A successful response with a null body reaches neither callback
                            // method.
                            if (body != null) {
                                final Bitmap avatarBitmap = BitmapFactory.decodeStream(
                                        body.byteStream());
                                // The body is closed after decodeStream has consumed it and before
                                // the callback runs.
                                body.close();
                                // decodeStream returns null for bytes it cannot decode, and that
                                // case is reported as DECODING_IMAGE.
                                if (avatarBitmap != null) {
                                    callback.onAvatarLoaded(avatarBitmap);
                                } else {
                                    callback.onAvatarError(new NetworkException(NetworkException.DECODING_IMAGE));
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call,
                                              Throwable t) {
                            // Covers transport errors, including the IOException thrown by the
                            // connectivity interceptor.
                            callback.onAvatarError(new NetworkException(t));
                        }
                    });
        } catch (SettingsException exception) {
            callback.onAvatarError(exception);
        }
    }

    /**
     * Asynchronously loads an avatar image.
     * Does not guarantee image was loaded in response callbacks.
     */
    public static void loadOperatorAvatar(final AvatarCallback callback, final String userId) {
        // The current time in milliseconds is the bare query, so each call asks for a distinct
        // URL.
        getService().getOperatorAvatar(userId, avatarSize, (new Date()).getTime()).
                enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call,
                                           Response<ResponseBody> response) {
                        // Handled as in loadWebsiteAvatar: non-2xx reports the code, a null body
                        // reports nothing, and an image that cannot be decoded reports
                        // DECODING_IMAGE.
                        if (!response.isSuccessful()) {
                            callback.onAvatarError(new NetworkException(response.raw().code()));
                            return;
                        }
                        final ResponseBody body = response.body();
                        if (body != null) {
                            final Bitmap avatarBitmap = BitmapFactory.decodeStream(
                                    body.byteStream());
                            body.close();
                            if (avatarBitmap != null) {
                                callback.onAvatarLoaded(avatarBitmap);
                            } else {
                                callback.onAvatarError(new NetworkException(NetworkException.DECODING_IMAGE));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        callback.onAvatarError(new NetworkException(t));
                    }
                });
    }

    /**
     * @return non-resolved URL to the operator avatar image, null if not available.
     */
    public static URL buildOperatorAvatarUrl(final String userId) {
        // Mirrors the getOperatorAvatar route: for userId u1, a size of 84 and a time of 1000 it
        // yields IMAGE_BASE_URL followed by avatar/operator/u1/84/?1000.
        final String operatorAvatar =
                IMAGE_BASE_URL + "avatar/operator/" + userId + "/" + avatarSize +
                        "/?" + (new Date()).getTime();
        try {
            return new URL(operatorAvatar);
        } catch (MalformedURLException exception) {
            // A malformed URL is logged and returned as null rather than thrown.
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * @return non-resolved URL to the website avatar image, null if not available.
     */
    public static URL buildWebsiteAvatarUrl() {
        // Returns null without a session, matching the no-session case of loadWebsiteAvatar.
        final ConnectionEvent connectionEvent = ConfigStore.getInstance().loadSession();
        if (connectionEvent == null) {
            return null;
        }
        try {
            // Uses the same path and buster query as getWebsiteAvatar; an invalid website id also
            // gives null.
            final String websiteAvatar =
                    IMAGE_BASE_URL + "avatar/website/" + ConnectivityMonitor.getWebsiteId() +
                            "/" + avatarSize + "/?" + connectionEvent.getBuster();
            return new URL(websiteAvatar);
        } catch (MalformedURLException | SettingsException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public interface AvatarCallback {
        void onAvatarLoaded(Bitmap bitmap);

        void onAvatarError(Throwable cause);
    }
}
