// Stand-in for Capacitor's PermissionState (the bridge between the web layer and native code).
package com.getcapacitor;

public enum PermissionState {
    GRANTED,
    DENIED
}
