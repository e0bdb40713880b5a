package im.crisp.client.b.f;

import com.github.kr328.clash.Ensign_AccountKt;
import com.github.kr328.clash.LauncherActivity;

/**
 * The launcher's sign-in of a stored user, run on its own thread: it goes on to the main screen on
 * the UI thread, as a fresh sign-in does.
 */
public final /* synthetic */ class b$a$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ LauncherActivity f$0;

    public /* synthetic */ b$a$$ExternalSyntheticLambda1(LauncherActivity launcherActivity) {
        this.f$0 = launcherActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        LauncherActivity launcherActivity = this.f$0;
        launcherActivity.runOnUiThread(() -> Ensign_AccountKt.GetUserSubscribe(launcherActivity));
    }
}
