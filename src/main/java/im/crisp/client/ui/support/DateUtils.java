package im.crisp.client.ui.support;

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
}
