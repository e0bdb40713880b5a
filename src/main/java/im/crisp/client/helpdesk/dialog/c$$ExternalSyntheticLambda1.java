package im.crisp.client.helpdesk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.github.kr328.clash.AccountActivity;
import com.github.kr328.clash.CodeActivity;
import com.github.kr328.clash.Ensign_FuncKt;
import com.github.kr328.clash.LauncherActivity;
import com.github.kr328.clash.LoginActivity;
import com.github.kr328.clash.PlanActivity;
import com.github.kr328.clash.SettingActivity;
import com.github.kr328.clash.Zachary_MainActivity;

import im.crisp.client.b.f.b$a$$ExternalSyntheticLambda1;

/**
 * One listener class serving several activities; $r8$classId picks the branch and f$0 holds the
 * activity for that branch.
 */
public final /* synthetic */ class c$$ExternalSyntheticLambda1 implements DialogInterface.OnClickListener {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;

    public /* synthetic */ c$$ExternalSyntheticLambda1(LoginActivity loginActivity) {
        this.$r8$classId = 4;
        this.f$0 = loginActivity;
    }

    public /* synthetic */ c$$ExternalSyntheticLambda1(CodeActivity codeActivity) {
        this.$r8$classId = 2;
        this.f$0 = codeActivity;
    }

    public /* synthetic */ c$$ExternalSyntheticLambda1(PlanActivity planActivity) {
        this.$r8$classId = 5;
        this.f$0 = planActivity;
    }

    public /* synthetic */ c$$ExternalSyntheticLambda1(LauncherActivity launcherActivity) {
        this.$r8$classId = 3;
        this.f$0 = launcherActivity;
    }

    public /* synthetic */ c$$ExternalSyntheticLambda1(AccountActivity accountActivity) {
        this.$r8$classId = 1;
        this.f$0 = accountActivity;
    }

    // The settings' sign-out confirm runs the same sign-out as the account screen's.
    public /* synthetic */ c$$ExternalSyntheticLambda1(SettingActivity settingActivity) {
        this.$r8$classId = 1;
        this.f$0 = settingActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Ids 1 to 4 are set by the constructors; 5 (PlanActivity) falls through to default.
        switch (this.$r8$classId) {
            case 1:
                Activity accountActivity = (Activity) this.f$0;
                // Clears the session in memory first so the values written to preferences below
                // are the cleared ones.
                Ensign_FuncKt.uid = 0;
                Ensign_FuncKt.email = "";
                Ensign_FuncKt.access_token = "";
                Ensign_FuncKt.isLogin = false;
                boolean isLogin = Ensign_FuncKt.isLogin;
                SharedPreferences.Editor edit = accountActivity.getSharedPreferences("o_sase_app", 0).edit();
                edit.putInt("uid", Ensign_FuncKt.uid);
                edit.putString("email", Ensign_FuncKt.email);
                edit.putString("access_token", Ensign_FuncKt.access_token);
                // commit() writes synchronously, so the cleared session is stored before the login
                // screen starts.
                edit.commit();
                accountActivity.startActivity(new Intent(accountActivity, LoginActivity.class));
                accountActivity.finish();
                return;
            case 2:
                CodeActivity codeActivity = (CodeActivity) this.f$0;
                Ensign_FuncKt.login_mode = "1";
                codeActivity.startActivity(new Intent(codeActivity, LoginActivity.class));
                codeActivity.finish();
                return;
            case 3:
                LauncherActivity launcherActivity = (LauncherActivity) this.f$0;
                // Dismissed before branching so the dialog does not stay open while the next step
                // runs.
                dialogInterface.dismiss();
                // A positive uid counts as logged in; zero or below goes to the login screen.
                if (Ensign_FuncKt.uid > 0) {
                    new Thread(new b$a$$ExternalSyntheticLambda1(launcherActivity)).start();
                    return;
                } else {
                    launcherActivity.startActivity(new Intent(launcherActivity, LoginActivity.class));
                    return;
                }
            case 4:
                LoginActivity loginActivity = (LoginActivity) this.f$0;
                loginActivity.UserLogin();
                return;
            default:
                Activity activity = (PlanActivity) this.f$0;
                activity.startActivity(new Intent(activity, Zachary_MainActivity.class));
                return;
        }
    }
}
