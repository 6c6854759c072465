package app.startup;

import android.content.DialogInterface;

import com.velnetor.SplashScreenActivity;

/**
 * OK on a dialog that refuses the licence: clears the app's data, so that the client details
 * stored by the check are not taken for a passed check on the next start, and closes the splash.
 */
public class IncorrectCodeListener extends NoInternetOkListener {

    public IncorrectCodeListener(SplashScreenActivity activity) {
        super(activity);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.clearAppData();
        super.onClick(dialog, which);
    }
}
