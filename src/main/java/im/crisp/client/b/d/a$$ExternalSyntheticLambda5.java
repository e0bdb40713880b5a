package im.crisp.client.b.d;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.baozi.o_sase.R;
import com.github.kr328.clash.Ensign_FuncKt;
import com.github.kr328.clash.LauncherActivity;

import im.crisp.client.helpdesk.dialog.c$$ExternalSyntheticLambda1;

/**
 * The launcher's update prompt, run on the UI thread when app-info reports a newer version:
 * "update" opens download_link, "later" goes on as the launcher would.
 */
public final /* synthetic */ class a$$ExternalSyntheticLambda5 implements Runnable {
    public final /* synthetic */ LauncherActivity f$0;

    public /* synthetic */ a$$ExternalSyntheticLambda5(LauncherActivity launcherActivity) {
        this.f$0 = launcherActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LauncherActivity launcherActivity = this.f$0;
        new AlertDialog.Builder(launcherActivity)
                .setTitle(R.string.update_title)
                .setMessage(Ensign_FuncKt.getUpdate_info())
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> launcherActivity.startActivity(
                        new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Ensign_FuncKt.getDownload_link()))))
                .setNegativeButton(R.string.update_later, new c$$ExternalSyntheticLambda1(launcherActivity))
                .show();
    }
}
