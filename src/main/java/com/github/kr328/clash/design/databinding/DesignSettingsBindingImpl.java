/*
 * Binds the settings screen to a SettingsDesign held as the self variable. It pads views by the
 * insets of self.surface and turns clicks on three labels into requests. setSelf sets dirty bit
 * 0x2, a replaced surface sets 0x1, a change to its insets sets 0x4, and invalidateAll sets 0x8.
 * executeBindings takes and clears these bits under the lock and reapplies every padding when any
 * of the four is set. It attaches the click listeners only when 0x8 is set, and each click comes
 * back through _internalCallbackOnClick with the source id its listener was built with.
 */
package com.github.kr328.clash.design.databinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;

public class DesignSettingsBindingImpl extends DesignSettingsBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    /**
     * Gives the scroll_root view slot 6 of the bindings array, so mapBindings places that view by
     * its id.
     */
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.scroll_root, 6);
    }
    /**
     * Pending-work bits: 0x1 surface replaced, 0x2 self replaced, 0x4 surface insets changed, 0x8
     * full refresh. The field starts as all ones, but the constructor's invalidateAll overwrites
     * it with 0x8; every read and write happens under synchronized(this).
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout mboundView1;
    @NonNull
    public final com.github.kr328.clash.design.view.ActionLabel mboundView2;
    @NonNull
    public final com.github.kr328.clash.design.view.ActionLabel mboundView3;
    @NonNull
    public final com.github.kr328.clash.design.view.ActionLabel mboundView4;
    // listeners
    public final android.view.View.OnClickListener mCallback27;
    public final android.view.View.OnClickListener mCallback28;
    public final android.view.View.OnClickListener mCallback26;

    public DesignSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings fills an array of 7 views from root, and the private constructor casts fixed
        // slots from it: 0 to 4 are the bound views, 5 the activity bar and 6 the scroll root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }
    private DesignSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, android.view.View root, Object[] bindings) {
        // The 1 is the count of observed local fields; the only one is the surface, registered as
        // field 0 in executeBindings.
        super(bindingComponent, root, 1
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[5]
            , (com.github.kr328.clash.design.view.ObservableScrollView) bindings[6]
            );
        this.activityBarLayout.setTag(null);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.github.kr328.clash.design.view.ActionLabel) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.github.kr328.clash.design.view.ActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.github.kr328.clash.design.view.ActionLabel) bindings[4];
        this.mboundView4.setTag(null);
        // Each bound view's tag is reset to null once mapBindings has found it, and the root is
        // tagged with this binding under R.id.dataBinding so the binding can be looked up from the
        // view.
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback27 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        mCallback28 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 3);
        mCallback26 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        // invalidateAll runs after all three listeners are assigned, so the rebind it requests
        // attaches non-null callbacks.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, replacing any pending bits with 0x8; because 0x8
                // lies inside the 0xf mask, a full refresh both recomputes the padding and
                // reattaches the listeners.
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
        // Any other id is reported as not set.
        if (BR.self == variableId) {
            // A non-null object that is not a SettingsDesign makes this cast throw
            // ClassCastException; null passes through and clears self.
            setSelf((com.github.kr328.clash.design.SettingsDesign) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSelf(@Nullable com.github.kr328.clash.design.SettingsDesign Self) {
        // The new self's surface is not registered here; the next executeBindings reads
        // self.surface and registers it as field 0.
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
        // Field 0 means the whole surface object changed and sets bit 0x1; BR.insets sets bit 0x4;
        // both trigger a rebind through the 0xf mask.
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
        com.github.kr328.clash.design.SettingsDesign Self = mSelf;

        // When Self is null, surface stays null and updateRegistration(0, null) stops observing
        // any surface registered earlier; all insets then stay 0 and only toolbar_height remains
        // in the top padding.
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
            surfaceInsetsTopFloatToolbarHeightInt = ((float) surfaceInsetsTopInsetsTop) + (mboundView1.getResources().getDimension(R.dimen.toolbar_height));
        }
        // Example: insets top 24 px with toolbar_height resolving to 112 px gives
        // activityBarLayout a top padding of 24 and mboundView1 a top padding of 136.0. Start and
        // end go on the root, and bottom goes on mboundView1.
        if ((dirtyFlags & 0xfL) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, surfaceInsetsTopInsetsTop);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, insetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, insetsEnd);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.mboundView1, surfaceInsetsTopFloatToolbarHeightInt);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.mboundView1, insetsBottom);
        }
        // Only invalidateAll sets 0x8, so listeners are attached on a full refresh: mCallback26
        // (id 1, StartApp) on mboundView2, mCallback27 (id 2, StartNetwork) on mboundView3, and
        // mCallback28 (id 3, StartOverride) on mboundView4.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView2.setOnClickListener(mCallback26);
            this.mboundView3.setOnClickListener(mCallback27);
            this.mboundView4.setOnClickListener(mCallback28);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Self != null
        boolean SelfJavaLangObjectNull = false;
        com.github.kr328.clash.design.SettingsDesign Self = mSelf;


        SelfJavaLangObjectNull = (Self) != (null);
        // A click while self is null offers nothing, and a source id outside 1 to 3 matches no
        // case.
        if (SelfJavaLangObjectNull) {
            switch (sourceId) {
                case 1:
                    // offer does not suspend; the click runs on the UI thread, so it can't wait
                    // for room in the channel.
                    Self.requests.offer(com.github.kr328.clash.design.SettingsDesign.Request.StartApp);
                    break;
                case 2:
                    Self.requests.offer(com.github.kr328.clash.design.SettingsDesign.Request.StartNetwork);
                    break;
                case 3:
                    Self.requests.offer(com.github.kr328.clash.design.SettingsDesign.Request.StartOverride);
                    break;
            }
        }
    }
}
