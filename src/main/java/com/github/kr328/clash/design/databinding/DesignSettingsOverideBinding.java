/*
 * Abstract data binding for the override settings layout: the activity bar, the clear button, the
 * content frame and the scroll root, plus the OverrideSettingsDesign variable self. inflate yields
 * the concrete subclass for design_settings_overide.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;

/**
 * Binding of the override settings page: its rows go in content, clearView resets the override.
 */
public abstract class DesignSettingsOverideBinding extends ViewDataBinding {

    @NonNull
    public final com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout;
    @NonNull
    public final android.widget.ImageView clearView;
    /**
     * A FrameLayout draws its children on top of one another, so several rows added here directly
     * would overlap; they need to come in one container.
     */
    @NonNull
    public final android.widget.FrameLayout content;
    @NonNull
    public final com.github.kr328.clash.design.view.ObservableScrollView scrollRoot;
    /**
     * Stays null until setSelf is called.
     */
    @Nullable
    protected com.github.kr328.clash.design.OverrideSettingsDesign mSelf;

    public DesignSettingsOverideBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout
        , android.widget.ImageView clearView
        , android.widget.FrameLayout content
        , com.github.kr328.clash.design.view.ObservableScrollView scrollRoot
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.clearView = clearView;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSelf(@Nullable com.github.kr328.clash.design.OverrideSettingsDesign Self);

    @NonNull
    public static DesignSettingsOverideBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The parent and attach flag follow the usual LayoutInflater rules, as for the other page
        // bindings.
        return ViewDataBinding.<DesignSettingsOverideBinding>inflateInternal(inflater, R.layout.design_settings_overide, root, attachToRoot, null);
    }
}
