/*
 * Turns the window's system-bar insets into direction-aware start, top, end and bottom Insets and
 * passes them to the callback each time insets are applied to the view. When constrainWidth is set
 * and the window is landscape and wider than the surface_landscape_min_width dimension, it widens
 * start and end so the content keeps a limited width between them. The insets are returned
 * unchanged, so this listener only observes them.
 */
package com.github.kr328.clash.design.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.ui.Insets;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InsetsListener implements View.OnApplyWindowInsetsListener {

    public final Function1<? super Insets, Unit> callback;
    public final boolean constrainWidth;

    public InsetsListener(Function1<? super Insets, Unit> callback, boolean constrainWidth) {
        this.callback = callback;
        this.constrainWidth = constrainWidth;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        WindowInsetsCompat compat = WindowInsetsCompat.toWindowInsetsCompat(windowInsets, null);
        androidx.core.graphics.Insets systemBars = compat.getInsets(WindowInsetsCompat.Type.systemBars());
        // Right-to-left swaps left and right, so that Insets holds start and end.
        Insets insets = view.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ?
                new Insets(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom) :
                new Insets(systemBars.right, systemBars.top, systemBars.left, systemBars.bottom);
        if (constrainWidth) {
            // in wide landscape, widen start/end insets so the content keeps a limited width
            Context context = view.getContext();
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int footprint = androidx.recyclerview.R$dimen.getPixels(context, R.dimen.surface_landscape_min_width);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            if (width > height && width > footprint) {
                // The content keeps the larger of footprint and height, capped at width. For
                // example, width 2400, height 1080 and footprint 1200 give space 1200 and gap
                // max(1200, start+end)/2 = 600. With start 0 and end 100, both become 600, which
                // leaves 1200px between them.
                int space = Math.min(width, Math.max(footprint, height));
                int gap = Math.max(width - space, insets.getStart() + insets.getEnd()) / 2;
                int start = Math.max(gap, insets.getStart());
                int end = Math.max(gap, insets.getEnd());
                insets = new Insets(start, insets.getTop(), end, insets.getBottom());
            }
        }
        callback.invoke(insets);
        return compat.toWindowInsets();
    }
}
