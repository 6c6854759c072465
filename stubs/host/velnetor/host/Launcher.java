package velnetor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.startup.AppInfo;

import com.sun.net.httpserver.HttpServer;
import com.velnetor.MainActivity;
import com.velnetor.R;
import com.velnetor.SplashScreenActivity;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Stand-in for an Android device, the app's host: the start, not a test. Starts the licence
 * service's stand-in at the URL of the app's setting, launches SplashScreenActivity (or, with the
 * argument MainActivity, MainActivity) under Robolectric, taps Allow on the permission request,
 * runs background tasks and the main looper until the flow settles, and prints what the screen
 * shows.
 */
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("velnetor.launch", args.length > 0 ? args[0] : "SplashScreenActivity");
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {

        @Test
        public void launch() throws Exception {
            boolean main = System.getProperty("velnetor.launch").equals("MainActivity");
            URL licenceService = new URL(new AppInfo(RuntimeEnvironment.getApplication()).getTitle());
            HttpServer server = LicenceServer.start(licenceService.getPort());
            try {
                PausedExecutorService background = new PausedExecutorService();
                ShadowPausedAsyncTask.overrideExecutor(background);
                Class<? extends Activity> front = main ? MainActivity.class : SplashScreenActivity.class;
                Activity activity = Robolectric.buildActivity(front).setup().get();
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null) {
                    // Unlike on a device, where the user answers the system prompt, every
                    // requested permission is granted here and reported back as granted without
                    // asking.
                    shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                            new int[asked.requestedPermissions.length]);
                }
                ShadowLooper looper = shadowOf(Looper.getMainLooper());
                do {
                    looper.idle();
                } while (background.runAll() > 0 || !looper.isIdle());
                // Of the activities the flow starts, only MainActivity is built here from its
                // intent; any other intent, such as a store link, is dropped instead of opened as
                // on a device.
                for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    if (next.getComponent() != null
                            && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
                    }
                }
                show(activity);
            } finally {
                server.stop(0);
            }
        }

        public static void show(Activity activity) {
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ShadowAlertDialog shown = shadowOf((AlertDialog) dialog);
                View customTitle = shown.getCustomTitleView();
                System.out.println("Dialog title: " + (customTitle != null
                        ? ((TextView) customTitle.findViewById(R.id.myTitle)).getText() : shown.getTitle()));
                System.out.println("Dialog message: " + shown.getMessage());
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                    Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && button.getText().length() > 0) {
                        System.out.println("Dialog button: " + button.getText());
                    }
                }
            } else if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                System.out.println("Page " + (mainActivity.pager.getCurrentItem() + 1) + " of "
                        + mainActivity.pager.getAdapter().getCount() + ": "
                        + ((TextView) mainActivity.pager.findViewById(R.id.title)).getText() + " - "
                        + ((TextView) mainActivity.pager.findViewById(R.id.text)).getText());
            }
        }
    }
}
