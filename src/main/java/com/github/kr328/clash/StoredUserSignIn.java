package com.github.kr328.clash;

/**
 * The launcher's sign-in of a stored user, run on its own thread: it goes on to the main screen on
 * the UI thread, as a fresh sign-in does.
 */
public final class StoredUserSignIn implements Runnable {
    public final LauncherActivity activity;

    public StoredUserSignIn(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public final void run() {
        activity.runOnUiThread(() -> Ensign_AccountKt.GetUserSubscribe(activity));
    }
}
