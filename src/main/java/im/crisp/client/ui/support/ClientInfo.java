package im.crisp.client.ui.support;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.Base64;

import im.crisp.client.Crisp;
import im.crisp.client.model.Message;
import im.crisp.client.socket.request.StorageSyncUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * What the SDK tells the chat server about this client, and the ids and dates it makes for
 * messages.
 */
public final class ClientInfo {
    /**
     * Date of the welcome message: before any real message, so it is listed first.
     */
    public static final Date PLACEHOLDER_DATE_FIRST = new Date(0L);

    /**
     * Date of the typing indicator: after any real message, so it is listed last.
     */
    public static final Date PLACEHOLDER_DATE_SECOND = new Date(253402214400000L);

    public static final Date welcomeDate = PLACEHOLDER_DATE_FIRST;

    public static final Date TYPING_DATE = PLACEHOLDER_DATE_SECOND;

    private static long lastFingerprint;

    private ClientInfo() {
    }

    /**
     * The client's languages, first the preferred one.
     */
    public static List<String> getLocales() {
        LocaleList locales = Resources.getSystem().getConfiguration().getLocales();
        ArrayList<String> tags = new ArrayList<>(locales.size());
        for (int i = 0; i < locales.size(); i++) {
            tags.add(locales.get(i).toLanguageTag());
        }
        return tags;
    }

    /**
     * Offset of UTC from local time in minutes, as browsers report it (UTC+2 gives -120).
     */
    public static int getTimezone() {
        return -TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    public static String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") "
                + Crisp.TAG + "/" + Build.VERSION.SDK_INT;
    }

    /**
     * The client description sent with the settings prelude: URL-safe Base64 of a JSON object.
     */
    public static String getEncoded() {
        JSONObject info = new JSONObject();
        try {
            info.put("platform", "android");
            info.put("useragent", getUserAgent());
            info.put("locales", new JSONArray(getLocales()));
            info.put("timezone", getTimezone());
        } catch (JSONException ignored) {
        }
        return Base64.encodeToString(info.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * A message id from its creation date, unique in this process: a later call never gets the
     * same id, even within one millisecond.
     */
    public static synchronized long createFingerprint(Date date) {
        long fingerprint = Math.max(date.getTime(), lastFingerprint + 1);
        lastFingerprint = fingerprint;
        return fingerprint;
    }

    public static long generateFingerprint(Date date) {
        return createFingerprint(date);
    }

    /**
     * The id of one storage sync request.
     */
    public static String createRay(StorageSyncUpdate.StorageSyncType type) {
        return type.getValue() + "-" + UUID.randomUUID().toString().replace("-", "");
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp(int dp) {
        return dpToPx(dp);
    }

    /**
     * True when the user's language is written right to left.
     */
    public static boolean isRtl() {
        return Resources.getSystem().getConfiguration().getLayoutDirection() == android.view.View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The id of the drawable resource with this name, 0 if there is none.
     */
    public static int getDrawableId(String name) {
        Context context = Crisp.getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStringId(String name) {
        return Crisp.getContext() == null ? 0 : getStringResId(name);
    }

    /**
     * True for the visitor's own messages, which get no pending, delivered or read acks.
     */
    public static boolean isSentByClient(Message message) {
        return message.isFromVisitor();
    }

    /**
     * The id of the string resource with this name, 0 if there is none.
     */
    public static int getStringResId(String name) {
        Context context = Crisp.getContext();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
