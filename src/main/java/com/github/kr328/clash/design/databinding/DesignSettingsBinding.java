/*
 * Abstract data binding for the settings hub layout, holding the activity bar, the scroll root and
 * the SettingsDesign variable self. SettingsDesign creates it through inflate with no parent, then
 * sets itself as self in its init block.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;

/**
 * Binding of the settings hub: three labels under the activity bar; self supplies the requests and the surface.
 */
public abstract class DesignSettingsBinding extends ViewDataBinding {

    @NonNull
    public final com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout;
    @NonNull
    public final com.github.kr328.clash.design.view.ObservableScrollView scrollRoot;
    @Nullable
    protected com.github.kr328.clash.design.SettingsDesign mSelf;

    public DesignSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout
        , com.github.kr328.clash.design.view.ObservableScrollView scrollRoot
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSelf(@Nullable com.github.kr328.clash.design.SettingsDesign Self);

    @NonNull
    public static DesignSettingsBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // inflateInternal finds the concrete class for design_settings through the data binding
        // mappers; the service module's own mapper answers null for every layout and only passes
        // the lookup on.
        return ViewDataBinding.<DesignSettingsBinding>inflateInternal(inflater, R.layout.design_settings, root, attachToRoot, null);
    }
}
