package com.github.kr328.clash;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.baozi.o_sase.R;

/**
 * The launcher's update prompt, run on the UI thread when app-info reports a newer version:
 * "update" opens download_link, "later" goes on as the launcher would.
 */
public final class UpdatePrompt implements Runnable {
    public final LauncherActivity activity;

    public UpdatePrompt(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public final void run() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(Ensign_FuncKt.getUpdate_info())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> activity.startActivity(
                        new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Ensign_FuncKt.getDownload_link()))))
                .setNegativeButton(R.string.update_later, new DialogActionListener(activity))
                .show();
    }
}
