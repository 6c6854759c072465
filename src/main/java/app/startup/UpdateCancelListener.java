package app.startup;

import android.content.DialogInterface;

import com.velnetor.SplashScreenActivity;

/** CANCEL on the update dialog: goes on without updating. */
public class UpdateCancelListener implements DialogInterface.OnClickListener {

    public SplashScreenActivity activity;

    public UpdateCancelListener(SplashScreenActivity activity, e.a.a.b_2 builder) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SplashScreenActivity.continueToNext(activity);
    }
}
