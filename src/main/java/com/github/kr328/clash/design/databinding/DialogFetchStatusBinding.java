/*
 * Abstract data binding for the fetch status dialog: a linear progress indicator and a text view,
 * with no variables and no inflate method.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the dialog shown while a profile is fetched.
 */
public abstract class DialogFetchStatusBinding extends ViewDataBinding {

    /**
     * In determinate mode the indicator shows progress as a fraction of its max; in indeterminate
     * mode it animates and ignores progress.
     */
    @NonNull
    public final com.google.android.material.progressindicator.LinearProgressIndicator progressIndicator;
    @NonNull
    public final android.widget.TextView text;

    public DialogFetchStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.progressindicator.LinearProgressIndicator progressIndicator
        , android.widget.TextView text
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressIndicator = progressIndicator;
        this.text = text;
    }
}
