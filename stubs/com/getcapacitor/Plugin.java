// Stand-in for Capacitor's Plugin: the base of a native plugin that the web layer calls.
package com.getcapacitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;

public class Plugin {
    Bridge bridge;

    public Context getContext() {
        return bridge.getActivity();
    }

    public Activity getActivity() {
        return bridge.getActivity();
    }

    /** GRANTED only when every permission string of the alias is granted. */
    public PermissionState getPermissionState(String alias) {
        for (String permission : permissionsOf(alias)) {
            if (getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return PermissionState.DENIED;
            }
        }
        return PermissionState.GRANTED;
    }

    /** Asks for the alias's permissions; the answer calls the method named callbackName with call. */
    public void requestPermissionForAlias(String alias, PluginCall call, String callbackName) {
        bridge.requestPermissions(this, permissionsOf(alias), call, callbackName);
    }

    /** Starts intent for a result; the result calls callbackName with call and the outcome. */
    public void startActivityForResult(PluginCall call, Intent intent, String callbackName) {
        bridge.startActivityForResult(this, intent, call, callbackName);
    }

    private String[] permissionsOf(String alias) {
        for (Permission p : getClass().getAnnotation(CapacitorPlugin.class).permissions()) {
            if (p.alias().equals(alias)) return p.strings();
        }
        throw new IllegalArgumentException("No permission alias " + alias);
    }
}
