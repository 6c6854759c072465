/*
 * Robolectric tests of the splash flow: the permission request, the settings detour after a
 * lasting refusal, the store version check, the no-network dialog, each kind of licence reply, and
 * stored client details. AsyncTask work is queued on a paused executor, and settle drains it
 * together with the main looper, so each test decides when the flow moves on. serve puts a local
 * HTTP server on the licence URL's port, answering either with the refusing LicenceServer or with
 * a fixed SOAP reply built by valid. setUp and tearDown clear the static licence status and the
 * app's data directory, so no test sees another test's state.
 */
package com.velnetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.startup.AppInfo;
import velnetor.host.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * The app's data directory for package com.velnetor; the tests create
     * shared_prefs/DetailPref.xml under it and delete it after each test.
     */
    static final File APP_DIR = new File("/data/data/com.velnetor");
    /**
     * The two permissions the splash asks for; asksForPermissions expects exactly this count in
     * the request.
     */
    static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds background AsyncTask work until runAll is called, instead of running it at once.
     */
    PausedExecutorService background = new PausedExecutorService();
    HttpServer server;

    @Before
    public void setUp() {
        // This must run before any activity is built, so that tasks started during setup also land
        // on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        // the licence status is static: no earlier check may decide this one
        SplashScreenActivity.statusCode = "";
        SplashScreenActivity.returnId = "";
        // A DetailPref.xml left over from another test would send the flow straight to
        // MainActivity (see storedClientDetailsOpenMainAtOnce), so the directory is removed first.
        SplashScreenActivity.deleteRecursive(APP_DIR);
    }

    @After
    public void tearDown() {
        // server stays null in tests that never call serve.
        if (server != null) {
            server.stop(0);
        }
        SplashScreenActivity.deleteRecursive(APP_DIR);
    }

    /** Starts the splash with its permissions granted and lets the flow settle. */
    SplashScreenActivity startGranted() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Each pass runs the queued main-looper work and then all background tasks, whose results post
     * back to the looper. The loop ends only on a pass that ran no background task and leaves the
     * looper idle.
     */
    void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        do {
            looper.idle();
        } while (background.runAll() > 0 || !looper.isIdle());
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        // The looper is idled after the click so that handlers posted by the button have run
        // before the test asserts.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(AlertDialog dialog) {
        // These dialogs use a custom title view, so the title is read from its myTitle TextView
        // rather than from the dialog's own title.
        return ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.myTitle)).getText().toString();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static boolean startedMain(SplashScreenActivity activity) {
        // This drains the started-activity queue in order and skips other intents. It is true only
        // if MainActivity was started and the splash is finishing by then.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return activity.isFinishing();
            }
        }
        return false;
    }

    /** Serves the licence service at the URL of the app's setting. */
    void serve(String reply) throws Exception {
        // Only the port of the URL returned by AppInfo.getTitle is used; the server always binds
        // to localhost.
        int port = new URL(new AppInfo(app).getTitle()).getPort();
        // A null reply selects the refusing LicenceServer in place of a fixed answer.
        if (reply == null) {
            server = LicenceServer.start(port);
            return;
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getRequestBody().readAllBytes();
            // The length sent is the byte count of the UTF-8 body, not its character count.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /**
     * Builds a reply with StatusCode 0. The first ApplicationInfo stays active, while the second
     * (ServiceID 1000108) carries the IsActive and LicenseType under test. The padded
     * WebServiceUrl and the 14-digit AdditionalContact are expected back, in
     * validLicenceStoresTheDetailsAndOpensMain, as the trimmed URL plus 9876543210 (first ten
     * digits) and 1234 (last four).
     */
    static String valid(String expireDate, String isActive, String licenseType) {
        return "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<GetClientInfoResponse xmlns=\"http://tempuri.org/\"><GetClientInfoResult>"
                + "<FirmName>Firm</FirmName><MemberStatus>1</MemberStatus><ExpireDate>" + expireDate + "T00:00:00</ExpireDate>"
                + "<WebServiceUrl> http://localhost:1/ws </WebServiceUrl><LogoUrl>http://localhost:1/logo.png</LogoUrl>"
                + "<WebSiteUrl/><ContactNo/><EmailID/><AdditionalContact>98765432101234</AdditionalContact>"
                + "<Status><StatusCode>0</StatusCode><ReturnId>1</ReturnId></Status><ApplicationInfoList>"
                + "<ApplicationInfo><ServiceID>1</ServiceID><IsActive>1</IsActive><LicenseType>2</LicenseType></ApplicationInfo>"
                + "<ApplicationInfo><ServiceID>1000108</ServiceID><IsActive>" + isActive + "</IsActive><LicenseType>"
                + licenseType + "</LicenseType></ApplicationInfo></ApplicationInfoList>"
                + "</GetClientInfoResult></GetClientInfoResponse></soap:Body></soap:Envelope>";
    }

    @Test
    public void asksForPermissionsThenGoesOnOnceGranted() {
        // With no permission granted, setup only asks (code 1212) and loads nothing, so appInfo is
        // still null.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1212, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        assertNull(activity.appInfo);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // {0, 0} reports PERMISSION_GRANTED for both, after which the app info, the image view and
        // the current version are loaded.
        activity.onRequestPermissionsResult(1212, PERMISSIONS, new int[] {0, 0});
        assertNotNull(activity.appInfo);
        assertNotNull(activity.iv);
        assertEquals("1.0", activity.currentVersion);
    }

    @Test
    public void refusedForGoodLeadsToSettingsAndBackAsksAgain() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity activity = controller.get();
        int denied = PackageManager.PERMISSION_DENIED;
        // refused once: asked again, no dialog
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], true);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(1212, PERMISSIONS, new int[] {denied, denied});
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        AlertDialog deniedDialog = activity.permissiongate.deniedDialog;
        assertFalse(deniedDialog.isShowing());

        // Refused again with no rationale counts as a lasting refusal, so the denied dialog now
        // shows.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSIONS[0], false);
        activity.onRequestPermissionsResult(1212, PERMISSIONS, new int[] {denied, denied});
        assertTrue(deniedDialog.isShowing());

        click(deniedDialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings;
        // Other activities started for a result are skipped until the app-details settings screen
        // appears, which must carry request code 11.
        do {
            settings = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.intent.getAction()));
        assertEquals(11, settings.requestCode);
        assertTrue(activity.permissiongate.permissionScreenOpened);

        // a reload while the settings screen is open waits for its result
        activity = controller.recreate().get();
        assertTrue(activity.permissiongate.permissionScreenOpened);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A result with the permissions still missing asks again with 1212; once they are granted,
        // the same result loads appInfo.
        activity.onActivityResult(11, 0, null);
        assertEquals(1212, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onActivityResult(11, 0, null);
        assertNotNull(activity.appInfo);
    }

    @Test
    public void newerStoreVersionOffersTheUpdate() {
        SplashScreenActivity activity = startGranted();
        AlertDialog before = dialog();
        // onPostExecute is called directly with the store's version. "1.0" equals the current
        // version, so no new dialog appears and the latest dialog is the same object.
        activity.new VersionCheckTask(null).onPostExecute("1.0");
        assertTrue(dialog() == before);

        // "1.10" is newer than "1.0" because the parts compare as numbers, 10 against 0.
        activity.new VersionCheckTask(null).onPostExecute("1.10");
        AlertDialog update = dialog();
        assertEquals("New update available!", text(update, me.drakeet.materialdialog.R.id.title));
        assertTrue(text(update, me.drakeet.materialdialog.R.id.message).startsWith("update 1.10 is available"));
        assertEquals("UPDATE", text(update, me.drakeet.materialdialog.R.id.btn_p));
        // UPDATE opens the Play Store page for com.velnetor, finishes the splash and dismisses the
        // dialog.
        update.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.velnetor", store.getDataString());
        assertTrue(activity.isFinishing());
        assertFalse(update.isShowing());

        activity = startGranted();
        // prefs is cleared first, so the assertion below shows that the CANCEL path set it again.
        activity.prefs = null;
        activity.new VersionCheckTask(null).onPostExecute("2.0");
        update = dialog();
        assertEquals("CANCEL", text(update, me.drakeet.materialdialog.R.id.btn_n));
        update.findViewById(me.drakeet.materialdialog.R.id.btn_n).performClick();
        assertFalse(update.isShowing());
        assertNotNull(activity.prefs);
    }

    @Test
    public void noNetworkShowsItsDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, which the splash reports in its Error dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity activity = startGranted();
        assertEquals("Error", title(dialog()));
        assertEquals("Not Connected to Internet. Please Check Internet Connectivity.", shadowOf(dialog()).getMessage().toString());
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedLicenceShowsIncorrectCodeAndClearsTheData() throws Exception {
        // With the refusing server, DetailPref.xml exists while the Failure dialog shows and is
        // gone after OK.
        serve(null);
        SplashScreenActivity activity = startGranted();
        assertEquals("Failure", title(dialog()));
        assertEquals("Incorrect Code !!! Please Contact your Provider.", shadowOf(dialog()).getMessage().toString());
        // The parent of the cache directory is the app's data directory, where shared_prefs is
        // kept.
        File detailPref = new File(activity.getCacheDir().getParent(), "shared_prefs/DetailPref.xml");
        assertTrue(detailPref.exists());

        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(detailPref.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void expiredLicenceShowsTheDialogOfItsMode() throws Exception {
        // Each row gives IsActive, LicenseType and the expected start of the message. The expiry
        // 2000-01-01 lies in the past, so every case is expired: type 1 gets the trial text, 2 and
        // 3 share one text, and an inactive entry gets the authentication text.
        String[][] cases = {
                {"1", "1", "Your Trial License has Expired."},
                {"1", "2", "Your LicenseKey has expired."},
                {"1", "3", "Your LicenseKey has expired."},
                {"0", "2", "You don't have authentication"}};
        for (String[] c : cases) {
            serve(valid("2000-01-01", c[0], c[1]));
            SplashScreenActivity activity = startGranted();
            assertEquals("License Key", title(dialog()));
            assertTrue(shadowOf(dialog()).getMessage().toString().startsWith(c[2]));
            click(dialog(), AlertDialog.BUTTON_POSITIVE);
            assertTrue(activity.isFinishing());
            // The server is stopped on each pass so that the next serve can bind the same port.
            server.stop(0);
        }
    }

    @Test
    public void validLicenceStoresTheDetailsAndOpensMain() throws Exception {
        // An expiry of 2999-01-01 with an active entry of type 2 should be stored as Fullmode,
        // followed by a move to MainActivity.
        serve(valid("2999-01-01", "1", "2"));
        SplashScreenActivity activity = startGranted();
        assertTrue(startedMain(activity));
        assertEquals("Fullmode", activity.prefs.getString("LICENSETYPE", null));
        assertEquals("http://localhost:1/ws", activity.prefs.getString("WEBSERVICEURL", null));
        assertEquals("9876543210", activity.prefs.getString("SVCMOBILENO", null));
        assertEquals("1234", activity.prefs.getString("SVCSMSPIN", null));
    }

    @Test
    public void storedClientDetailsOpenMainAtOnce() throws Exception {
        // An empty DetailPref.xml is enough for the splash to open MainActivity without a licence
        // call, so prefs is never set.
        File detailPref = new File(APP_DIR, "shared_prefs/DetailPref.xml");
        detailPref.getParentFile().mkdirs();
        detailPref.createNewFile();
        SplashScreenActivity activity = startGranted();
        assertTrue(startedMain(activity));
        assertNull(activity.prefs);
    }
}
