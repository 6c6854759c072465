/*
 * Checks through the system AppOpsManager whether a package name belongs to a uid; forContext
 * fetches the service from the given context, and checkOp asks it, turning a refusal into false.
 */
package app.platform.android.sdk.rules;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;

@TargetApi(19)
public final class AppOpsHelper {
    private final AppOpsManager appOps;

    private AppOpsHelper(AppOpsManager appOps) {
        this.appOps = appOps;
    }

    public static AppOpsHelper forContext(Context context) {
        return new AppOpsHelper((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE));
    }

    /** Whether packageName belongs to uid. */
    @SuppressWarnings("deprecation")
    public boolean checkOp(int uid, String packageName) {
        try {
            // checkPackage throws SecurityException when the uid does not own the package, so
            // reaching the next line means they match.
            appOps.checkPackage(uid, packageName);
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
