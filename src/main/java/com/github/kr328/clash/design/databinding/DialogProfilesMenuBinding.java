/*
 * Abstract data binding for one profile's menu dialog. It holds no views, only three variables the
 * layout reads: the profiles design as master, the profile the menu acts on, and the dialog itself
 * as self.
 */
package com.github.kr328.clash.design.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.baozi.o_sase.R;

/**
 * Binding of the menu of one profile: update, edit, duplicate and delete, sent to master and closing self.
 */
public abstract class DialogProfilesMenuBinding extends ViewDataBinding {

    /**
     * All three variables stay null until their setters run.
     */
    @Nullable
    protected com.github.kr328.clash.design.ProfilesDesign mMaster;
    @Nullable
    protected com.github.kr328.clash.service.model.Profile mProfile;
    @Nullable
    protected android.app.Dialog mSelf;

    public DialogProfilesMenuBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setMaster(@Nullable com.github.kr328.clash.design.ProfilesDesign Master);

    public abstract void setProfile(@Nullable com.github.kr328.clash.service.model.Profile Profile);

    public abstract void setSelf(@Nullable android.app.Dialog Self);

    @NonNull
    public static DialogProfilesMenuBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // Builds the concrete binding for dialog_profiles_menu; inflate sets none of the
        // variables.
        return ViewDataBinding.<DialogProfilesMenuBinding>inflateInternal(inflater, R.layout.dialog_profiles_menu, root, attachToRoot, null);
    }
}
