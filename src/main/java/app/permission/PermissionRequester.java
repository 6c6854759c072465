/*
 * Checks and requests the permissions a subclass lists through getPermissions.
 * handlePermissionResult merges the system's answer with that list, then either asks again through
 * the host PermissionGate or shows the host's denied dialog once. categorizePermissions splits the
 * list by current state. Both use the activity field, which must be set first, and a subclass must
 * also be a PermissionListProvider, since the host is reached through a cast.
 */
package app.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.startup.PermissionListProvider;
import app.startup.PermissionGate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Утилита с методами проверяющими и запрашивающими запрос на необходимые разрешения.
 */

public abstract class PermissionRequester {

    public Activity activity;

    /**
     * Only answers with request code 1212 are handled. An empty grantResults means the request was
     * interrupted, so nothing is decided. permissions and grantResults are read as parallel
     * arrays.
     */
    public void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1212) {
            List<String> permissionsList = getPermissions();
            // Создаём коллекцию для всех разрешений со статусом «разрешено» (по умолчанию)
            Map<String, Integer> perms = new HashMap<>();
            // Заполняем коллекцию всеми запрашиваемыми разрешениями
            for (String permission : permissionsList) {
                perms.put(permission, PackageManager.PERMISSION_GRANTED);
            }
            // Заполняем коллекцию теми разрешениями, по которым мы получили окончательное решение
            if (grantResults.length > 0) {
                // Заполняем коллекцию окончательными решениями пользователя
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                // Проверяем, что все разрешения получили статус "Разрешить"
                boolean permGranted = true;
                for (String permission : permissionsList) {
                    // Every listed permission has a map entry, so get never returns null here and
                    // the unboxing cannot fail. A permission that is missing from the answer
                    // counts as granted.
                    if (perms.get(permission) == PackageManager.PERMISSION_DENIED) {
                        permGranted = false;
                        break;
                    }
                }

                if (!permGranted) {
                    // Проверяем, есть ли разрешения, по которым еще возможен повторный запрос
                    boolean requestAgain = false;
                    for (String permission : permissionsList) {
                        // This returns false once the user has blocked further prompts. So if no
                        // permission can still be explained, the denied dialog is shown instead of
                        // another request.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            requestAgain = true;
                            break;
                        }
                    }

                    if (requestAgain) {
                        ((PermissionListProvider) this).host.requestPermissions();
                    } else {
                        // Открываем диалог, если он ещё не показан и активность не закрывается
                        PermissionGate host = ((PermissionListProvider) this).host;
                        if (host.deniedDialog != null && !host.deniedDialogShown && !host.activity.isFinishing()) {
                            // The flag is set before show, so later denials on the same host do
                            // not open the dialog again.
                            PermissionGate.setDeniedDialogShown(host, true);
                            host.deniedDialog.show();
                        }
                    }
                }
            }
        }
    }


    public abstract List<String> getPermissions();


    /**
     * Always returns a list with exactly one PermissionResult. An empty getPermissions list gives
     * one result with both lists empty.
     */
    public ArrayList<PermissionResult> categorizePermissions() {
        ArrayList<PermissionResult> results = new ArrayList<>();
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();

        List<String> list = getPermissions();

        for (String permission : list) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), permission) ==
                    PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }

        results.add(new PermissionResult(granted, denied));

        return results;
    }

    public class PermissionResult {
        public ArrayList<String> denied;
        public ArrayList<String> granted;

        public PermissionResult(ArrayList<String> granted, ArrayList<String> denied) {
            this.denied = denied;
            this.granted = granted;
        }
    }
}
