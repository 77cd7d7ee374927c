package com.fentatro.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.ValueCallback;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BackAndGuardTest extends BridgeTest {

    /** Presses back in a new app and gives the web layer's answer; true when the task moved back. */
    private boolean backWithAnswer(String answer) {
        closeApp();
        start(new Intent(app, MainActivity.class));
        activity.onBackPressed();
        assertEquals(MainActivity.BACK_HOOK,
                shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript());
        ValueCallback<String> callback =
                shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(answer);
        return shadowOf(activity).isTaskMovedToBack();
    }

    @Test
    public void backAsksTheWebLayerFirst() {
        assertFalse(backWithAnswer("1"));
        assertTrue(backWithAnswer("0"));
        assertTrue(backWithAnswer(null));
    }

    @Test
    public void deviceIdIsStableGroupedHexOrEmpty() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String id = AppGuard.deviceId(app);
        assertTrue(id, id.matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"));
        assertEquals(id, AppGuard.deviceId(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        assertEquals("", AppGuard.deviceId(app));
    }

    @Test
    public void licenceKeysAndSignerAreRefused() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String body = "A".repeat(96);
        assertFalse(AppGuard.verifyLicense(app, body));
        assertFalse(AppGuard.verifyLicense(app, "SPM-" + "A".repeat(79)));
        assertFalse(AppGuard.verifyLicense(app, "SPM-" + body));
        assertFalse(AppGuard.verifyApkSignature(app));
    }

    @Test
    public void formatGroupsAndSha256HexFollowTheirRules() throws Exception {
        assertEquals("ABCD-EF12", AppGuard.formatGroups("abcdef12"));
        assertEquals("ABCD-E", AppGuard.formatGroups("abcde"));
        assertEquals("", AppGuard.formatGroups(""));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                AppGuard.sha256Hex("abc".getBytes(StandardCharsets.UTF_8)));
    }
}
