// Stand-in for material's BottomSheetBehavior: places a CoordinatorLayout child at the bottom,
// fully shown (expanded), showing peekHeight (collapsed) or out of sight (hidden), and tells its
// callbacks about each state change.
package com.google.android.material.bottomsheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

/**
 * Unlike material's class, this one has no touch handling, so the sheet cannot be dragged whatever
 * isDraggable says.
 */
public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private final ArrayList<BottomSheetCallback> mCallbacks = new ArrayList<>();
    private int mState = STATE_COLLAPSED;
    /** -1: automatic, as tall as what a 16:9 picture across the parent's width leaves below it. */
    private int mPeekHeight = -1;
    private boolean mDraggable = true;
    private V mView;

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        Object behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public int getPeekHeight() {
        return mPeekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight;
        if (mView != null) mView.requestLayout();
    }

    public int getState() {
        return mState;
    }

    /**
     * Moves straight to the new state at the next layout and reports only that state, without
     * material's STATE_SETTLING step or any onSlide calls.
     */
    public void setState(int state) {
        if (state == mState) return;
        mState = state;
        if (mView != null) {
            mView.requestLayout();
            for (BottomSheetCallback callback : new ArrayList<>(mCallbacks)) callback.onStateChanged(mView, state);
        }
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        if (!mCallbacks.contains(callback)) mCallbacks.add(callback);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        mView = child;
        int parentHeight = parent.getHeight();
        int top;
        switch (mState) {
            case STATE_EXPANDED:
                top = Math.max(0, parentHeight - child.getHeight());
                break;
            case STATE_HIDDEN:
                top = parentHeight;
                break;
            default:
                int peek = mPeekHeight >= 0 ? mPeekHeight : Math.max((int) (64 * parent.getResources().getDisplayMetrics().density),
                        parentHeight - parent.getWidth() * 9 / 16);
                top = Math.max(0, parentHeight - Math.min(peek, child.getHeight()));
        }
        child.offsetTopAndBottom(top - child.getTop());
        return true;
    }
}
