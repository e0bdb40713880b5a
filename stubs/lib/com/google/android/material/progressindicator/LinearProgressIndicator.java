// Stand-in for material's LinearProgressIndicator: the platform horizontal ProgressBar, its
// indicator tinted with the given colour.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context) {
        this(context, null);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public void setIndicatorColor(int... colors) {
        if (colors.length > 0) setProgressTintList(ColorStateList.valueOf(colors[0]));
    }
}
