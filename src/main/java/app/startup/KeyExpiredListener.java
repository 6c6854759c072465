package app.startup;

import com.velnetor.SplashScreenActivity;

/** OK on the dialog telling that the licence key has expired: as IncorrectCodeListener. */
public class KeyExpiredListener extends IncorrectCodeListener {

    public KeyExpiredListener(SplashScreenActivity activity) {
        super(activity);
    }
}
