/*
 * Shows a title-less dialog holding the loading layout, which the user cannot close with the back
 * button or a touch outside it.
 */
package im.crisp.client.helpdesk.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * Non-cancelable loading dialog.
 */
public final class LoadingDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.crisp_fragment_dialog_loading, container, false);
        // With cancelling disabled, the dialog stays up until code calls dismiss on it.
        setCancelable(false);
        return view;
    }

    /**
     * Creates a new instance.
     *
     * @return A new instance of dialog helper class.
     */
    @NonNull
    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }
}
