/*
 * Keeps a company's name, web address, description, job and location in final fields; Gson maps
 * each to its annotated JSON key, and Java serialization also covers the nested Employment and
 * Geolocation.
 */
package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URL;

/**
 * The visitor's company, sent with session:set_company and kept in the stored session.
 */
public final class Company implements Serializable {
    @SerializedName("name")
    private final String name;

    @SerializedName("url")
    private final URL url;

    @SerializedName("description")
    private final String description;

    @SerializedName("employment")
    private final Employment employment;

    @SerializedName("geolocation")
    private final Geolocation geolocation;

    /**
     * Stores each argument unchecked, so any may be null; Gson leaves null fields out of its
     * output by default.
     */
    public Company(String name, URL url, String description, Employment employment, Geolocation geolocation) {
        this.name = name;
        this.url = url;
        this.description = description;
        this.employment = employment;
        this.geolocation = geolocation;
    }
}
