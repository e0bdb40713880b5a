/*
 * Holds a city and country as final strings; the constructor stores them unchecked, so no format
 * is enforced and either may be null.
 */
package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where the visitor's company is.
 */
public final class Geolocation implements Serializable {
    @SerializedName("city")
    private final String city;

    @SerializedName("country")
    private final String country;

    public Geolocation(String city, String country) {
        this.city = city;
        this.country = country;
    }
}
