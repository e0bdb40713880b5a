/*
 * Loads a website's chat settings over HTTP with Retrofit and reports the outcome through
 * SettingsCallback. The default path fetches the prelude first, checks that the socket is enabled,
 * then requests the settings with the buster the prelude returned. loadSettings skips the prelude
 * when the caller already has a buster. Both requests run asynchronously via enqueue, and each
 * load ends in a single onSettings or onFailure call.
 */
package im.crisp.client.settings.rest;

import android.util.Log;

import com.google.gson.Gson;

import im.crisp.client.error.EmptyResponseException;
import im.crisp.client.error.NetworkException;
import im.crisp.client.error.SettingsException;
import im.crisp.client.error.SocketDisabledException;
import im.crisp.client.model.SocketInfo;
import im.crisp.client.network.ConnectivityMonitor;
import im.crisp.client.serialization.GsonProvider;
import im.crisp.client.socket.event.ChatEvent;
import im.crisp.client.ui.support.ClientInfo;

import java.util.Objects;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class SettingsRest {
  private static final String TAG = "CrispSettingsREST";

  private static final String BASE_URL = "https://settings.crisp.chat/client/website/";
  /**
   * Created lazily by getApi and reused for every later request.
   */
  private static SettingsApi api;

  private static SettingsApi getApi() {
    // The Retrofit client uses the HTTP client from ConnectivityMonitor and the compact Gson from
    // GsonProvider, so responses are parsed with the custom adapters registered there.
    if (api == null) {
      // @formatter:off
      Retrofit retrofit =
          new Retrofit.Builder()
              .baseUrl(BASE_URL)
              .client(ConnectivityMonitor.createHttpClient())
              .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
              .build();
      // @formatter:on
      api = retrofit.create(SettingsApi.class);
    }
    return api;
  }

  // Loads the prelude of the configured website, then its settings
  public static void loadDefaultSettings(final SettingsCallback settingsCallback) {
    // A SettingsException thrown synchronously while getting the website id or starting the
    // request is passed to the callback instead of escaping to the caller.
    try {
      fetchPrelude(ConnectivityMonitor.getWebsiteId(), settingsCallback);
    } catch (SettingsException error) {
      settingsCallback.onFailure(error);
    }
  }

  public static void loadSettings(
      String websiteId, long settingsBuster, final SettingsCallback settingsCallback) {
    // Skips the prelude, so the socket-enabled check is not made on this path.
    fetchSettings(websiteId, settingsBuster, settingsCallback);
  }

  private static void fetchPrelude(final String websiteId, final SettingsCallback settingsCallback) {
    Log.d(TAG, "Loading prelude.");
    getApi()
        .getPrelude(websiteId, ClientInfo.getEncoded())
        .enqueue(
            new Callback<SocketInfo>() {
              @Override
              public void onResponse(
                  Call<SocketInfo> call, Response<SocketInfo> response) {
                // An HTTP error status is reported as a disabled socket rather than a network
                // failure.
                if (!response.isSuccessful()) {
                  settingsCallback.onFailure(new SocketDisabledException(SocketDisabledException.SOCKET_DISABLED));
                  return;
                }
                final SocketInfo socketInfo = response.body();
                // A missing body or a socket flag of false stops the load; settings are only
                // requested when the socket is enabled.
                if (socketInfo == null || !socketInfo.socket) {
                  settingsCallback.onFailure(new SocketDisabledException(SocketDisabledException.SOCKET_DISABLED));
                  return;
                }
                // The prelude's buster becomes the settings query, so buster 42 requests
                // "<id>/?42".
                fetchSettings(websiteId, socketInfo.buster, settingsCallback);
              }

              @Override
              public void onFailure(Call<SocketInfo> call, Throwable t) {
                // Transport failures such as no connection, timeouts or an unparseable body arrive
                // here and are wrapped in NetworkException.
                settingsCallback.onFailure(new NetworkException(t));
              }
            });
  }

  private static void fetchSettings(
      String websiteId, long settingsBuster, final SettingsCallback settingsCallback) {
    Log.d(TAG, "Loading settings.");
    getApi()
        .getSettings(websiteId, settingsBuster)
        .enqueue(
            new Callback<ChatEvent>() {
              @Override
              public void onResponse(
                  Call<ChatEvent> call, Response<ChatEvent> response) {
                // An error status and a successful response with no body are both reported as
                // EmptyResponseException.
                if (!response.isSuccessful()) {
                  settingsCallback.onFailure(new EmptyResponseException(EmptyResponseException.EMPTY_RESPONSE));
                  return;
                }
                final ChatEvent settingsResponse = response.body();
                if (settingsResponse != null) {
                  settingsCallback.onSettings(settingsResponse);
                } else {
                  settingsCallback.onFailure(new EmptyResponseException(EmptyResponseException.EMPTY_RESPONSE));
                }
              }

              @Override
              public void onFailure(Call<ChatEvent> call, Throwable t) {
                // As for the prelude, transport and conversion failures are wrapped in
                // NetworkException.
                settingsCallback.onFailure(new NetworkException(t));
              }
            });
  }

  public interface SettingsCallback {

    void onSettings(ChatEvent settingsEvent);

    void onFailure(Throwable e);
  }
}
