/*
 * Gson model that carries one serialized country string.
 */
package im.crisp.client.model;

import com.google.gson.annotations.SerializedName;

public final class Country {

    /**
     * The country.
     */
    @SerializedName("country")
    private String country;

}
