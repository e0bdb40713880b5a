/*
 * Handles dialog buttons for the account and launcher screens. Each constructor fixes an action
 * code from the type of activity it gets. onClick casts the stored activity back to that type and
 * runs one step: sign out, reopen sign-in after a register or reset, go on from the launcher's
 * update prompt, retry sign-in, or leave the plans for the main screen. The session these steps
 * read or clear lives in the Ensign_FuncKt globals.
 */
package com.github.kr328.clash;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * One listener class serving several activities; action picks the branch and activity holds the
 * activity for that branch.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Fixed by the constructor, and onClick's cast relies on it matching the type held in
     * activity; a mismatch throws ClassCastException.
     */
    public final int action;
    public final Object activity;

    public DialogActionListener(LoginActivity loginActivity) {
        this.action = 4;
        this.activity = loginActivity;
    }

    public DialogActionListener(CodeActivity codeActivity) {
        this.action = 2;
        this.activity = codeActivity;
    }

    public DialogActionListener(PlanActivity planActivity) {
        this.action = 5;
        this.activity = planActivity;
    }

    public DialogActionListener(LauncherActivity launcherActivity) {
        this.action = 3;
        this.activity = launcherActivity;
    }

    public DialogActionListener(AccountActivity accountActivity) {
        this.action = 1;
        this.activity = accountActivity;
    }

    // The settings' sign-out confirm runs the same sign-out as the account screen's.
    public DialogActionListener(SettingActivity settingActivity) {
        this.action = 1;
        this.activity = settingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Actions 1 to 4 are set by the constructors; 5 (PlanActivity) falls through to default.
        switch (this.action) {
            case 1:
                // The cast is to plain Activity, so this branch serves both AccountActivity and
                // SettingActivity.
                Activity accountActivity = (Activity) this.activity;
                // The globals are cleared first, so the prefs below get the empty session that the
                // launcher reads back at its next start.
                Ensign_FuncKt.uid = 0;
                Ensign_FuncKt.email = "";
                Ensign_FuncKt.access_token = "";
                Ensign_FuncKt.isLogin = false;
                SharedPreferences.Editor edit = accountActivity.getSharedPreferences("o_sase_app", Context.MODE_PRIVATE).edit();
                edit.putInt("uid", Ensign_FuncKt.uid);
                edit.putString("email", Ensign_FuncKt.email);
                edit.putString("access_token", Ensign_FuncKt.access_token);
                // commit writes synchronously, before the sign-in screen opens and this screen
                // finishes.
                edit.commit();
                accountActivity.startActivity(new Intent(accountActivity, LoginActivity.class));
                accountActivity.finish();
                return;
            case 2:
                CodeActivity codeActivity = (CodeActivity) this.activity;
                // "1" is the sign-in mode, so the sign-in screen opens ready to sign in after a
                // register or reset.
                Ensign_FuncKt.login_mode = "1";
                codeActivity.startActivity(new Intent(codeActivity, LoginActivity.class));
                codeActivity.finish();
                return;
            case 3:
                LauncherActivity launcherActivity = (LauncherActivity) this.activity;
                dialogInterface.dismiss();
                // A uid above 0 means the launcher restored a stored user, who signs in on a
                // separate thread; otherwise the sign-in screen opens.
                if (Ensign_FuncKt.uid > 0) {
                    new Thread(new StoredUserSignIn(launcherActivity)).start();
                    return;
                } else {
                    launcherActivity.startActivity(new Intent(launcherActivity, LoginActivity.class));
                    return;
                }
            case 4:
                LoginActivity loginActivity = (LoginActivity) this.activity;
                loginActivity.UserLogin();
                return;
            default:
                PlanActivity planActivity = (PlanActivity) this.activity;
                planActivity.startActivity(new Intent(planActivity, Zachary_MainActivity.class));
                return;
        }
    }
}
