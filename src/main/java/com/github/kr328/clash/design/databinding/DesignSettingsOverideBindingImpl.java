/*
 * Binds the override settings screen to an OverrideSettingsDesign held as self. It pads the bar,
 * the content frame and the root by the insets of self.surface, and a click on clearView offers a
 * ResetOverride request. The dirty bits follow the settings binding: 0x1 surface replaced, 0x2
 * self set, 0x4 insets changed, 0x8 full refresh. Padding is redone under the 0xf mask, and the
 * listener is attached only under 0x8. The surface is reached through self, so executeBindings,
 * not setSelf, registers it as field 0.
 */
package com.github.kr328.clash.design.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;

public class DesignSettingsOverideBindingImpl extends DesignSettingsOverideBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Gives scroll_root slot 5 of the bindings array.
        sViewsWithIds.put(R.id.scroll_root, 5);
    }
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    // listeners
    public final android.view.View.OnClickListener mCallback29;

    public DesignSettingsOverideBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // The 6 slots are: 0 root, 1 content, 2 activity bar, 3 a RelativeLayout, 4 clearView and
        // 5 scroll root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }
    private DesignSettingsOverideBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[2]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[1]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[5]
            );
        this.activityBarLayout.setTag(null);
        this.clearView.setTag(null);
        this.content.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        ((android.widget.RelativeLayout) bindings[3]).setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback29 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        // Runs after mCallback29 is assigned, so the first executeBindings attaches a non-null
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces pending bits with 0x8, which falls inside the 0xf mask, so a full
                // refresh also recomputes all padding.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Other ids are not set.
        if (BR.self == variableId) {
            // A non-null object that is not an OverrideSettingsDesign makes this cast throw
            // ClassCastException.
            setSelf((com.github.kr328.clash.design.OverrideSettingsDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.OverrideSettingsDesign Self) {
        // Stores self without registering its surface; the next executeBindings reads and
        // registers it.
        this.mSelf = Self;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSurface(com.github.kr328.clash.design.ui.Surface Surface, int fieldId) {
        // Field 0 sets 0x1 and BR.insets sets 0x4; both are rebound through the 0xf mask.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.insets) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float surfaceInsetsTopFloatToolbarHeightInt = 0.0f;
        int insetsBottom = 0;
        int insetsStart = 0;
        int insetsEnd = 0;
        int surfaceInsetsTopInsetsTop = 0;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;
        com.github.kr328.clash.design.ui.Surface surface = null;
        com.github.kr328.clash.design.OverrideSettingsDesign Self = mSelf;

        // When Self is null, updateRegistration(0, null) stops observing the previous surface, and
        // all insets stay 0.
        if ((dirtyFlags & 0xfL) != 0) {
                if (Self != null) {
                    // read self.surface
                    surface = Self.surface;
                }
                updateRegistration(0, surface);

                if (surface != null) {
                    // read surface.insets
                    surfaceInsets = surface.insets;
                }

                if (surfaceInsets != null) {
                    insetsEnd = surfaceInsets.end;
                    insetsBottom = surfaceInsets.bottom;
                    insetsStart = surfaceInsets.start;
                    surfaceInsetsTopInsetsTop = surfaceInsets.top;
                }

            // read surface.insets.top + @dimen/toolbar_height
            surfaceInsetsTopFloatToolbarHeightInt = ((float) surfaceInsetsTopInsetsTop) + (content.getResources().getDimension(R.dimen.toolbar_height));
        }
        // The bar gets the top inset; content gets the top inset plus toolbar_height, and the
        // bottom inset; the root gets start and end. For example, top 24 with toolbar_height at
        // 112 px gives content a top padding of 136.0.
        if ((dirtyFlags & 0xfL) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, surfaceInsetsTopInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.content, surfaceInsetsTopFloatToolbarHeightInt);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.content, insetsBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, insetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, insetsEnd);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // mCallback29, built with source id 1, is attached to clearView on a full refresh
            // only.
            this.clearView.setOnClickListener(mCallback29);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.github.kr328.clash.design.OverrideSettingsDesign Self = mSelf;
        // Self != null
        boolean SelfJavaLangObjectNull = false;


        SelfJavaLangObjectNull = (Self) != (null);
        // A click while self is null is ignored; sourceId is not consulted, so any click that
        // reaches here offers ResetOverride.
        if (SelfJavaLangObjectNull) {



            Self.requests.offer(com.github.kr328.clash.design.OverrideSettingsDesign.Request.ResetOverride);
        }
    }
}
