/*
 * Capacitor plugin "Widgets" through which the web layer drives the home-screen widgets. update
 * writes the cheap fields to WidgetStore prefs at once and queues updateInBackground on
 * NowPlayingService.executor. That step clears or decodes artwork, writes the three image files
 * PlayerWidgets loads, asks the widgets to refresh and only then resolves the call. clear wipes
 * the same prefs and refreshes, requestPin asks the launcher to pin one size, and pendingAction
 * hands over the action MainActivity kept for later.
 */
package com.fentatro.music;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import compat.ForegroundServiceStarter;

import java.io.File;

@CapacitorPlugin(name = "Widgets")
public class WidgetsPlugin extends Plugin {

    /** Запрашиваем системное окно «Закрепить виджет» (Android O+). */
    @PluginMethod
    public void requestPin(PluginCall call) {
        // Any size other than "small" or "large", including a missing one, pins the medium widget.
        String size = call.getString("size", "medium");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { call.reject("unsupported"); return; }
        Class<?> kls = "small".equals(size)  ? PlayerWidgetSmall.class
                    : "large".equals(size)   ? PlayerWidgetLarge.class
                    : PlayerWidgetMedium.class;
        AppWidgetManager mgr = AppWidgetManager.getInstance(getContext());
        // Checked before the hop to the UI thread, so launchers without pin support reject at
        // once.
        if (!mgr.isRequestPinAppWidgetSupported()) { call.reject("unsupported"); return; }
        // Запрос закрепления выполняем в UI-потоке.
        runOnUi(() -> {
            ComponentName cn = new ComponentName(getContext(), kls);
            boolean ok = ForegroundServiceStarter.requestPinAppWidget(mgr, cn);
            // The call settles inside the runnable, from what
            // ForegroundServiceStarter.requestPinAppWidget returns.
            if (ok) call.resolve();
            else call.reject("unsupported");
        });
    }

    @PluginMethod
    public void clear(PluginCall call) {
        WidgetStore.prefs(getContext()).edit().clear().apply();
        WidgetStore.refreshWidgets(getContext());
        call.resolve();
    }

    /** Возвращает отложенный экшен виджета из MainActivity. */
    @PluginMethod
    public void pendingAction(PluginCall call) {
        JSObject res = new JSObject();
        res.put("action", MainActivity.takePendingAction());
        call.resolve(res);
    }

    @PluginMethod
    public void update(PluginCall call) {
        // Дешёвые поля пишем в SharedPreferences синхронно, а тяжёлый код
        // с Bitmap уезжает в фоновый поток.
        String title    = call.getString("title", "");
        String artist   = call.getString("artist", "");
        boolean playing = Boolean.TRUE.equals(call.getBoolean("playing", false));
        String artwork  = call.getString("artwork", null);
        boolean artReset = Boolean.TRUE.equals(call.getBoolean("artReset", false));
        String accentStr = call.getString("accent", "#6750A4");
        // Position and duration arrive in seconds and are stored as rounded milliseconds, e.g.
        // 12.3456 s becomes 12346 ms.
        long posMs = Math.round(call.getDouble("position", 0.0) * 1000);
        long durMs = Math.round(call.getDouble("duration", 0.0) * 1000);
        int color;
        // An unparsable accent falls back to the same colour PlayerWidgets.build uses when none is
        // stored.
        try { color = Color.parseColor(accentStr); }
        catch (Throwable t) { color = 0xFF6750A4; }

        WidgetStore.prefs(getContext()).edit()
                .putString("title",  title == null ? "" : title)
                .putString("artist", artist == null ? "" : artist)
                .putBoolean("playing", playing)
                .putInt("accent", color)
                .putLong("pos", posMs)
                .putLong("dur", durMs)
                .apply();

        // Тяжёлая работа — отдельным потоком, чтобы не блокировать UI.
        // The service executor runs the updates one at a time, in the order they came.
        NowPlayingService.executor.execute(() -> updateInBackground(artReset, artwork, call));
    }

    private void updateInBackground(boolean artReset, String artwork, PluginCall call) {
        // The reset runs before new artwork is handled, so one call can drop the old files and
        // save a new image; zeroing art_hash makes that image decode even if it equals the
        // previous one.
        if (artReset) {
            // Сброс обложки: удаляем файлы и хэш, поднимаем версию кэша.
            Context c = getContext();
            try {
                new File(c.getFilesDir(), "np_art.png").delete();
                new File(c.getFilesDir(), "np_art_round.png").delete();
                new File(c.getFilesDir(), "np_art_bg.png").delete();
            } catch (Throwable t) {}
            WidgetStore.prefs(c).edit().putInt("art_hash", 0).apply();
            WidgetStore.artVersion.incrementAndGet();
        }
        // Strings of 64 characters or fewer are ignored, and the String hash of the data URL
        // decides whether the image changed, so repeating the same artwork skips decoding.
        if (artwork != null && artwork.length() > 64) {
            int h = artwork.hashCode();
            int old = WidgetStore.prefs(getContext()).getInt("art_hash", 0);
            if (old != h) {
                Bitmap bm = decode(artwork);
                // The hash is stored only after a successful decode and save, so a failed image is
                // retried on the next update.
                if (bm != null) {
                    saveArtwork(bm);
                    WidgetStore.prefs(getContext()).edit().putInt("art_hash", h).apply();
                }
            }
        }

        // Просим все виджеты обновиться
        WidgetStore.refreshWidgets(getContext());
        // Resolving after the file writes and refresh lets the web side await the finished update.
        call.resolve();
    }

    /** Запускает Runnable в UI-потоке Activity, а без Activity — в текущем. */
    private void runOnUi(Runnable r) {
        Activity a = getActivity();
        if (a != null) a.runOnUiThread(r);
        else r.run();
    }

    private Bitmap decode(String dataUrl) {
        try {
            // Expects a data URL such as "data:image/png;base64,...": the payload starts 8
            // characters after the marker, the marker's own length. Any parse or decode failure
            // gives null.
            int comma = dataUrl.indexOf(";base64,");
            if (comma < 0) return null;
            byte[] bytes = Base64.decode(dataUrl.substring(comma + 8), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Throwable t) { return null; }
    }

    /** Предварительно нарезает обложку в три файла (квадрат, скруглённый, размытый фон). */
    private void saveArtwork(Bitmap src) {
        // The square file is written first, then the rounded one that PlayerWidgets.warmCache
        // prefers, then the background.
        Bitmap sq = centerCrop(src, 512);
        WidgetStore.saveBitmap(getContext(), sq, "np_art.png");
        WidgetStore.saveBitmap(getContext(), PlayerWidgets.rounded(sq, 360, 52),
                "np_art_round.png");
        // Размытый фон: уменьшаем до 28px и растягиваем обратно до 640px
        Bitmap bg = Bitmap.createScaledBitmap(
                Bitmap.createScaledBitmap(sq, 28, 28, true), 640, 640, true);
        Bitmap out = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(out);
        Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
        cv.drawBitmap(bg, 0, 0, p);
        WidgetStore.saveBitmap(getContext(), out, "np_art_bg.png");
    }

    private Bitmap centerCrop(Bitmap src, int square) {
        int w = src.getWidth(), h = src.getHeight();
        Matrix m = new Matrix();
        // The same cover-scale rule as PlayerWidgets.centerCrop: 1024×768 into 512 scales by 2/3
        // and shifts left by about 85 px.
        float s = Math.max(square / (float) w, square / (float) h);
        m.postScale(s, s);
        m.postTranslate((square - w * s) / 2f, (square - h * s) / 2f);
        Bitmap out = Bitmap.createBitmap(square, square, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
