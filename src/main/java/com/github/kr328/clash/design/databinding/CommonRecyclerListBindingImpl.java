/*
 * Concrete binding for the recycler list. setInsets stores the value, sets a dirty bit and
 * requests a rebind; executeBindings later reads and clears the bits and applies the padding.
 * mDirtyFlags is shared by those calls, so every access to it holds this binding's lock.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.baozi.o_sase.R;
import com.github.kr328.clash.design.BR;

/**
 * Binding of common_recycler_list: the list sits below the activity bar, so its top padding is the top inset plus
 * the toolbar height, and its bottom padding the bottom inset.
 */
public class CommonRecyclerListBindingImpl extends CommonRecyclerListBinding {

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces that with 0x2.
     */
    public long mDirtyFlags = -1L;

    public CommonRecyclerListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One view slot is mapped, and it holds the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private CommonRecyclerListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.recyclerview.widget.RecyclerView) bindings[0]
            );
        this.recyclerList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 marks everything dirty and 0x1 only the insets; plain assignment is enough
            // because 0x2 already covers both.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other id returns false, telling the caller this layout has no such variable.
        if (BR.insets == variableId) {
            setInsets((com.github.kr328.clash.design.ui.Insets) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setInsets(@Nullable com.github.kr328.clash.design.ui.Insets Insets) {
        this.mInsets = Insets;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.insets);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the count passed up is 0), so a field change never
        // triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the bits under the lock means a setInsets arriving during this pass sets
            // fresh bits and gets its own rebind.
            mDirtyFlags = 0;
        }
        com.github.kr328.clash.design.ui.Insets insets = mInsets;
        int insetsTop = 0;
        int insetsBottom = 0;
        if ((dirtyFlags & 0x3L) != 0) {
            // With null insets both values stay 0, so the list still clears the toolbar.
            if (insets != null) {
                insetsTop = insets.top;
                insetsBottom = insets.bottom;
            }
            // getDimension returns pixels: with a top inset of 63 and a toolbar height of 168 px,
            // the top padding is 231.
            float top = ((float) insetsTop) + recyclerList.getResources().getDimension(R.dimen.toolbar_height);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingTop(this.recyclerList, top);
            androidx.databinding.adapters.ViewBindingAdapter.setPaddingBottom(this.recyclerList, insetsBottom);
        }
    }
}
