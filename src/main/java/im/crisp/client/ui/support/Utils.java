package im.crisp.client.ui.support;

import android.util.Patterns;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Checks of the values a user or the app gives the SDK.
 */
public final class Utils {
    private Utils() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && phone.replaceAll("[^0-9]", "").length() >= 6
                && Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * The URL, or null when the text is not one.
     */
    public static URL toUrl(String url) {
        try {
            return url == null ? null : new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * A duration in seconds as m:ss.
     */
    public static String formatDuration(long seconds) {
        return String.format(java.util.Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The URL without its query and fragment.
     */
    public static String getUrlBase(String url) {
        int end = url.length();
        for (char c : new char[]{'?', '#'}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return url.substring(0, end);
    }
}
