/*
 * Binds a preference category header to a single TextView that is also the root, and sets its
 * start padding from two dimension resources. The constructor calls invalidateAll, which marks bit
 * 0 dirty and requests a rebind. executeBindings later reads and clears the flag under the lock
 * and, if bit 0 was set, applies the padding.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.databinding.adapters.ViewBindingAdapter;

import com.baozi.o_sase.R;

public class PreferenceCategoryBindingImpl extends PreferenceCategoryBinding  {

    public PreferenceCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // No id table is passed, so slot 0 holds the root TextView and one slot is enough.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }
    private PreferenceCategoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[0]
            );
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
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

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Copying and then clearing under the lock means an invalidateAll that runs during the
            // work sets the flag again instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // padding start = header component size + 2 * header margin
            float textViewResourcesGetDimensionItemHeaderComponentSize = textView.getResources().getDimension(R.dimen.item_header_component_size);
            float textViewResourcesGetDimensionItemHeaderMargin = textView.getResources().getDimension(R.dimen.item_header_margin);

            // For example, a 48px component size and a 16px margin give a start padding of 48 + 2
            // × 16 = 80px.
            ViewBindingAdapter.setPaddingStart(this.textView, (textViewResourcesGetDimensionItemHeaderComponentSize + (float)2 * textViewResourcesGetDimensionItemHeaderMargin));
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
