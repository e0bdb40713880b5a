/*
 * Abstract data binding for a preference category header: it exposes the single text view that
 * shows the category's title and declares no variables and no inflate method.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a preference category header.
 */
public abstract class PreferenceCategoryBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView textView;

    public PreferenceCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView textView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textView = textView;
    }
}
