/*
 * Two static helpers. One throws IllegalArgumentException when a boolean check is false. The other
 * builds an AppInfo from a PackageInfo, using the given PackageManager to load the label and icon.
 */
package androidx.lifecycle.runtime;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.github.kr328.clash.design.model.AppInfo;

public final class R$id {

    public static void checkArgument(boolean expression) {
        if (!expression)
            throw new IllegalArgumentException();
    }

    public static final AppInfo toAppInfo(PackageInfo info, PackageManager pm) {
        // The label is turned into a plain String, and the install and update times pass through
        // unchanged.
        return new AppInfo(info.packageName, info.applicationInfo.loadLabel(pm).toString(), info.applicationInfo.loadIcon(pm), info.firstInstallTime, info.lastUpdateTime);
    }


}
