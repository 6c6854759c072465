package app.startup;

import android.content.Context;

import com.velnetor.R;

/**
 * The licence check's settings, string resources: the licence service's URL and the client code.
 */
public class AppInfo {

    public Context context;

    public AppInfo(Context context) {
        this.context = context;
    }

    /** The licence service's URL that GetClientInfo is posted to. */
    public String getTitle() {
        return context.getString(R.string.licence_service_url);
    }

    /** The client code sent as the request. */
    public String getMessage() {
        return context.getString(R.string.client_code);
    }

    public boolean isSupported() {
        return !getTitle().isEmpty() && !getMessage().isEmpty();
    }
}
