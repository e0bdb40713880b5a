/*
 * Declares the abstract binding for the design_settings_common layout. It exposes the activity
 * bar, the content frame and the scroll root, and holds the Surface variable that the
 * implementation applies as padding.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;

public abstract class DesignSettingsCommonBinding extends ViewDataBinding {

    @NonNull
    public final com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout;
    @NonNull
    public final android.widget.FrameLayout content;
    @NonNull
    public final com.github.kr328.clash.design.view.ObservableScrollView scrollRoot;
    /**
     * The Surface variable: DesignSettingsCommonBindingImpl stores it in setSurface and reads it
     * in executeBindings, where null gives zero insets.
     */
    public com.github.kr328.clash.design.ui.Surface mSurface;

    public DesignSettingsCommonBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout
        , android.widget.FrameLayout content
        , com.github.kr328.clash.design.view.ObservableScrollView scrollRoot
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.content = content;
        this.scrollRoot = scrollRoot;
    }

    public abstract void setSurface(@Nullable com.github.kr328.clash.design.ui.Surface Surface);

    @NonNull
    public static DesignSettingsCommonBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Inflates design_settings_common through ViewDataBinding and returns the binding for it;
        // attachToRoot is passed on to decide whether the view is added to root.
        return ViewDataBinding.<DesignSettingsCommonBinding>inflateInternal(inflater, R.layout.design_settings_common, root, attachToRoot, null);
    }
}
