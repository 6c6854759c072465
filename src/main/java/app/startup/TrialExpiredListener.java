package app.startup;

import com.velnetor.SplashScreenActivity;

/** OK on the dialog telling that the trial licence has expired: as IncorrectCodeListener. */
public class TrialExpiredListener extends IncorrectCodeListener {

    public TrialExpiredListener(SplashScreenActivity activity) {
        super(activity);
    }
}
