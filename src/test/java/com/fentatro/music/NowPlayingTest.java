package com.fentatro.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

import playback.NowPlayingState;

public class NowPlayingTest extends BridgeTest {

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Starts the service as the system does for the intent, with the current state. */
    private ServiceController<NowPlayingService> startService(Intent intent) {
        return Robolectric.buildService(NowPlayingService.class, intent).create().startCommand(0, 1);
    }

    private void playing(String title) {
        NowPlayingState.title = title;
        NowPlayingState.artist = "Band";
        NowPlayingState.playing = true;
    }

    @Test
    public void updateShowsTheTrackInTheNotificationAndSession() throws Exception {
        JSObject options = new JSObject().put("title", "Song").put("artist", "Band")
                .put("playing", true).put("position", 30).put("duration", 180)
                .put("artwork", pngDataUrl(120, 80));
        assertTrue(resolved(call("NowPlaying", "update", options)).getBoolean("ok"));
        assertTrue(new File(app.getFilesDir(), "np_art.png").length() > 0);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NowPlayingService.class.getName(), started.getComponent().getClassName());
        ServiceController<NowPlayingService> running = startService(started);
        NowPlayingService service = running.get();

        Notification n = shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID);
        assertEquals(NowPlayingService.CHANNEL_ID, n.getChannelId());
        assertEquals("Song", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Band", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, n.actions.length);
        assertEquals("Назад", n.actions[0].title);
        assertEquals("Пауза", n.actions[1].title);
        assertEquals("Вперёд", n.actions[2].title);
        assertEquals(R.layout.notif_player_big, n.bigContentView.getLayoutId());

        MediaSessionCompat.MediaSessionImplApi21 session = service.mediaSession.a;
        MediaMetadata meta = session.g.b;
        assertEquals("Song", meta.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Band", meta.getString(MediaMetadata.METADATA_KEY_ARTIST));
        assertEquals(180_000L, meta.getLong(MediaMetadata.METADATA_KEY_DURATION));
        assertEquals(PlaybackState.STATE_PLAYING, session.f.l.getState());
        assertEquals(30_000L, session.f.l.getPosition());
        assertEquals(120, meta.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART).getWidth());

        resolved(call("NowPlaying", "update", options.put("artwork", pngDataUrl(50, 70))));
        running.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(50, session.g.b.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART).getWidth());

        resolved(call("NowPlaying", "update", new JSObject().put("title", "  ")));
        assertEquals(NowPlayingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID));
    }

    @Test
    public void stopClearsTheStateAndTheNotification() throws Exception {
        playing("Song");
        startService(new Intent(app, NowPlayingService.class));
        assertNotNull(shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID));

        resolved(call("NowPlaying", "stop", new JSObject()));
        assertEquals("", NowPlayingState.title);
        assertEquals(NowPlayingService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID));

        // Holding the plugin's lock keeps an update's worker waiting until the stop has come.
        PluginCall update;
        synchronized (NowPlayingPlugin.class) {
            update = call("NowPlaying", "update", new JSObject().put("title", "Next"));
            resolved(call("NowPlaying", "stop", new JSObject()));
        }
        resolved(update);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceStopsOnRequestOrWithoutATrackAndRebuildsOnRestart() {
        playing("Song");
        NowPlayingService stopped = startService(new Intent(NowPlayingService.ACTION_STOP)).get();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID));

        NowPlayingService restarted = startService(null).get();
        assertEquals("Song", shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        playing("");
        notifications().cancelAll();
        NowPlayingService idle = startService(null).get();
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertNull(shadowOf(notifications()).getNotification(NowPlayingService.NOTIF_ID));
    }

    /** The system's part: a controller's press reaches the session as dispatchX. */
    @Test
    public void sessionButtonsReachTheWebLayerAsWidgetActions() {
        start(new Intent(app, MainActivity.class));
        MediaSession session = startService(new Intent(app, NowPlayingService.class)).get().mediaSession.a.a;
        MediaSessionManager.RemoteUserInfo systemUi =
                new MediaSessionManager.RemoteUserInfo("com.android.systemui", 1, 1000);
        String[][] presses = {{"dispatchPlay", "toggle"}, {"dispatchNext", "next"}, {"dispatchPrevious", "prev"}};
        for (String[] press : presses) {
            ReflectionHelpers.callInstanceMethod(session, press[0],
                    ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, systemUi));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(activity.getBridge().getWebView()).getLastEvaluatedJavascript()
                    .contains("{\"action\":\"" + press[1] + "\"}"));
        }
    }
}
