/*
 * Binds a ProfilesDesign's surface insets to the padding of the profiles screen and sends two
 * button clicks into its request channel. setSelf stores the design, sets a dirty bit and asks for
 * a rebind. executeBindings later takes a snapshot of the bits, reads self.surface.insets, applies
 * padding and hands the insets to the included recycler list binding. The surface is observed as
 * local field 0, so a later insets change runs the binding again; the included list is field 1.
 * mDirtyFlags is shared by setters, change callbacks and executeBindings, and every access to it
 * is guarded by synchronized(this).
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.kr328.clash.design.BR;

public class DesignProfilesBindingImpl extends DesignProfilesBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    /**
     * Seven slots in the bindings array; the included list layout sits in slot 5 under the root in
     * slot 0.
     */
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views with ids but no binding expression, here only the update layout in slot 6.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"common_recycler_list"},
            new int[] {5},
            new int[] {com.baozi.o_sase.R.layout.common_recycler_list});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.baozi.o_sase.R.id.update_layout, 6);
    }
    // views
    @NonNull
    public final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView0;
    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback19;
    /**
     * Both click listeners forward to _internalCallbackOnClick, with source id 1 for mCallback19
     * and id 2 for mCallback20.
     */
    @Nullable
    public final android.view.View.OnClickListener mCallback20;

    public DesignProfilesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills the 7-slot array that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DesignProfilesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observable local fields: the surface (id 0) and the included list
        // (id 1).
        super(bindingComponent, root, 2
            , (com.github.kr328.clash.design.view.ActivityBarLayout) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (com.github.kr328.clash.design.databinding.CommonRecyclerListBinding) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.ImageView) bindings[3]
            );
        // Clearing the tags that mapBindings used to locate views means the tags no longer mark
        // views as bound.
        this.activityBarLayout.setTag(null);
        this.addView.setTag(null);
        // Registers the included list as local field 1 so its changes reach onFieldChange.
        setContainedBinding(this.mainList);
        this.mboundView0 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        ((android.widget.RelativeLayout) bindings[2]).setTag(null);
        this.updateView.setTag(null);
        setRootTag(root);
        // listeners
        mCallback19 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        mCallback20 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        // Overwrites the all-ones starting flags with 0x10, which still forces a full first pass
        // because 0x10 falls inside the 0x1d mask.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: 0x10 alone covers every binding in executeBindings, so other
                // pending bits are not needed.
                mDirtyFlags = 0x10L;
        }
        // The included list is invalidated too, so both bindings rebuild on the next frame.
        mainList.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included list also counts, because executeBindings runs it at the
        // end.
        if (mainList.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.self == variableId) {
            setSelf((com.github.kr328.clash.design.ProfilesDesign) variable);
        }
        else {
            // Unknown ids are reported as not handled so a caller can try another binding.
            variableSet = false;
        }
            return variableSet;
    }

        public void setSelf(@Nullable com.github.kr328.clash.design.ProfilesDesign Self) {
            // mSelf is stored before the flag is set, so a pass triggered by this flag reads the
            // new design.
            this.mSelf = Self;
            synchronized(this) {
                // 0x4 is part of the 0x1d mask, so a new design re-reads its surface and insets.
                mDirtyFlags |= 0x4L;
            }
            notifyPropertyChanged(BR.self);
            super.requestRebind();
        }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids match the registrations: 0 from updateRegistration on the surface, 1 from
        // setContainedBinding.
        switch (localFieldId) {
            case 0 :
                return onChangeSelfSurface((com.github.kr328.clash.design.ui.Surface) object, fieldId);
            case 1 :
                return onChangeMainList((com.github.kr328.clash.design.databinding.CommonRecyclerListBinding) object, fieldId);
        }
        // Returning false means no rebind is requested.
        return false;
    }
    private boolean onChangeSelfSurface(com.github.kr328.clash.design.ui.Surface SelfSurface, int fieldId) {
        // 0: whole object changed
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.insets) {
            synchronized(this) {
                    // BR.insets is the insets property; only that property of the surface triggers
                    // a rebind, other surface properties are ignored.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainList(com.github.kr328.clash.design.databinding.CommonRecyclerListBinding MainList, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // 0x2 is not in the 0x1d or 0x10 masks, so a list change only leads to
                    // executeBindingsOn for the list.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change made during this pass sets
        // new bits and schedules a further pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay in place when self, surface or insets is null, giving zero padding
        // and null insets.
        com.github.kr328.clash.design.ui.Insets SelfSurfaceInsets = null;
        com.github.kr328.clash.design.ProfilesDesign Self = mSelf;
        com.github.kr328.clash.design.ui.Surface SelfSurface = null;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop = 0;

        // 0x1d is 0x1 | 0x4 | 0x8 | 0x10: surface replaced, self replaced, insets changed or full
        // invalidation.
        if ((dirtyFlags & 0x1dL) != 0) {



                if (Self != null) {
                    // read self.surface
                    SelfSurface = Self.getSurface();
                }
                // Called even with null, so the observer moves to the current surface or is
                // dropped when there is none.
                updateRegistration(0, SelfSurface);


                if (SelfSurface != null) {
                    // read self.surface.insets
                    SelfSurfaceInsets = SelfSurface.getInsets();
                }


                if (SelfSurfaceInsets != null) {
                    // read self.surface.insets.end
                    androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd = androidx.databinding.ViewDataBinding.safeUnbox(SelfSurfaceInsets.getEnd());
                    // read self.surface.insets.start
                    androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart = androidx.databinding.ViewDataBinding.safeUnbox(SelfSurfaceInsets.getStart());
                    // read self.surface.insets.top
                    androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop = androidx.databinding.ViewDataBinding.safeUnbox(SelfSurfaceInsets.getTop());
                }
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            // Only the top inset goes to the activity bar, while the root takes the side insets
            // below.
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.activityBarLayout, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsTop);
            // The full insets object goes to the list binding, which decides how to use it.
            this.mainList.setInsets(SelfSurfaceInsets);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingStart(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsStart);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingEnd(this.mboundView0, androidxDatabindingViewDataBindingSafeUnboxSelfSurfaceInsetsEnd);
        }
        // Listeners are attached only on a full invalidation, normally once after construction,
        // because they never change.
        if ((dirtyFlags & 0x10L) != 0) {

            this.addView.setOnClickListener(mCallback20);
            this.updateView.setOnClickListener(mCallback19);
        }
        // Runs after the root padding is set, so the list binds in the same pass.
        executeBindingsOn(mainList);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // self
        com.github.kr328.clash.design.ProfilesDesign Self = mSelf;
        // self.requests
        kotlinx.coroutines.channels.Channel<com.github.kr328.clash.design.ProfilesDesign.Request> selfRequests = null;

        switch(sourceId) {
            // Source 1 is mCallback19 on the update view and asks to update all profiles.
            case 1: {
                // self
                Self = mSelf;

                // A click before self is set is ignored; offer does not suspend, so a full
                // channel drops the request instead of blocking the UI thread.
                if (Self != null) {


                    selfRequests = Self.getRequests();

                    selfRequests.offer(com.github.kr328.clash.design.ProfilesDesign.Request.UpdateAll.INSTANCE);
                }
                break;
            }
            // Source 2 is mCallback20 on the add view and asks to create a profile.
            case 2: {
                // self
                Self = mSelf;

                // As with source 1, a click is dropped when no design is set.
                if (Self != null) {


                    selfRequests = Self.getRequests();

                    selfRequests.offer(com.github.kr328.clash.design.ProfilesDesign.Request.Create.INSTANCE);
                }
                break;
            }
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): self.surface
        flag 1 (0x2L): MainList
        flag 2 (0x4L): self
        flag 3 (0x8L): self.surface.insets
        flag 4 (0x10L): null
    flag mapping end*/
}
