package im.crisp.client.helpdesk.dialog;

import android.content.DialogInterface;

import com.github.kr328.clash.LoginActivity;

/**
 * Only one constructor exists, so every instance takes the default branch and retries the login.
 */
public final /* synthetic */ class c$$ExternalSyntheticLambda2 implements DialogInterface.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ c$$ExternalSyntheticLambda2(LoginActivity loginActivity) {
        this.$r8$classId = 1;
        this.f$0 = loginActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.$r8$classId) {
            default:
                LoginActivity loginActivity = (LoginActivity) this.f$0;
                loginActivity.UserLogin();
                return;
        }
    }
}
