// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (the data-binding runtime is not served as a
// jar): the padding setters that bindings call, rounding a pixel value as a dimension pixel size does.
package androidx.databinding.adapters;

import android.view.View;

public class ViewBindingAdapter {
    public static void setPaddingStart(View view, float padding) {
        view.setPaddingRelative(pixels(padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), pixels(padding), view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), pixels(padding), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), pixels(padding));
    }

    // Rounds to the nearest pixel, keeping a non-zero value at least one pixel in its direction.
    private static int pixels(float value) {
        int result = (int) (0.5f + value);
        if (result != 0 || value == 0) return result;
        return value > 0 ? 1 : -1;
    }
}
