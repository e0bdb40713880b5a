package im.crisp.client.ui.support;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the chat.
 */
public final class DateUtils {
    private DateUtils() {
    }

    /**
     * True when both dates fall on the same calendar day in the local time zone.
     */
    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * How long ago the date was, as "5 minutes ago".
     */
    public static CharSequence format(Context context, Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * A duration in milliseconds as words, as "5 minutes".
     */
    public static String format(Context context, long millis) {
        long minutes = Math.max(1, Math.round(millis / 60000.0));
        if (minutes < 60) {
            return minutes + (minutes == 1 ? " minute" : " minutes");
        }
        long hours = Math.round(minutes / 60.0);
        return hours + (hours == 1 ? " hour" : " hours");
    }

    /**
     * The header text of a day of messages: today, yesterday, or the date.
     */
    public static CharSequence formatDate(Date date) {
        Date now = new Date();
        if (isSameDay(date, now)) {
            return "Today";
        }
        if (isSameDay(date, new Date(now.getTime() - android.text.format.DateUtils.DAY_IN_MILLIS))) {
            return "Yesterday";
        }
        return DateFormat.format("d MMMM yyyy", date);
    }
}
