package im.crisp.client.helpdesk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import im.crisp.client.R;

/**
 * Error dialog whose buttons and cancel each report to the callback exactly once, then dismiss the
 * dialog.
 */
public final class c extends DialogFragment {

    public interface a {
        // Called when the positive button is clicked.
        void b();
        // Called when the negative button is clicked or the dialog is cancelled.
        void a();
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.crisp_title_dialog_error);
        builder.setMessage(R.string.crisp_message_dialog_error);
        builder.setPositiveButton(R.string.crisp_positive_dialog_error, (dialog, which) -> onPositiveClick(dialog, which));

        builder.setNegativeButton(R.string.crisp_negative_dialog_error, (dialog, which) -> onNegativeClick(dialog, which));
        return builder.create();
    }

    /**
     * Back press or touch outside counts as the negative choice, so callers see a() for both. The
     * dialog's own cancel listener is DialogFragment's, which calls this.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        callback.a();
        dismiss();
    }

    /**
     * Held only in memory, so a dialog re-created by the system from saved state does not get it
     * back: that one closes at once (see onCreate).
     */
    private final a callback;

    @NonNull
    public static c a(@NonNull a callback) {
        return new c(callback);
    }

    /**
     * Private so the app's instances come only from a(callback), which guarantees the callback is
     * set.
     */
    private c(@NonNull a callback) {
        super();
        this.callback = callback;
    }

    /**
     * For the system, which re-creates a shown dialog through it after a rotation or process death.
     */
    public c() {
        super();
        this.callback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            dismiss();
        }
    }

    private void onPositiveClick(DialogInterface dialogInterface, int i) {
        callback.b();
        this.dismiss();
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        callback.a();
        this.dismiss();
    }
}
