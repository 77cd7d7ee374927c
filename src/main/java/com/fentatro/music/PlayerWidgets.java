/*
 * Builds the RemoteViews for the small, medium and large home-screen player from saved playback
 * state, wiring the card to open MainActivity and the buttons to broadcasts for
 * WidgetActionReceiver. Title, artist, playing flag and accent come from WidgetStore prefs, while
 * position and duration come from the "spimy_now" prefs. Artwork bitmaps and the play button live
 * in static fields reused across refreshes. warmCache must run before the cached cover fields are
 * read, and it reloads them when WidgetStore.artVersion changes or no cover is held.
 */
package com.fentatro.music;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.Locale;

/** Домашние виджеты плеера: маленький, средний, большой. */
final class PlayerWidgets {

    private PlayerWidgets() {}

    /** PendingIntent на фоновый экшен в WidgetActionReceiver. */
    public static PendingIntent actionPI(Context c, String action, int code) {
        // Each action gets its own intent action, e.g. "toggle" becomes
        // "com.fentatro.music.WIDGET_TOGGLE", so with their distinct request codes the three
        // button intents stay separate; FLAG_UPDATE_CURRENT refreshes the extra on an existing
        // one.
        Intent i = new Intent(c, WidgetActionReceiver.class);
        i.setAction("com.fentatro.music.WIDGET_" + action.toUpperCase());
        i.putExtra("action", action);
        return PendingIntent.getBroadcast(
                c, code, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Any class other than the small or large widget gets the medium layout. Tap and button
     * intents are attached even with no saved track, so the empty widget still opens the app and
     * sends commands.
     */
    public static RemoteViews build(Context c, Class<?> kls) {
        int layout;
        if (kls == PlayerWidgetSmall.class)  layout = R.layout.widget_player_small;
        else if (kls == PlayerWidgetLarge.class) layout = R.layout.widget_player_large;
        else layout = R.layout.widget_player_medium;

        RemoteViews v = new RemoteViews(c.getPackageName(), layout);

        SharedPreferences p  = WidgetStore.prefs(c);
        String title   = p.getString("title", "");
        String artist  = p.getString("artist", "");
        boolean playing= p.getBoolean("playing", false);
        int accent     = p.getInt("accent", 0xFF6750A4);
        SharedPreferences np = c.getSharedPreferences("spimy_now", Context.MODE_PRIVATE);
        long posMs = np.getLong("pos", 0L);
        long durMs = np.getLong("dur", 0L);

        // Visibility depends on the title alone; a saved artist or artwork without a title still
        // shows the empty state.
        boolean empty = title == null || title.isEmpty();
        v.setViewVisibility(R.id.w_empty,   empty ? View.VISIBLE : View.GONE);
        v.setViewVisibility(R.id.w_content, empty ? View.GONE : View.VISIBLE);

        // Tap на карточке → открыть приложение, не создавая новый инстанс активности.
        Intent openIntent = new Intent(c, MainActivity.class);
        openIntent.setAction(Intent.ACTION_MAIN);
        openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        v.setOnClickPendingIntent(R.id.w_root, PendingIntent.getActivity(c, 77, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        v.setOnClickPendingIntent(R.id.w_play, actionPI(c, "toggle", 1));
        v.setOnClickPendingIntent(R.id.w_prev, actionPI(c, "prev",   2));
        v.setOnClickPendingIntent(R.id.w_next, actionPI(c, "next",   3));

        if (!empty) {
            warmCache(c);
            // The static fields are read only after warmCache has brought them up to the current
            // artwork version.
            Bitmap cover = cCover;
            Bitmap bg    = cBg;

            if (cover != null) {
                // The small widget uses the cover as a full background under a scrim; the other
                // sizes show a rounded cover over the separate background image.
                if (kls == PlayerWidgetSmall.class) {
                    v.setImageViewBitmap(R.id.w_bg, cover);
                    v.setViewVisibility(R.id.w_scrim, View.VISIBLE);
                } else {
                    // round400 уже просколена warmCache'ом — переиспользуем,
                    // а не делаем new Canvas + Bitmap.createBitmap на каждый тик.
                    Bitmap round = cRound400 != null ? cRound400 : rounded(cover, 400, 72);
                    v.setImageViewBitmap(R.id.w_cover, round);
                    if (bg != null) v.setImageViewBitmap(R.id.w_bg, bg);
                }
            } else if (kls == PlayerWidgetSmall.class) {
                v.setImageViewResource(R.id.w_bg, R.drawable.widget_cover_bg);
            }

            v.setTextViewText(R.id.w_title,  title);
            v.setTextViewText(R.id.w_artist, (artist == null || artist.isEmpty()) ? "Spimy" : artist);
            v.setImageViewBitmap(R.id.w_play, playCached(160, accent, playing));
            v.setTextViewText(R.id.w_time, fmt(posMs) + " / " + fmt(durMs));
            // Progress is in thousandths: 90 s of 180 s gives 500, a position past the duration is
            // capped at 1000, and a zero duration gives 0 instead of dividing by zero.
            int pct = durMs > 0 ? (int) Math.min(1000L, posMs * 1000L / durMs) : 0;
            v.setProgressBar(R.id.w_prog, 1000, pct, false);

            // The small layout hides prev and next, though their click intents were still set
            // above.
            if (kls == PlayerWidgetSmall.class) {
                v.setViewVisibility(R.id.w_prev, View.GONE);
                v.setViewVisibility(R.id.w_next, View.GONE);
            }
        }
        return v;
    }

    /** Центр-кроп в квадрат заданного размера. */
    private static Bitmap centerCrop(Bitmap src, int square) {
        int w = src.getWidth(), h = src.getHeight();
        if (w == 0 || h == 0) return src;
        Matrix m = new Matrix();
        float scale = Math.max(square / (float) w, square / (float) h);
        m.postScale(scale, scale);
        m.postTranslate((square - w * scale) / 2f, (square - h * scale) / 2f);
        try {
            Bitmap out = Bitmap.createBitmap(square, square, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(src, m, new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        } catch (Throwable t) { return src; }
    }

    public static int contrastOn(int c) {
        // Weighted luma from 0 to 1: the default accent 0xFF6750A4 gives about 0.38 and so a white
        // icon, while colours above 0.6 get black.
        double l = (0.299 * Color.red(c) + 0.587 * Color.green(c) + 0.114 * Color.blue(c)) / 255.0;
        return l > 0.6 ? Color.BLACK : Color.WHITE;
    }

    public static String fmt(long ms) {
        // Minutes are not split into hours: 125000 ms gives "2:05" and 3725000 ms gives "62:05";
        // zero or negative gives "0:00".
        if (ms <= 0) return "0:00";
        long s = ms / 1000;
        return (s / 60) + ":" + String.format(Locale.US, "%02d", s % 60);
    }

    /** Кнопка Play/Pause: круг цвета акцента с контрастной иконкой. */
    public static Bitmap playButton(int size, int accent, boolean playing) {
        Bitmap bm = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bm);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(accent);
        float c = size / 2f;
        cv.drawCircle(c, c, c, p);

        Paint icon = new Paint(Paint.ANTI_ALIAS_FLAG);
        icon.setColor(contrastOn(accent));
        // The icon spans 34% of the button; at the size 160 used by build that is about 54 px, so
        // each pause bar is about 17 px wide and sits about 8 px from centre.
        float s = size * 0.34f;
        if (playing) {
            // Pause — две вертикальные полоски
            float bw = s * 0.32f, gap = s * 0.30f / 2;
            RectF l = new RectF(c - gap - bw, c - s / 2, c - gap, c + s / 2);
            RectF r = new RectF(c + gap, c - s / 2, c + gap + bw, c + s / 2);
            cv.drawRoundRect(l, 3, 3, icon);
            cv.drawRoundRect(r, 3, 3, icon);
        } else {
            // Play triangle — лёгкий сдвиг вправо для визуального центра
            Path tri = new Path();
            tri.moveTo(c - 0.30f * s, c - 0.52f * s);
            tri.lineTo(c + 0.56f * s, c);
            tri.lineTo(c - 0.30f * s, c + 0.52f * s);
            tri.close();
            cv.drawPath(tri, icon);
        }
        return bm;
    }

    /** Кэш play-bitmap с ключом (size|accent|playing) — не пере-рисуем если ничего не изменилось. */
    private static String cPlayKey = "";
    private static Bitmap cPlay;
    /**
     * Only one bitmap is held, so each flip between playing and paused redraws it.
     */
    private static Bitmap playCached(int size, int accent, boolean playing) {
        String key = size + ":" + accent + ":" + playing;
        if (!key.equals(cPlayKey) || cPlay == null) {
            cPlay = playButton(size, accent, playing);
            cPlayKey = key;
        }
        return cPlay;
    }

    /** Скруглённая обрезка картинки «center-crop»-ом в центре квадрата. */
    public static Bitmap rounded(Bitmap src, int size, float rx) {
        // The crop feeds a clamped BitmapShader that fills a rounded rectangle, so the corners
        // outside the radius stay transparent in the fresh ARGB bitmap.
        Bitmap crop = centerCrop(src, size);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(out);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setShader(new BitmapShader(crop, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        cv.drawRoundRect(new RectF(0, 0, size, size), rx, rx, p);
        return out;
    }

    /** Кэш подготовленной обложки: обложка, фон и скруглённая 400px. */
    private static int cacheVer = -1;
    private static Bitmap cCover, cBg, cRound400;
    private static void warmCache(Context c) {
        int v = WidgetStore.artVersion.get();
        // With no artwork file cCover stays null, so every build retries the loads regardless of
        // the version.
        if (v == cacheVer && cCover != null) return;
        // Сначала скруглённый файл, иначе — квадратная обложка.
        Bitmap round = WidgetStore.loadScaled(new File(c.getFilesDir(), "np_art_round.png"), 400);
        if (round == null) {
            round = WidgetStore.loadScaled(new File(c.getFilesDir(), "np_art.png"), 400);
        }
        cCover  = round;
        // Background and the 400 px rounded copy are prepared only when a cover loaded; the copy
        // is rounded again even when it came from the already rounded file.
        cBg     = round != null ? WidgetStore.loadScaled(new File(c.getFilesDir(), "np_art_bg.png"), 600) : null;
        cRound400 = round != null ? rounded(round, 400, 72) : null;
        // The version is recorded last, after all three fields are set.
        cacheVer = v;
    }
}
