package com.fentatro.music;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.ArrayList;
import java.util.List;

public class PermissionsAndSpeechTest extends BridgeTest {

    private boolean granted(String method) throws Exception {
        return resolved(call("MusicLibrary", method, new JSObject())).getBoolean("granted");
    }

    /** Answers the last permission prompt as the system's permission screen does. */
    private PermissionsRequest answer(boolean grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        return request;
    }

    @Test
    public void checkAccessReportsTheAudioPermission() throws Exception {
        assertFalse(granted("checkAccess"));
        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO);
        assertTrue(granted("checkAccess"));
    }

    @Test
    public void requestAccessPromptsForAudioUntilGranted() throws Exception {
        PluginCall denied = call("MusicLibrary", "requestAccess", new JSObject());
        assertArrayEquals(new String[] {READ_MEDIA_AUDIO}, answer(false).requestedPermissions);
        assertFalse(resolved(denied).getBoolean("granted"));

        PluginCall allowed = call("MusicLibrary", "requestAccess", new JSObject());
        PermissionsRequest last = answer(true);
        assertTrue(resolved(allowed).getBoolean("granted"));

        assertTrue(granted("requestAccess"));
        assertEquals(last.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void requestNotificationsPromptsForPostNotifications() throws Exception {
        PluginCall call = call("MusicLibrary", "requestNotifications", new JSObject());
        assertArrayEquals(new String[] {POST_NOTIFICATIONS}, answer(true).requestedPermissions);
        assertTrue(resolved(call).getBoolean("granted"));
    }

    @Test
    public void listenAsksTheRecognizerAndAnswersItsResult() throws Exception {
        PluginCall heard = call("Speech", "listen", new JSObject());
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertEquals("ru-RU", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertEquals(1, asked.getIntExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 0));
        Intent matches = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(List.of("включи музыку", "включи")));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, matches);
        assertEquals("включи музыку", resolved(heard).getString("text"));

        PluginCall cancelled = call("Speech", "listen", new JSObject());
        asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertEquals("cancelled", rejection(cancelled));

        shadowOf(app).checkActivities(true);
        assertTrue(rejection(call("Speech", "listen", new JSObject()))
                .startsWith("Не удалось запустить распознавание"));
    }
}
