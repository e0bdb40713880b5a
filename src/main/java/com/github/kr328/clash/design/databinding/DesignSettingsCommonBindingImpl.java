/*
 * Binds the design_settings_common layout directly to a Surface variable and pads its views by
 * that surface's insets. setSurface registers the surface as observed field 0, stores it and sets
 * dirty bit 0x1. onChangeSurface sets 0x1 for a whole-object change or 0x2 for an insets change,
 * and invalidateAll sets 0x4. executeBindings takes and clears the bits under the lock, and when
 * any is set it reapplies all five paddings.
 */
package com.github.kr328.clash.design.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;

public class DesignSettingsCommonBindingImpl extends DesignSettingsCommonBinding  {

    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Gives scroll_root slot 3; the constructor reads the root from slot 0, content from slot
        // 1 and the activity bar from slot 2.
        sViewsWithIds.put(R.id.scroll_root, 3);
    }
    /**
     * Bits: 0x1 surface set or changed, 0x2 insets changed, 0x4 full refresh. executeBindings
     * tests them together through the 0x7 mask, so any one of them triggers the same full padding
     * pass.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;

    public DesignSettingsCommonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    private DesignSettingsCommonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // One observed local field, the surface, which setSurface registers as field 0.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[1]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[3]
            );
        this.activityBarLayout.setTag(null);
        this.content.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // This runs last, so the rebind it requests sees every view field assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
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
        // Other ids return false.
        if (BR.surface == variableId) {
            // A non-null object that is not a Surface makes this cast throw ClassCastException.
            setSurface((com.github.kr328.clash.design.ui.Surface) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSurface(@Nullable com.github.kr328.clash.design.ui.Surface Surface) {
        // Registering before storing means later changes to this surface, field 0 or BR.insets, mark the
        // binding dirty.
        updateRegistration(0, Surface);
        this.mSurface = Surface;
        synchronized(this) {
            // The OR keeps bits already pending, so a queued full refresh (0x4) or insets change
            // (0x2) is not lost.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.surface);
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
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.insets) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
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
        com.github.kr328.clash.design.ui.Surface surface = mSurface;
        int surfaceInsetsTopInsetsTop = 0;
        com.github.kr328.clash.design.ui.Insets surfaceInsets = null;

        // If the surface or its insets are null, all four ints stay 0 and content's top padding is
        // toolbar_height alone.
        if ((dirtyFlags & 0x7L) != 0) {



                if (surface != null) {
                    // read surface.insets
                    surfaceInsets = surface.insets;
                }


                if (surfaceInsets != null) {
                    // read surface.insets.bottom
                    insetsBottom = surfaceInsets.bottom;
                    // read surface.insets.start
                    insetsStart = surfaceInsets.start;
                    // read surface.insets.end
                    insetsEnd = surfaceInsets.end;
                    // read surface.insets.top
                    surfaceInsetsTopInsetsTop = surfaceInsets.top;
                }


            // read surface.insets.top + @dimen/toolbar_height
            surfaceInsetsTopFloatToolbarHeightInt = ((float) surfaceInsetsTopInsetsTop) + (content.getResources().getDimension(R.dimen.toolbar_height));
        }
        // Example: insets start 0, end 0, top 24, bottom 48 and toolbar_height at 112 px give
        // activityBarLayout top 24, content top 136.0 and bottom 48, and the root start and end 0.
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, surfaceInsetsTopInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.content, surfaceInsetsTopFloatToolbarHeightInt);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.content, insetsBottom);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, insetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, insetsEnd);
        }
    }
}
