// Stand-in for androidx.recyclerview's LinearLayoutManager: tells its RecyclerView to lay the items
// out in one line (vertical or horizontal), optionally from the end.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private int mOrientation;
    private boolean mReverseLayout;
    private boolean mStackFromEnd;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mReverseLayout = reverseLayout;
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        mStackFromEnd = stackFromEnd;
        requestLayout();
    }

    @Override
    int getOrientationInternal() {
        return mOrientation;
    }

    @Override
    boolean reverseInternal() {
        return mReverseLayout;
    }

    @Override
    boolean stackFromEndInternal() {
        return mStackFromEnd;
    }
}
