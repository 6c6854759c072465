/*
 * Writes rule messages to the Android log at warning level under the tag "Rules".
 */
package app.platform.android.sdk.rules;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Rules";

    private Logger() {
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }
}
