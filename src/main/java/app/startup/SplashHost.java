package app.startup;

import android.content.pm.PackageManager;

import com.velnetor.SplashScreenActivity;

/**
 * The splash side of the PermissionGate: once the permissions are granted, sets up the splash's
 * views and current version and starts the update check.
 */
public class SplashHost {

    public SplashScreenActivity activity;

    public SplashHost(SplashScreenActivity activity) {
        this.activity = activity;
    }

    public void onPermissionsGranted() {
        SplashScreenActivity.initViews(activity);
        try {
            SplashScreenActivity.setCurrentVersion(activity, activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        activity.new VersionCheckTask(this).execute();
    }
}
