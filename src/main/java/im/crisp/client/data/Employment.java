/*
 * Holds a job title and role as final strings set once by the constructor; either may be null.
 */
package im.crisp.client.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The visitor's job at their company.
 */
public final class Employment implements Serializable {
    @SerializedName("title")
    private final String title;

    @SerializedName("role")
    private final String role;

    public Employment(String title, String role) {
        this.title = title;
        this.role = role;
    }
}
