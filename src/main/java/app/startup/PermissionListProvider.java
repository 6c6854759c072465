/*
 * Gives PermissionRequester the two permissions this app asks for, INTERNET and
 * ACCESS_NETWORK_STATE, and shares the gate's activity with it.
 */
package app.startup;

import android.Manifest;

import app.permission.PermissionRequester;

import java.util.Arrays;
import java.util.List;

/**
 * The permissions that the app uses, asked for by its PermissionGate.
 */
public class PermissionListProvider extends PermissionRequester {

    public PermissionGate host;

    public PermissionListProvider(PermissionGate host) {
        this.host = host;
        // Copied once here, so the gate's activity must already be set; PermissionGate assigns it
        // before creating this.
        this.activity = host.activity;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }
}
