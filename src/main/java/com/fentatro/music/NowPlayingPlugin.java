/*
 * Carries playback state from the web layer into the shared NowPlayingState fields and keeps
 * NowPlayingService started, or clears everything when nothing plays. update writes the fields at
 * once, then on a worker thread refreshes the cover file np_art.png, starts the service and queues
 * a ContextTask on the service executor before resolving. The cover is decoded and rewritten only
 * when the artwork string's hash differs from the key kept in shared preferences. An empty title
 * and stop both reset the fields, stop the service and cancel notification 7117.
 */
package com.fentatro.music;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileOutputStream;

import compat.ForegroundServiceStarter;
import playback.NowPlayingState;

/**
 * Мост web → уведомление «сейчас играет» через NowPlayingService.
 *
 * Методы:
 *   update({title, artist, playing, artwork?, artReset?, position?, duration?})
 *      — обновить состояние; artwork = dataURL.
 *   stop() — очистить состояние и остановить сервис.
 */
@CapacitorPlugin(name = "NowPlaying")
public class NowPlayingPlugin extends Plugin {

    /**
     * Fields are reset before the service is stopped, so anything reading NowPlayingState
     * afterwards sees nothing playing.
     */
    private void stopInternal() {
        // The lock keeps an update's worker from starting the service in between.
        synchronized (NowPlayingPlugin.class) {
            NowPlayingState.title = "";
            NowPlayingState.artist = "";
            NowPlayingState.playing = false;
            NowPlayingState.position = 0;
            NowPlayingState.duration = 0;

            getContext().stopService(new Intent(getContext(), NowPlayingService.class));
        }
        // Сервис снят — убираем и само уведомление, чтобы оно не висело в шторке.
        try {
            NotificationManager nm = (NotificationManager)
                    getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling an id that is not currently shown has no effect.
            if (nm != null) nm.cancel(NowPlayingService.NOTIF_ID);
        } catch (Throwable ignore) { }
    }

    @PluginMethod
    public void update(PluginCall call) {
        final String title = call.getString("title", "");
        final String artist = call.getString("artist", "");
        // Boolean.TRUE.equals turns a null or missing value into false without an unboxing error.
        final boolean playing = Boolean.TRUE.equals(call.getBoolean("playing", false));
        final String artwork = call.getString("artwork", null);
        final boolean artReset = Boolean.TRUE.equals(call.getBoolean("artReset", false));

        // Значения из web приходят секундами.
        Double posD = call.getDouble("position", 0d);
        Double durD = call.getDouble("duration", 0d);
        // A null result counts as 0 seconds.
        double pos = posD == null ? 0 : posD;
        double dur = durD == null ? 0 : durD;

        NowPlayingState.title = title == null ? "" : title;
        NowPlayingState.artist = artist == null ? "" : artist;
        NowPlayingState.playing = playing;
        // Seconds to milliseconds, rounded: 12.3456 s becomes 12346 ms.
        NowPlayingState.position = Math.round(pos * 1000d);
        NowPlayingState.duration = Math.round(dur * 1000d);

        // Пустой заголовок = «ничего не играет» — снимаем уведомление.
        if (NowPlayingState.title.trim().isEmpty()) {
            // Titles of only spaces count as empty too, since the check trims.
            stopInternal();
            call.resolve();
            return;
        }

        SharedPreferences sp = getContext().getSharedPreferences("spimy_np", Context.MODE_PRIVATE);
        final String newKey = artwork != null ? Integer.toString(artwork.hashCode()) : "";

        // Декод обложки из base64 и запись в файл выполняются не на потоке JS-бриджа.
        // The service executor runs the updates one at a time, in the order they came.
        NowPlayingService.executor.execute(() -> {
            // artReset deletes the stored cover and empties the saved key before any new artwork
            // is considered.
            if (artReset) {
                try {
                    new File(getContext().getFilesDir(), "np_art.png").delete();
                } catch (Throwable ignore) { }
                WidgetStore.artVersion.incrementAndGet();
                sp.edit().putString("art_key", "").apply();
            }
            // art_key holds the hashCode string of the last artwork written to np_art.png, or empty
            // after a reset.
            String artKey = sp.getString("art_key", "");
            // Strings of 64 characters or fewer are skipped, as is artwork whose hash equals the
            // saved key, so an unchanged cover is not decoded on every update.
            if (artwork != null && artwork.length() > 64 && !newKey.equals(artKey)) {
                // Decoding starts right after the 8-character ;base64, marker; a string without it
                // leaves bmp null and nothing is written.
                int comma = artwork.indexOf(";base64,");
                Bitmap bmp = null;
                if (comma >= 0) {
                    try {
                        byte[] bytes = Base64.decode(artwork.substring(comma + 8), Base64.DEFAULT);
                        bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    } catch (Throwable ignore) { }
                }
                if (bmp != null) {
                    try {
                        File f = new File(getContext().getFilesDir(), "np_art.png");
                        FileOutputStream os = new FileOutputStream(f);
                        bmp.compress(Bitmap.CompressFormat.PNG, 92, os);
                        os.close();
                    } catch (Throwable ignore) { }
                    WidgetStore.artVersion.incrementAndGet();
                    // The key is saved only when a bitmap decoded, so undecodable artwork is tried
                    // again on the next update.
                    sp.edit().putString("art_key", newKey).apply();
                }
            }

            Intent si = new Intent(getContext(), NowPlayingService.class);
            // A stop that came after this update has emptied the title; the service then stays
            // down.
            synchronized (NowPlayingPlugin.class) {
                if (!NowPlayingState.title.trim().isEmpty()) {
                    try {
                        // From SDK 26 the start goes through ForegroundServiceStarter; if starting
                        // throws, a plain startService is tried once more.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ForegroundServiceStarter.start(getContext(), si);
                        } else {
                            getContext().startService(si);
                        }
                    } catch (Throwable th) {
                        try { getContext().startService(si); } catch (Throwable ignore) { }
                    }
                }
            }
            Context context = getContext();
            // The task is queued with the application context, and only when a context is
            // available.
            if (context != null) {
                Context appContext = context.getApplicationContext();
                NowPlayingService.executor.execute(new ContextTask(appContext, 1));
            }

            // Resolves only after the cover and service steps, from the worker thread.
            JSObject out = new JSObject();
            out.put("ok", true);
            call.resolve(out);
        });
    }

    @PluginMethod
    public void stop(PluginCall call) {
        stopInternal();
        call.resolve();
    }
}
