/*
 * Handles UPDATE on the update dialog: it dismisses the dialog, opens the Play Store details page
 * for the activity's package, then finishes the splash so startup goes no further.
 */
package app.startup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velnetor.SplashScreenActivity;

import me.drakeet.materialdialog.MaterialDialog;

/** UPDATE on the update dialog: closes it, opens this package's store page and closes the splash. */
public class UpdateConfirmListener implements View.OnClickListener {

    public SplashScreenActivity splash;
    public MaterialDialog dialog;
    public Activity activity;

    public UpdateConfirmListener(SplashScreenActivity splash, MaterialDialog dialog, Activity activity) {
        this.splash = splash;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View button) {
        dialog.dismiss();
        // An ACTION_VIEW on an https link lets the system pick the handler, such as a store app or
        // a browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        splash.finish();
    }
}
