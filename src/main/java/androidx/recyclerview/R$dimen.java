/*
 * Stateless static helpers for Android UI code. They read HTML text from a string resource,
 * choosing the parser form by API level, and read a dimension in pixels. They find the content
 * root of an Activity, scale a text size by a unit code, and build a US-locale DateFormat from
 * DateFormat style codes. No method calls another, so they can be used in any order.
 */
package androidx.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.ViewGroup;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;


public class R$dimen {
  /**
   * Get Html {@link Spanned} from string resources.
   *
   * @param context The context.
   * @param id      The string id.
   */
  public static final Spanned getHtml(Context context, int id) {
    // On API 24 (N) and above, the flags overload with compact mode is used; older devices fall
    // back to the single-argument form.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        ? Html.fromHtml(context.getString(id), Html.FROM_HTML_MODE_COMPACT)
        : Html.fromHtml(context.getString(id));
  }

  /**
   * Get view pixel size from dimen resources.
   *
   * @param context The context.
   * @param id      The dimen id.
   */
  public static final int getPixels(Context context, int id) {
    return context.getResources().getDimensionPixelSize(id);
  }

  /**
   * Get root view from context.
   *
   * @param context The context.
   */
  public static final ViewGroup getRoot(Context context) {
    // Only an Activity has a content root here; any other Context returns null, so callers must
    // check the result.
    if (context instanceof Activity) {
      return (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
    }

    return null;
  }

  // -Float.MAX_VALUE marks an unset size
  public static float resolveTextSize(int unit, float size, int width, int height) {
    // The unset marker is passed through as-is rather than being scaled into a meaningless number.
    if (size == -Float.MAX_VALUE) {
      return -Float.MAX_VALUE;
    }

    // Unit 0 scales by height, 1 scales by width and 2 is absolute. For example, size 0.05 with
    // height 800 gives 40. Any other unit yields the unset marker.
    switch (unit) {
      case 0:
        return size * height;
      case 1:
        return size * width;
      case 2:
        return size;
      default:
        return -Float.MAX_VALUE;
    }
  }


  /**
   * Joins a date pattern, a space and a time pattern. For example, MEDIUM and SHORT give "MMM d,
   * yyyy h:mm a". A style other than FULL, LONG, MEDIUM or SHORT throws IllegalArgumentException.
   */
  public static DateFormat getUSDateTimeFormat(int dateStyle, int timeStyle) {
    StringBuilder sb = new StringBuilder();
    String pattern;
    switch (dateStyle) {
      case DateFormat.FULL:
        pattern = "EEEE, MMMM d, yyyy";
        break;
      case DateFormat.LONG:
        pattern = "MMMM d, yyyy";
        break;
      case DateFormat.MEDIUM:
        pattern = "MMM d, yyyy";
        break;
      case DateFormat.SHORT:
        pattern = "M/d/yy";
        break;
      default:
        throw new IllegalArgumentException("Unknown DateFormat style: " + dateStyle);
    }
    sb.append(pattern).append(" ");

    switch (timeStyle) {
      // FULL and LONG share one time pattern, the only one that includes the time zone.
      case DateFormat.FULL:
      case DateFormat.LONG:
        pattern = "h:mm:ss a z";
        break;
      case DateFormat.MEDIUM:
        pattern = "h:mm:ss a";
        break;
      case DateFormat.SHORT:
        pattern = "h:mm a";
        break;
      default:
        throw new IllegalArgumentException("Unknown DateFormat style: " + timeStyle);
    }
    sb.append(pattern);
    // Locale.US fixes month names and AM/PM markers whatever the device locale is.
    return new SimpleDateFormat(sb.toString(), Locale.US);
  }
}
