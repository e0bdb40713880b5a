/*
 * Declares the two image-service GET routes that AvatarLoader calls through Retrofit.
 */
package im.crisp.client.network.avatar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.QueryName;

public interface AvatarService {
    @GET("avatar/website/{WEBSITE_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getWebsiteAvatar(@Path("WEBSITE_ID") String websiteId,
                                        @Path("AVATAR_SIZE") int size,
                                        @QueryName long sessionTimestamp);

    /**
     * Same shape for operators, with the current time as the bare query.
     */
    @GET("avatar/operator/{USER_ID}/{AVATAR_SIZE}/")
    Call<ResponseBody> getOperatorAvatar(@Path("USER_ID") String userId,
                                         @Path("AVATAR_SIZE") int size,
                                         @QueryName long timestamp);
}
