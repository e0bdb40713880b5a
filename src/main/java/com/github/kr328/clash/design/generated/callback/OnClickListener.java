/*
 * Forwards each click to a shared Listener along with the fixed sourceId given at construction, so
 * one listener can serve many views and tell them apart.
 */
package com.github.kr328.clash.design.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    public final Listener mListener;
    public final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mSourceId = sourceId;
        mListener = listener;
    }
    @Override
    public void onClick(android.view.View view) {
            mListener._internalCallbackOnClick(mSourceId, view);
    }
    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View view);
    }
}
