// Stand-in for androidx.recyclerview's GridLayoutManager: a LinearLayoutManager that puts
// spanCount items side by side in each row (or column).
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {
    private final int mSpanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this(context, spanCount, VERTICAL, false);
    }

    public GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        mSpanCount = Math.max(1, spanCount);
    }

    @Override
    int getSpanCountInternal() {
        return mSpanCount;
    }
}
