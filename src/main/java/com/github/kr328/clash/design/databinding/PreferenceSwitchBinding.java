/*
 * Abstract data binding for a preference row with a switch, holding the icon, title, summary and
 * Material switch views; it declares no variables and no inflate method.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a preference row with a switch.
 */
public abstract class PreferenceSwitchBinding extends ViewDataBinding {

    /**
     * iconView is typed as a plain View here as well.
     */
    @NonNull
    public final android.view.View iconView;
    @NonNull
    public final android.widget.TextView summaryView;
    /**
     * The switch keeps its own checked state; reading or setting that state goes through
     * switchView.
     */
    @NonNull
    public final com.google.android.material.switchmaterial.SwitchMaterial switchView;
    @NonNull
    public final android.widget.TextView titleView;

    public PreferenceSwitchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View iconView
        , android.widget.TextView summaryView
        , com.google.android.material.switchmaterial.SwitchMaterial switchView
        , android.widget.TextView titleView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.iconView = iconView;
        this.summaryView = summaryView;
        this.switchView = switchView;
        this.titleView = titleView;
    }
}
