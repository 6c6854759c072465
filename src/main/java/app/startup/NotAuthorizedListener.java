package app.startup;

import com.velnetor.SplashScreenActivity;

/** OK on the dialog telling that the service is not active for this client: as IncorrectCodeListener. */
public class NotAuthorizedListener extends IncorrectCodeListener {

    public NotAuthorizedListener(SplashScreenActivity activity) {
        super(activity);
    }
}
