package app.startup;

import android.content.DialogInterface;

import com.velnetor.SplashScreenActivity;

/** OK on the "Not Connected to Internet" dialog: closes the splash. */
public class NoInternetOkListener implements DialogInterface.OnClickListener {

    public SplashScreenActivity activity;

    public NoInternetOkListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
