package app.startup;

import android.view.View;

import com.velnetor.SplashScreenActivity;

import me.drakeet.materialdialog.MaterialDialog;

/** CANCEL on the update dialog: closes it and goes on without updating. */
public class UpdateCancelListener implements View.OnClickListener {

    public SplashScreenActivity activity;
    public MaterialDialog dialog;

    public UpdateCancelListener(SplashScreenActivity activity, MaterialDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View button) {
        dialog.dismiss();
        SplashScreenActivity.continueToNext(activity);
    }
}
