/*
 * Abstract data binding for a one-line text input dialog, with no variables and no inflate method.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the one-line text input dialog.
 */
public abstract class DialogTextFieldBinding extends ViewDataBinding {

    /**
     * textField sits inside textLayout: the layout draws the hint and any error for it, while the
     * text itself is read from textField.
     */
    @NonNull
    public final com.google.android.material.textfield.TextInputEditText textField;
    @NonNull
    public final com.google.android.material.textfield.TextInputLayout textLayout;

    public DialogTextFieldBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.textfield.TextInputEditText textField
        , com.google.android.material.textfield.TextInputLayout textLayout
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.textField = textField;
        this.textLayout = textLayout;
    }
}
