package im.crisp.client.helpdesk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import im.crisp.client.R;

/**
 * Bottom sheet that offers a photo or a file attachment and reports the choice to its target
 * fragment through onActivityResult, with no result Intent.
 */
public class AttachmentDialog extends BottomSheetDialogFragment {

    public static final int RESULT_CANCELED = Activity.RESULT_CANCELED;
    /**
     * RESULT_PHOTO reuses RESULT_OK and RESULT_CANCELED is the platform value, so the target can
     * compare against Activity constants. RESULT_FILE takes -2 so it differs from both.
     */
    public static final int RESULT_PHOTO = Activity.RESULT_OK;
    public static final int RESULT_FILE = -2;

    public static AttachmentDialog newInstance() {
        return new AttachmentDialog();
    }

    /**
     * Without a target fragment the result goes nowhere; no other listener is notified. The target
     * is cleared once told, so it gets one result: the choice, or one cancel.
     */
    private void sendResult(int resultCode) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, null);
            setTargetFragment(null, 0);
        }
    }

    private void onPhotoClick(View v) {
        // The choice is sent before dismiss(), so the dismissal callback that follows finds no
        // target.
        sendResult(RESULT_PHOTO);
        dismiss();
    }

    private void onFileClick(View v) {
        sendResult(RESULT_FILE);
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.crisp_fragment_dialog_attachment, container, false);
        v.findViewById(R.id.button_attachment_photo).setOnClickListener(this::onPhotoClick);
        v.findViewById(R.id.button_attachment_file).setOnClickListener(this::onFileClick);
        return v;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        sendResult(RESULT_CANCELED);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(RESULT_CANCELED);
    }
}
