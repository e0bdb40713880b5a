/*
 * Retrofit GET endpoints for a website's prelude (socket info) and its settings (a ChatEvent).
 */
package im.crisp.client.settings.rest;

import im.crisp.client.model.SocketInfo;
import im.crisp.client.socket.event.ChatEvent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryName;

public interface SettingsApi {

  @GET("{WEBSITE_ID}/prelude/")
  Call<SocketInfo> getPrelude(
      @Path("WEBSITE_ID") String websiteId, @QueryName String clientInfo);

  @GET("{WEBSITE_ID}/")
  Call<ChatEvent> getSettings(@Path("WEBSITE_ID") String websiteId, @QueryName long buster);
}
