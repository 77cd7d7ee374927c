package com.fentatro.music;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** Общее состояние виджетов: настройки, файлы обложки и их версия. */
final class WidgetStore {

    /** Raised on every saved cover, so the cached bitmaps of the widgets and the service reload. */
    static final AtomicInteger artVersion = new AtomicInteger();

    private WidgetStore() {}

    /** The same "spimy_now" file from which PlayerWidgets.build reads pos and dur. */
    static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("spimy_now", Context.MODE_PRIVATE);
    }

    /** Rebuilds every placed widget of the three sizes from the stored state. */
    static void refreshWidgets(Context c) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(c);
        for (Class<?> kls : new Class<?>[] {
                PlayerWidgetSmall.class, PlayerWidgetMedium.class, PlayerWidgetLarge.class}) {
            int[] ids = mgr.getAppWidgetIds(new ComponentName(c, kls));
            if (ids != null && ids.length > 0) mgr.updateAppWidget(ids, PlayerWidgets.build(c, kls));
        }
    }

    /** Decodes the file to at most max pixels per side; null when it is missing or unreadable. */
    static Bitmap loadScaled(File f, int max) {
        Bitmap bm = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
        if (bm == null) return null;
        float scale = Math.min(1f, (float) max / Math.max(bm.getWidth(), bm.getHeight()));
        if (scale >= 1f) return bm;
        return Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                Math.max(1, Math.round(bm.getHeight() * scale)), true);
    }

    /** Writes the bitmap as a PNG into getFilesDir() and raises artVersion. */
    static void saveBitmap(Context c, Bitmap bm, String name) {
        try (OutputStream os = new FileOutputStream(new File(c.getFilesDir(), name))) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (IOException ignore) {
            // A failed write is ignored; artVersion is raised all the same.
        }
        artVersion.incrementAndGet();
    }
}
