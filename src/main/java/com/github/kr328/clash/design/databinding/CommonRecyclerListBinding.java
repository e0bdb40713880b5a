/*
 * Abstract data binding for the recycler list layout: it exposes the list view and holds the
 * insets variable, which the generated subclass turns into the list's padding.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a full-page list whose padding follows the insets.
 */
public abstract class CommonRecyclerListBinding extends ViewDataBinding {

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerList;
    /**
     * Null until setInsets runs; the subclass then pads as if both insets were zero.
     */
    @Nullable
    protected com.github.kr328.clash.design.ui.Insets mInsets;

    public CommonRecyclerListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , androidx.recyclerview.widget.RecyclerView recyclerList
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerList = recyclerList;
    }

    public abstract void setInsets(@Nullable com.github.kr328.clash.design.ui.Insets Insets);
}
