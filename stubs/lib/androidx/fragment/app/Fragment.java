// Stand-in for androidx.fragment's Fragment: a piece of UI hosted by a FragmentActivity (or by a
// parent fragment), moved through its lifecycle by its FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    int mState = INITIALIZING;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    FragmentActivity mActivity;
    Fragment mParentFragment;
    int mContainerId;
    String mTag;
    boolean mAdded;
    View mView;
    ViewGroup mContainer;
    Bundle mSavedState;
    private Fragment mTarget;
    private int mTargetRequestCode;

    public Fragment() {
    }

    // ---- host and identity

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final FragmentActivity requireActivity() {
        if (mActivity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mActivity;
    }

    public Context getContext() {
        return mActivity;
    }

    public final Context requireContext() {
        return requireActivity();
    }

    public final Resources getResources() {
        return requireContext().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) throw new IllegalStateException("Fragment " + this + " has not been attached yet.");
        return mChildFragmentManager;
    }

    public View getView() {
        return mView;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        // Stores the target without the library's checks, which throw for a target in another
        // manager or a chain that leads back to this fragment.
        mTarget = fragment;
        mTargetRequestCode = requestCode;
    }

    public final Fragment getTargetFragment() {
        return mTarget;
    }

    public final int getTargetRequestCode() {
        return mTargetRequestCode;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // FragmentActivity keys the result by request code alone, so a later fragment asking with
        // the same code takes the result from an earlier one, while the library keeps each
        // fragment's requests apart.
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    /** The inflater handed to onCreateView; a DialogFragment answers with its dialog's. */
    LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        return LayoutInflater.from(mActivity);
    }

    /** Places the created view; a DialogFragment puts it into its dialog instead of a container. */
    void placeView(View view, ViewGroup container) {
        if (container != null) container.addView(view);
    }

    void unplaceView(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    // ---- lifecycle callbacks, called by the FragmentManager

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public String toString() {
        // Leaves out the internal unique id that the library's toString prints in parentheses.
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (mContainerId != 0 ? " id=0x" + Integer.toHexString(mContainerId) : "")
                + (mTag != null ? " tag=" + mTag : "") + "}";
    }
}
