package app.startup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velnetor.SplashScreenActivity;

/** UPDATE on the update dialog: opens this package's store page and closes the splash. */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {

    public SplashScreenActivity splash;
    public Activity activity;

    public UpdateConfirmListener(SplashScreenActivity splash, e.a.a.b_2 builder, Activity activity) {
        this.splash = splash;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        splash.finish();
    }
}
