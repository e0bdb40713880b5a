package im.crisp.client.ui.support;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import im.crisp.client.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Class handling both requesting to system new permissions and receiving the user's result.
 */
public final class PermissionManager {
    /**
     * Callback used to perform any action from parent code after a permission request has been answered.
     */
    public interface Callback {
        // Possible results
        int GRANTED = PackageManager.PERMISSION_GRANTED; // 0
        int DENIED = PackageManager.PERMISSION_DENIED; // -1
        /**
         * Not a platform value: -2 keeps it apart from GRANTED (0) and DENIED (-1). Only the
         * rationale path without any title or message reports it, never
         * onRequestPermissionsResult.
         */
        int DENIED_PERMANENTLY = -2;

        /**
         * Called when the user has answered our permission request.
         *
         * @param permission to be granted to this application
         * @param result     either #GRANTED or #DENIED or ((#DENIED_PERMANENTLY)
         */
        void onResult(int requestCode, String permission, int result);
    }

    /**
     * One entry per permission awaiting an answer, removed by onRequestPermissionsResult or
     * cancelRequests. Activities are held weakly so a pending entry does not keep one alive.
     */
    private ArrayList<PendingRequest> pendingRequests;

    /**
     * Created lazily by getInstance(). The constructor is public too, and each separate instance
     * keeps its own pending list.
     */
    private static PermissionManager instance;

    public PermissionManager() {
        pendingRequests = new ArrayList<>();
    }

