/*
 * Abstract data binding for a clickable preference row with an icon, a title and a summary; it
 * declares no variables and no inflate method.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a clickable preference row.
 */
public abstract class PreferenceClickableBinding extends ViewDataBinding {

    /**
     * iconView is a plain View, so only View methods, such as setting its background, are
     * available through this field.
     */
    @NonNull
    public final android.view.View iconView;
    @NonNull
    public final android.widget.TextView summaryView;
    @NonNull
    public final android.widget.TextView titleView;

    public PreferenceClickableBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View iconView
        , android.widget.TextView summaryView
        , android.widget.TextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.titleView = titleView;
    }
}
