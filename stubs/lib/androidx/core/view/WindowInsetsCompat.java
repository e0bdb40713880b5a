// Stand-in for androidx.core's WindowInsetsCompat (not served as a jar): wraps the platform WindowInsets.
package androidx.core.view;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

public class WindowInsetsCompat {
    private final WindowInsets mInsets;

    private WindowInsetsCompat(WindowInsets insets) {
        mInsets = insets;
    }

    public static WindowInsetsCompat toWindowInsetsCompat(WindowInsets insets, View view) {
        return new WindowInsetsCompat(insets);
    }

    /** The insets of the given types, a mask of WindowInsets.Type values (7: the system bars). */
    public Insets getInsets(int typeMask) {
        android.graphics.Insets insets = mInsets.getInsets(typeMask);
        return Insets.of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public WindowInsets toWindowInsets() {
        return mInsets;
    }
}
