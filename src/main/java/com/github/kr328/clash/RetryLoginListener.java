/*
 * Dialog button of the sign-in screen that runs UserLogin again on the stored LoginActivity.
 */
package com.github.kr328.clash;

import android.content.DialogInterface;

public final class RetryLoginListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Object activity;

    public RetryLoginListener(LoginActivity loginActivity) {
        this.action = 1;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only a default branch exists, so the value of action never changes what runs.
        switch (this.action) {
            default:
                LoginActivity loginActivity = (LoginActivity) this.activity;
                loginActivity.UserLogin();
                return;
        }
    }
}