    public static PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }

        return instance;
    }

    /**
     * Whether a specific permission is already granted for this application.
     *
     * @param permission to check
     * @return true if it does, false otherwise
     */
    private boolean isGranted(Activity activity, String permission) {
        int result = ContextCompat.checkSelfPermission(activity, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request a new permission to be granted to this application.
     *
     * @param requestCode  to identify the request by the parent code
     * @param permission   to be granted to this application
     * @param title        to be shown to the user explaining the usage
     * @param message      to be shown to the user explaining the usage
     * @param toBeExecuted when the user has answered our permission request
     */
    public void requestPermissions(Activity activity, int requestCode, String[] permission, String title, String message, Callback toBeExecuted) {
        // check that we don't already have the permission
        ArrayList<String> permissionsToBeGranted = new ArrayList<>(permission.length);
        // Already granted permissions are reported GRANTED synchronously, before any dialog or
        // system request.
        for (String p : permission) {
            if (isGranted(activity, p)) {
                toBeExecuted.onResult(requestCode, p, Callback.GRANTED);
            } else {
                // permission is yet to be granted, add to requests to be granted
                permissionsToBeGranted.add(p);
            }
        }
        // permissions were already granted, return (no need to request it)
        if (permissionsToBeGranted.size() <= 0) {
            // Also reached for an empty array, in which case the callback is never called.
            return;
        }
        // check whether a rationale should be shown for one of the permissions
        boolean shouldShowRationale = false;
        // never the case pre-Marshmallow
        for (String p : permissionsToBeGranted) {
            // shouldShowRequestPermissionRationale exists only from API 23, so the version check
            // must short-circuit first. A single permission needing a rationale switches the whole
            // batch to the rationale path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.shouldShowRequestPermissionRationale(p)) {
                shouldShowRationale = true;
                break;
            }
        }
        // the user has already refused, don't ask again directly
        if (shouldShowRationale) {
            // do we have some explanation text to show to the user?
            if (title != null || message != null) {
                Resources resources = activity.getResources();
                // The dialog is not cancelable, so the user must pick one of the two buttons. The
                // positive button opens the app settings instead of asking the system again.
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(resources.getString(R.string.crisp_permission_button_settings),
                                (dialog, which) -> {
                                    // open the application settings page to let the user grant the permissions
                                    for (String p : permissionsToBeGranted) {
                                        // Queued before leaving so that cancelRequests(activity)
                                        // can report the outcome once the user comes back from
                                        // settings.
                                        pendingRequests.add(new PendingRequest(new WeakReference<>(activity), requestCode, p, toBeExecuted));
                                    }
                                    activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
                                })
                        .setNegativeButton(resources.getString(R.string.crisp_permission_button_ignore), (dialog, which) -> {
                            // Ignoring reports plain DENIED, not DENIED_PERMANENTLY.
                            for (String p : permissionsToBeGranted) {
                                toBeExecuted.onResult(requestCode, p, Callback.DENIED);
                            }
                        })
                        .setCancelable(false)
                        .show();
                return;
            } else {
                // no explanation to show, report all permissions as permanently denied
                for (String p : permissionsToBeGranted) {
                    // No text to explain with, so the permissions are reported without asking the
                    // user.
                    toBeExecuted.onResult(requestCode, p, Callback.DENIED_PERMANENTLY);
                }
                return;
            }
        }
        // request necessary permissions
        for (String p : permissionsToBeGranted) {
            // Queued before the system request so the result forwarded later finds its entries.
            pendingRequests.add(new PendingRequest(new WeakReference<>(activity), requestCode, p, toBeExecuted));
        }
        String[] perms = new String[permissionsToBeGranted.size()];
        permissionsToBeGranted.toArray(perms);
        // The answer arrives in the activity's onRequestPermissionsResult, which must forward it
        // to this manager's method.
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    /**
     * Method to call from parent code in the onRequestPermissionsResult() call.
     *
     * @param permissions  that were requested
     * @param grantResults after the user answer
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // iterate over permissions to be granted
        for (int j = 0; j < permissions.length; j++) {
            // Index j is also read from grantResults, so that array must be at least as long as
            // permissions.
            String permission = permissions[j];
            // Every entry matching both permission and request code is answered, duplicates
            // included. Removal happens after the loop to avoid modifying the list while iterating
            // it.
            ArrayList<PendingRequest> processedRequests = new ArrayList<>();
            // iterate over requests to be answered
            for (PendingRequest r : pendingRequests) {
                // found a request to answer
                if (r.getPermission().equals(permission) && r.getRequestCode() == requestCode) {
                    // send back to caller what the user answered
                    switch (grantResults[j]) {
                        // A result other than DENIED or GRANTED triggers no callback, yet the
                        // entry is still removed.
                        case Callback.DENIED:
                            r.getCallback().onResult(requestCode, permission, Callback.DENIED);
                            break;

                        case Callback.GRANTED:
                            r.getCallback().onResult(requestCode, permission, Callback.GRANTED);
                            break;
                    }
                    // mark as done
                    processedRequests.add(r);
                }
            }
            // remove calls that have been processed
            pendingRequests.removeAll(processedRequests);
        }
    }

    /**
     * Method to call from parent code to resolve the pending requests of an activity
     * with the current state of their permissions.
     *
     * @param activity to recover parent code instance
     */
    public void cancelRequests(Activity activity) {
        // Entries whose activity has been collected return null, never equal the argument, and
        // stay in the list.
        ArrayList<PendingRequest> processedRequests = new ArrayList<>();
        for (PendingRequest r : pendingRequests) {
            // found a request to process
            if (activity.equals(r.getActivity())) {
                String permission = r.getPermission();
                // the permission is now granted
                if (isGranted(activity, permission)) {
                    // Re-checks the live state, so a permission granted in settings is reported
                    // GRANTED. This path never reports DENIED_PERMANENTLY.
                    r.getCallback().onResult(r.getRequestCode(), permission, Callback.GRANTED);
                } else {
                    // the permission is still not granted
                    r.getCallback().onResult(r.getRequestCode(), permission, Callback.DENIED);
                }
                // mark as done
                processedRequests.add(r);
            }
        }
        // remove calls that have been processed
        pendingRequests.removeAll(processedRequests);
    }

    /**
     * A pending permission request.
     */
    public static final class PendingRequest {
        private final WeakReference<Activity> activity;
        private final int requestCode;
        private final String permission;
        private final Callback callback;

        public PendingRequest(WeakReference<Activity> activity, int requestCode, String permission, Callback callback) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permission = permission;
            this.callback = callback;
        }

        public final Activity getActivity() {
            return activity.get();
        }

        public final Callback getCallback() {
            return callback;
        }

        public final String getPermission() {
            return permission;
        }

        public final int getRequestCode() {
            return requestCode;
        }
    }
}
