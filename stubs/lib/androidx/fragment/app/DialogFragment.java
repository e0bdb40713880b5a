// Stand-in for androidx.fragment's DialogFragment: a fragment that shows its view in a Dialog,
// shown while the fragment is started and removed from its manager when dismissed.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;

    private int mTheme = 0;
    private boolean mCancelable = true;
    private Dialog mDialog;
    private boolean mDismissed;

    public void setStyle(int style, int theme) {
        // The style is ignored here, while the library applies STYLE_NO_TITLE, STYLE_NO_FRAME and
        // STYLE_NO_INPUT to the dialog and its window.
        if (theme != 0) mTheme = theme;
    }

    public int getTheme() {
        return mTheme;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(requireContext(), getTheme());
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) return;
        mDismissed = true;
        if (mDialog != null) mDialog.dismiss();
        // Always commits allowing state loss, while the library's dismiss() commits normally and
        // so throws once the state has been saved.
        if (mFragmentManager != null) mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /** The dialog went away (back, outside touch, a button): the fragment goes with it. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mDismissed && mDialog != null) dismiss();
    }

    @Override
    LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        mDialog = onCreateDialog(savedInstanceState);
        mDialog.setCancelable(mCancelable);
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
        return LayoutInflater.from(mDialog.getContext());
    }

    @Override
    void placeView(View view, ViewGroup container) {
        if (view.getParent() != null) throw new IllegalStateException("DialogFragment can not be attached to a container view");
        mDialog.setContentView(view);
    }

    @Override
    void unplaceView(View view) {
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) mDialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            Dialog dialog = mDialog;
            mDialog = null;
            mDismissed = true;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }
}
