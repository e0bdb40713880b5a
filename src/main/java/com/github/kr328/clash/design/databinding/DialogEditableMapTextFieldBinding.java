/*
 * Abstract data binding for a dialog with two Material text inputs, one for a key and one for a
 * value. It declares no variables and no inflate method, so callers only read and write the two
 * fields.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the key and value input dialog.
 */
public abstract class DialogEditableMapTextFieldBinding extends ViewDataBinding {

    @NonNull
    public final com.google.android.material.textfield.TextInputEditText keyView;
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText valueView;

    public DialogEditableMapTextFieldBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.textfield.TextInputEditText keyView
        , com.google.android.material.textfield.TextInputEditText valueView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.keyView = keyView;
        this.valueView = valueView;
    }
}
