/*
 * Binds a four-entry profile actions dialog to a profile, a profiles screen and the dialog itself.
 * Each setter records a dirty bit and requests a rebind. executeBindings later snapshots and
 * clears those bits, attaches one click listener per label on a full invalidation, and recomputes
 * the visibility of the first and third labels whenever the profile changes. A click reaches
 * _internalCallbackOnClick with the id, 1 to 4, given to its listener. That method offers the
 * matching Update, Edit, Duplicate or Delete request for the current profile to the screen's
 * requests and dismisses the dialog.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;

public class DialogProfilesMenuBindingImpl extends DialogProfilesMenuBinding implements com.github.kr328.clash.design.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both stay null: the layout has no included layouts and no views looked up by id alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final com.github.kr328.clash.design.view.LargeActionLabel mboundView1;
    @NonNull
    public final com.github.kr328.clash.design.view.LargeActionLabel mboundView2;
    @NonNull
    public final com.github.kr328.clash.design.view.LargeActionLabel mboundView3;
    @NonNull
    public final com.github.kr328.clash.design.view.LargeActionLabel mboundView4;
    // callbacks
    @Nullable
    public final android.view.View.OnClickListener mCallback14;
    @Nullable
    public final android.view.View.OnClickListener mCallback15;
    @Nullable
    public final android.view.View.OnClickListener mCallback16;
    @Nullable
    public final android.view.View.OnClickListener mCallback17;

    // dirty flags: 0x1 master, 0x2 profile, 0x4 self, 0x8 all bindings
    public long mDirtyFlags = -1L;

    public DialogProfilesMenuBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: index 0 is the root LinearLayout, and 1 to 4 are the action labels cast in
        // the private constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogProfilesMenuBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero tells the base class that no observable fields are watched, which is why
        // onFieldChange can return false unconditionally.
        super(bindingComponent, root, 0
            );
        ((LinearLayout) bindings[0]).setTag(null);
        this.mboundView1 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.github.kr328.clash.design.view.LargeActionLabel) bindings[4];
        this.mboundView4.setTag(null);
        root.setTag(R.id.dataBinding, this);
        // listeners
        mCallback16 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 3);
        mCallback17 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 4);
        mCallback14 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 1);
        mCallback15 = new com.github.kr328.clash.design.generated.callback.OnClickListener(this, 2);
        // Runs after the listeners are created, because the first executeBindings attaches them
        // under the 0x8 bit.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, since 0x8 alone already forces every branch in
                // executeBindings; the profile mask 0xa includes it.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any bit counts as pending, including one for master or self that changes no view.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ids BR.master, BR.profile and BR.self must match the ids passed to notifyPropertyChanged
     * in the setters. An unknown id returns false, and a value of the wrong type throws
     * ClassCastException.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        switch (variableId) {
            case BR.master :
                setMaster((com.github.kr328.clash.design.ProfilesDesign) variable);
                break;
            case BR.profile :
                setProfile((com.github.kr328.clash.service.model.Profile) variable);
                break;
            case BR.self :
                setSelf((android.app.Dialog) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMaster(@Nullable com.github.kr328.clash.design.ProfilesDesign Master) {
        this.mMaster = Master;
        synchronized(this) {
            // No branch in executeBindings tests 0x1, because the click handler reads mMaster only
            // when the click happens.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.master);
        super.requestRebind();
    }
    @Override
    public void setProfile(@Nullable com.github.kr328.clash.service.model.Profile Profile) {
        this.mProfile = Profile;
        synchronized(this) {
            // 0x2 lies inside the 0xa mask, so a new profile recomputes both visibilities on the
            // next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.profile);
        super.requestRebind();
    }
    @Override
    public void setSelf(@Nullable android.app.Dialog Self) {
        this.mSelf = Self;
        synchronized(this) {
            // Like master, self is read only at click time, so 0x4 changes no view.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.self);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshotting and clearing under the lock means a setter that runs during this pass
            // sets fresh bits for a later rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean profileDotImported = false;
        com.github.kr328.clash.service.model.Profile profile = mProfile;
        boolean profileTypeNotFile = false;
        int profileDotImportedViewVISIBLEViewGONE = 0;
        com.github.kr328.clash.service.model.Profile.Type profileType = null;
        boolean profileIsUpdatable = false;
        int profileIsUpdatableViewVISIBLEViewGONE = 0;

        // 0xa is a profile change (0x2) or a full invalidation (0x8). A null profile leaves
        // imported false, so both labels below end up GONE.
        if ((dirtyFlags & 0xaL) != 0) {

                if (profile != null) {
                    // read profile.imported
                    profileDotImported = profile.imported;
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(profileDotImported) {
                        // 0x20 marks the imported branch, so profile.type is read only when the &&
                        // below actually needs it.
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }
                // read profile.imported ? View.VISIBLE : View.GONE
                profileDotImportedViewVISIBLEViewGONE = ((profileDotImported) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Skipped for non-imported profiles, leaving profileTypeNotFile false; the result is
        // unaffected because the conditional below short-circuits to false.
        if ((dirtyFlags & 0x20L) != 0) {
                if (profile != null) {
                    // read profile.type
                    profileType = profile.type;
                }
                // read profile.type != Profile.Type.File
                profileTypeNotFile = profileType != com.github.kr328.clash.service.model.Profile.Type.File;
        }
        if ((dirtyFlags & 0xaL) != 0) {
                // read profile.imported && profile.type != Profile.Type.File
                profileIsUpdatable = ((profileDotImported) ? (profileTypeNotFile) : (false));
            if((dirtyFlags & 0xaL) != 0) {
                if(profileIsUpdatable) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
                profileIsUpdatableViewVISIBLEViewGONE = ((profileIsUpdatable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Listeners are attached only on a full invalidation, as the four callback objects are
        // final and never replaced.
        if ((dirtyFlags & 0x8L) != 0) {
            this.mboundView1.setOnClickListener(mCallback14);
            this.mboundView2.setOnClickListener(mCallback15);
            this.mboundView3.setOnClickListener(mCallback16);
            this.mboundView4.setOnClickListener(mCallback17);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            // mboundView1 issues Update, so it shows only for updatable profiles; mboundView3
            // issues Duplicate and shows for any imported profile. mboundView2 and mboundView4 are
            // never hidden here.
            this.mboundView1.setVisibility(profileIsUpdatableViewVISIBLEViewGONE);
            this.mboundView3.setVisibility(profileDotImportedViewVISIBLEViewGONE);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // Master
        com.github.kr328.clash.design.Design masterIt = mMaster;
        // profile
        com.github.kr328.clash.service.model.Profile profile = mProfile;
        // self
        android.app.Dialog selfIt = mSelf;
        // masterIt != null
        boolean masterItJavaLangObjectNull = false;


        switch(sourceId) {
            case 1: {
                // With no master bound, the click does nothing and the dialog stays open.
                masterItJavaLangObjectNull = (masterIt) != (null);
                if (masterItJavaLangObjectNull) {
                    // The request is offered without suspending, and the dialog is dismissed
                    // whatever offer returns. The profile passed along may be null.
                    masterIt.requests.offer(new com.github.kr328.clash.design.ProfilesDesign.Request.Update(profile));
                    selfIt.dismiss();
                }
                break;
            }
            case 2: {
                masterItJavaLangObjectNull = (masterIt) != (null);
                if (masterItJavaLangObjectNull) {
                    // Same pattern as case 1, with an Edit request.
                    masterIt.requests.offer(new com.github.kr328.clash.design.ProfilesDesign.Request.Edit(profile));
                    selfIt.dismiss();
                }
                break;
            }
            case 3: {
                masterItJavaLangObjectNull = (masterIt) != (null);
                if (masterItJavaLangObjectNull) {
                    // Same pattern, with a Duplicate request for the bound profile.
                    masterIt.requests.offer(new com.github.kr328.clash.design.ProfilesDesign.Request.Duplicate(profile));
                    selfIt.dismiss();
                }
                break;
            }
            case 4: {
                masterItJavaLangObjectNull = (masterIt) != (null);
                if (masterItJavaLangObjectNull) {
                    // Delete follows the same pattern, and no confirmation is asked here before
                    // the request is offered.
                    masterIt.requests.offer(new com.github.kr328.clash.design.ProfilesDesign.Request.Delete(profile));
                    selfIt.dismiss();
                }
                break;
            }
        }
    }
}
