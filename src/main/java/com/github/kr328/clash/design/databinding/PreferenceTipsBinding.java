/*
 * Abstract data binding for a tips row on a preference page, exposing the one text view, tips,
 * that shows the message; it declares no variables.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a preference tips row.
 */
public abstract class PreferenceTipsBinding extends ViewDataBinding {

    @NonNull
    public final android.widget.TextView tips;

    public PreferenceTipsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView tips
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tips = tips;
    }
}
