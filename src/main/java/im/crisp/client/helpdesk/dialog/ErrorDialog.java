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
public final class ErrorDialog extends DialogFragment {

    public interface Callback {
        // Called when the positive button is clicked.
        void onRetry();
        // Called when the negative button is clicked or the dialog is cancelled.
        void onClose();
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
     * Back press or touch outside counts as the negative choice, so callers see onClose() for both.
     * The dialog's own cancel listener is DialogFragment's, which calls this.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onClose();
        dismiss();
    }

    /**
     * Held only in memory, so a dialog re-created by the system from saved state does not get it
     * back: that one closes at once (see onCreate).
     */
    private final Callback callback;

    @NonNull
    public static ErrorDialog newInstance(@NonNull Callback callback) {
        return new ErrorDialog(callback);
    }

    /**
     * Private so the app's instances come only from newInstance(callback), which guarantees the callback is
     * set.
     */
    private ErrorDialog(@NonNull Callback callback) {
        super();
        this.callback = callback;
    }

    /**
     * For the system, which re-creates a shown dialog through it after a rotation or process death.
     */
    public ErrorDialog() {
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
        callback.onRetry();
        this.dismiss();
    }

    private void onNegativeClick(DialogInterface dialogInterface, int i) {
        callback.onClose();
        this.dismiss();
    }
}
