/*
 * Abstract data binding for the profiles page layout. It exposes the activity bar, the add and
 * update buttons, the frame around the update button and the nested list binding, and holds the
 * ProfilesDesign that the layout reads as self. inflate returns the concrete subclass for
 * design_profiles.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;

/**
 * Binding of the profiles page: the profile list, and the update-all and add buttons.
 */
public abstract class DesignProfilesBinding extends ViewDataBinding {

    @NonNull
    public final com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout;
    @NonNull
    public final android.widget.ImageView addView;
    /**
     * The list is an included layout with its own binding, so its padding follows insets set on
     * mainList, not on this binding.
     */
    @NonNull
    public final com.github.kr328.clash.design.databinding.CommonRecyclerListBinding mainList;
    @NonNull
    public final android.widget.FrameLayout updateLayout;
    @NonNull
    public final android.widget.ImageView updateView;
    /**
     * Stays null until setSelf is called.
     */
    @Nullable
    protected com.github.kr328.clash.design.ProfilesDesign mSelf;

    public DesignProfilesBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.github.kr328.clash.design.view.ActivityBarLayout activityBarLayout
        , android.widget.ImageView addView
        , com.github.kr328.clash.design.databinding.CommonRecyclerListBinding mainList
        , android.widget.FrameLayout updateLayout
        , android.widget.ImageView updateView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityBarLayout = activityBarLayout;
        this.addView = addView;
        this.mainList = mainList;
        this.updateLayout = updateLayout;
        this.updateView = updateView;
    }

    public abstract void setSelf(@Nullable com.github.kr328.clash.design.ProfilesDesign Self);

    @NonNull
    public static DesignProfilesBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // With a null root and attachToRoot false, the layout params of the layout's root view are
        // dropped. With a parent, the params are generated from that parent, but the view is not
        // added to it.
        return ViewDataBinding.<DesignProfilesBinding>inflateInternal(inflater, R.layout.design_profiles, root, attachToRoot, null);
    }
}
