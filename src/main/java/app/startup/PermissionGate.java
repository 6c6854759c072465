/*
 * Gates the splash on runtime permissions. The constructor builds the refusal dialog, then either
 * asks for the permissions still denied under request code 1212 or, when none are, hands straight
 * to the SplashHost. A restore whose bundle has IS_RELOAD 13 skips the request and only marks the
 * settings screen as open. openPermissionScreen clears the dialog flag, marks the screen open and
 * starts the app's settings page for result 11.
 */
package app.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * Asks for the app's permissions and hands on to the splash once all are granted. A permission
 * refused for good opens deniedDialog, which leads to the app's settings screen (request code 11).
 */
public class PermissionGate {

    public Activity activity;
    public SplashHost host;
    public PermissionListProvider permissionRequester;
    public boolean permissionScreenOpened;
    public AlertDialog deniedDialog;
    public boolean deniedDialogShown;

    public PermissionGate(Activity activity, Bundle savedInstanceState, SplashHost host) {
        this.activity = activity;
        this.host = host;
        permissionRequester = new PermissionListProvider(this);
        deniedDialog = new AlertDialog.Builder(activity)
                .setTitle("Permissions required")
                .setMessage("This app needs its permissions to work. Please allow them in the app's settings.")
                .setCancelable(false)
                .setPositiveButton("SETTINGS", (dialog, which) -> openPermissionScreen())
                .create();
        // 13: the activity was reloaded while the settings screen was open; its result re-checks
        if (savedInstanceState != null && savedInstanceState.getInt("IS_RELOAD") == 13) {
            permissionScreenOpened = true;
        } else {
            requestPermissions();
        }
    }

    public void requestPermissions() {
        // categorizePermissions comes from PermissionRequester; only the denied list of its first
        // entry is read here.
        ArrayList<String> denied = permissionRequester.categorizePermissions().get(0).denied;
        // With nothing denied, no request is made and the splash starts at once.
        if (denied.isEmpty()) {
            proceedAfterPermissions();
        } else {
            // The activity's permission result arrives carrying request code 1212.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), 1212);
        }
    }

    public void proceedAfterPermissions() {
        host.onPermissionsGranted();
    }

    public void openPermissionScreen() {
        // The denied dialog's SETTINGS button leads here; the shown flag is cleared as the user
        // leaves for settings.
        setDeniedDialogShown(this, false);
        // Also set when the activity is restored with IS_RELOAD 13, marking that a settings result
        // is still awaited.
        permissionScreenOpened = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 11);
    }

    /**
     * A static setter that returns the value just stored, so it can be used inside an expression.
     */
    public static boolean setDeniedDialogShown(PermissionGate gate, boolean shown) {
        gate.deniedDialogShown = shown;
        return gate.deniedDialogShown;
    }
}
