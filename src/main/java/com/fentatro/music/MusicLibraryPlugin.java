/*
 * Bridges the web layer to the device's audio library through MediaStore: it reports and requests
 * read access, lists music tracks as JSON, copies a chosen track into app-private storage, empties
 * that copy folder, and returns album covers as JPEG data URLs. Access checks pick the permission
 * alias by SDK level, and scan answers granted false before any query runs. Scanning, copying and
 * cover decoding each run on a new thread that resolves or rejects the call itself, so the bridge
 * method returns at once. Copies live under files/music as m plus the media id plus an extension,
 * which lets materialize reuse them and clearCache remove them.
 */
package com.fentatro.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;

/**
 * The three aliases are the keys used by getPermissionState and requestPermissionForAlias below;
 * audio and storage are alternatives chosen by accessAlias, and notifications is requested only on
 * SDK 33 and above.
 */
@CapacitorPlugin(
        name = "MusicLibrary",
        permissions = {
                @Permission(strings = "android.permission.READ_MEDIA_AUDIO", alias = "audio"),
                @Permission(strings = "android.permission.READ_EXTERNAL_STORAGE", alias = "storage"),
                @Permission(strings = "android.permission.POST_NOTIFICATIONS", alias = "notifications")
        }
)
public class MusicLibraryPlugin extends Plugin {

    // These strings must match the alias values declared in the annotation above.
    private static final String AUDIO_ALIAS = "audio";
    private static final String STORAGE_ALIAS = "storage";

    // True only when the alias for the running SDK is granted; scan uses it as its gate.
    public boolean hasAudioAccess() {
        return granted(accessAlias());
    }

    // SDK 33 and above reads audio through READ_MEDIA_AUDIO, older releases through
    // READ_EXTERNAL_STORAGE; e.g. SDK 34 yields audio, SDK 30 yields storage.
    private String accessAlias() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? AUDIO_ALIAS : STORAGE_ALIAS;
    }

    // Any state other than GRANTED, including one still waiting for a prompt, counts as not
    // granted.
    private boolean granted(String alias) {
        return getPermissionState(alias) == PermissionState.GRANTED;
    }

    // Every permission method replies with this same shape, a single boolean granted field.
    private void resolveGranted(PluginCall call, boolean granted) {
        JSObject out = new JSObject();
        out.put("granted", granted);
        call.resolve(out);
    }

    // ---------- скан медиатеки ----------

    public static void runScan(MusicLibraryPlugin self, PluginCall call) {
        // Entry point for the thread started in scan; it only forwards, so the result or the error
        // is delivered from queryTracks.
        self.queryTracks(call);
    }

    // Queries music of at least 20 s sorted by title ignoring case, builds one JSON object per
    // row, and resolves once with granted true and the whole list; any failure rejects instead,
    // and the cursor is closed either way.
    private void queryTracks(PluginCall call) {
        // JSArray is used through the JSONArray type so it can be put straight into the JSObject
        // result.
        JSONArray arr = new JSArray();
        Cursor cursor = null;
        try {
            ContentResolver cr = getContext().getContentResolver();
            Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Column order here fixes the numeric indexes read from the cursor below; reordering
            // or inserting a column shifts every getX index.
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.MIME_TYPE,
                    MediaStore.Audio.Media.TRACK
            };

            // Keeps rows flagged as music with a duration of 20000 ms or more, so a 15 s clip is
            // skipped while a 3 min song passes.
            String selection = MediaStore.Audio.Media.IS_MUSIC + "!=0"
                    + " AND " + MediaStore.Audio.Media.DURATION + ">=20000";

            // Selection args are null because the filter values are already literal in the string.
            cursor = cr.query(collection, projection, selection, null,
                    MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC");

            // A null cursor counts as no tracks, so the call still resolves with an empty list and
            // granted true.
            if (cursor != null) {
                // Индексы колонок совпадают с порядком в projection.
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String title = cursor.getString(1);
                    String artist = cursor.getString(2);
                    String album = cursor.getString(3);
                    long albumId = cursor.getLong(4);
                    long durMs = cursor.getLong(5);
                    long size = cursor.getLong(6);
                    long added = cursor.getLong(7);
                    String name = cursor.getString(8);
                    String mime = cursor.getString(9);
                    int trackNo = cursor.getInt(10);

                    // Fallback title is the display name without its extension, e.g. song.mp3
                    // becomes song; with no display name a fixed placeholder is used.
                    if (title == null || title.trim().isEmpty()) {
                        title = name != null ? stripExt(name) : "Без названия";
                    }

                    JSObject t = new JSObject();
                    t.put("mediaId", String.valueOf(id));
                    // This content uri is what materialize later parses back with
                    // ContentUris.parseId to name its copy.
                    t.put("uri", ContentUris.withAppendedId(collection, id).toString());
                    t.put("title", title.trim());
                    t.put("artist", cleanArtist(artist));
                    t.put("album", album == null ? "" : album.trim());
                    // Sent as a string; albumArt later reads it back with Long.parseLong.
                    t.put("albumId", String.valueOf(albumId));
                    // Milliseconds to whole seconds, rounding half up: 185499 ms gives 185, 185500
                    // ms gives 186.
                    t.put("duration", (int) Math.round(durMs / 1000.0));
                    t.put("size", size);
                    // DATE_ADDED is in seconds, so it is scaled to milliseconds; 1000 becomes
                    // 1000000.
                    t.put("addedAt", added * 1000L);
                    t.put("fileName", name == null ? "" : name);
                    t.put("mime", mime == null ? "" : mime);
                    t.put("trackNo", trackNo);
                    arr.put(t);
                }
            }

            JSObject out = new JSObject();
            out.put("granted", true);
            out.put("tracks", arr);
            call.resolve(out);
        } catch (Throwable th) {
            // When getMessage is null the text simply ends with null.
            call.reject("Не удалось прочитать музыку: " + th.getMessage());
        } finally {
            if (cursor != null) {
                // Close errors are swallowed so they cannot replace the resolve or reject already
                // sent.
                try { cursor.close(); } catch (Throwable ignore) { }
            }
        }
    }

    // Null, blank, or any value containing the <unknown> marker collapses to one placeholder;
    // otherwise surrounding spaces are trimmed.
    private String cleanArtist(String artist) {
        if (artist == null || artist.trim().isEmpty() || artist.contains("<unknown>")) {
            return "Неизвестный исполнитель";
        }
        return artist.trim();
    }

    // dot > 0 leaves names starting with a dot intact: .hidden stays .hidden, while a.b.mp3
    // becomes a.b.
    private String stripExt(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---------- разрешения ----------

    @PluginMethod
    public void checkAccess(PluginCall call) {
        // Reports the current state only; it never shows a prompt.
        resolveGranted(call, granted(accessAlias()));
    }

    // Skips the system prompt when already granted; otherwise the same call is handed to
    // accessCallback once the user answers.
    @PluginMethod
    public void requestAccess(PluginCall call) {
        String alias = accessAlias();
        if (granted(alias)) {
            resolveGranted(call, true);
            return;
        }
        // The callback name string must match the accessCallback method name exactly.
        requestPermissionForAlias(alias, call, "accessCallback");
    }

    @PermissionCallback
    private void accessCallback(PluginCall call) {
        // Reads the state again, so a denial resolves with granted false instead of rejecting.
        resolveGranted(call, granted(accessAlias()));
    }

    @PluginMethod
    public void requestNotifications(PluginCall call) {
        // Below SDK 33 notifications need no runtime grant, so it reports granted without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            resolveGranted(call, true);
            return;
        }
        if (granted("notifications")) {
            resolveGranted(call, true);
            return;
        }
        requestPermissionForAlias("notifications", call, "notifCallback");
    }

    @PermissionCallback
    private void notifCallback(PluginCall call) {
        resolveGranted(call, granted("notifications"));
    }

    @PluginMethod
    public void scan(PluginCall call) {
        // Denied access resolves with granted false and no tracks; rejection is left for query
        // failures inside queryTracks.
        if (!hasAudioAccess()) {
            JSObject out = new JSObject();
            out.put("granted", false);
            out.put("tracks", new JSArray());
            call.resolve(out);
            return;
        }
        // The MediaStore query runs off the bridge thread, and the call is resolved from that
        // worker.
        new Thread(() -> runScan(this, call)).start();
    }

    // ---------- материализация и обложки ----------

    private String extOf(String name) {
        // Returns the lowercase extension with its dot when 1 to 4 characters follow the dot, else
        // .mp3: Song.FLAC gives .flac, a.webm gives .webm, x.tracks gives .mp3, and a name ending
        // in a dot gives .mp3.
        if (name != null) {
            String lower = name.toLowerCase();
            int dot = lower.lastIndexOf('.');
            if (dot > 0 && dot < lower.length() - 1) {
                String ext = lower.substring(dot);
                if (ext.length() <= 5) return ext;
            }
        }
        return ".mp3";
    }

    public static void runMaterialize(MusicLibraryPlugin self, String uriStr, PluginCall call, String fileName) {
        // Entry point for the materialize worker thread; it only forwards to materializeFile.
        self.materializeFile(uriStr, call, fileName);
    }

    // Copies the content uri into files/music once and resolves with its absolute path and size;
    // an existing non-empty copy is returned without reading the source again.
    private void materializeFile(String uriStr, PluginCall call, String fileName) {
        try {
            Uri uri = Uri.parse(uriStr);
            // parseId takes the last path segment as the id; a uri without a numeric tail throws
            // and is rejected by the catch below.
            long mediaId = ContentUris.parseId(uri);
            File dir = new File(getContext().getFilesDir(), "music");
            // When the folder cannot be created the call is rejected before any stream is opened.
            if (!dir.exists() && !dir.mkdirs()) {
                call.reject("Нет места для музыки");
                return;
            }
            String ext = extOf(fileName);
            // The name depends only on mediaId and extension, so a track asked for with a
            // different file extension gets a separate copy.
            File out = new File(dir, "m" + mediaId + ext);
            // A zero-length file is not taken as a finished copy and is written again.
            if (out.exists() && out.length() > 0) {
                JSObject res = new JSObject();
                res.put("path", out.getAbsolutePath());
                res.put("size", out.length());
                call.resolve(res);
                return;
            }
            InputStream is = getContext().getContentResolver().openInputStream(uri);
            if (is == null) {
                call.reject("Файл недоступен");
                return;
            }
            // Data goes to a .tmp file first, so the final name appears only through the rename
            // after a complete copy.
            File tmp = new File(dir, "m" + mediaId + ext + ".tmp");
            OutputStream os = new FileOutputStream(tmp);
            byte[] buf = new byte[131072];
            int r;
            try {
                while ((r = is.read(buf)) > 0) {
                    os.write(buf, 0, r);
                }
            } finally {
                try { os.close(); } catch (Throwable ignore) { }
                try { is.close(); } catch (Throwable ignore) { }
            }
            // At this point any existing file is zero-length, since non-empty ones returned
            // earlier; it is removed because renameTo onto an existing file may fail.
            if (out.exists()) out.delete();
            // On rename failure the temp file is deleted before rejecting.
            if (!tmp.renameTo(out)) {
                tmp.delete();
                call.reject("Не удалось сохранить файл");
                return;
            }
            JSObject res = new JSObject();
            res.put("path", out.getAbsolutePath());
            res.put("size", out.length());
            call.resolve(res);
        } catch (Throwable th) {
            call.reject("Ошибка чтения: " + th.getMessage());
        }
    }

    @PluginMethod
    public void materialize(PluginCall call) {
        String uriStr = call.getString("uri");
        // The name only supplies the extension of the cached copy; empty falls back to .mp3 in
        // extOf.
        String name = call.getString("name", "");
        if (uriStr == null || uriStr.isEmpty()) {
            call.reject("Нет ссылки на файл");
            return;
        }
        new Thread(() -> runMaterialize(this, uriStr, call, name)).start();
    }

    @PluginMethod
    public void clearCache(PluginCall call) {
        try {
            // Deletes only direct entries of files/music, the cached copies and leftover .tmp
            // files; a missing folder makes listFiles return null and the call still resolves.
            File dir = new File(getContext().getFilesDir(), "music");
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) f.delete();
            }
            call.resolve();
        } catch (Throwable th) {
            // String.valueOf turns a null message into the text null.
            call.reject(String.valueOf(th.getMessage()));
        }
    }

    // Reads the cover for an album id in two passes, first bounds only, then a decode reduced by a
    // power of two, shrinks it so the longer side is at most size, and returns a JPEG data URL;
    // any failure, including a non-numeric id or a missing cover, returns null.
    private String fetchAlbumArt(String albumId, int size) {
        InputStream is = null;
        try {
            ContentResolver cr = getContext().getContentResolver();
            Uri artUri = ContentUris.withAppendedId(
                    Uri.parse("content://media/external/audio/albumart"),
                    Long.parseLong(albumId)
            );

            is = cr.openInputStream(artUri);
            if (is == null) return null;
            BitmapFactory.Options probe = new BitmapFactory.Options();
            probe.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, probe);
            // The bounds pass consumes the stream, so it is closed here and reopened for the real
            // decode.
            try { is.close(); } catch (Throwable ignore) { }
            is = null;

            int w = probe.outWidth;
            int h = probe.outHeight;
            // Doubles sample until the longer side divided by it is at most twice size: for
            // 3000x3000 and size 320, 3000, 1500 and 750 exceed 640, 375 does not, so sample ends
            // at 8.
            int sample = 1;
            while (Math.max(w, h) / sample > size * 2) sample *= 2;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = Math.max(1, sample);
            is = cr.openInputStream(artUri);
            if (is == null) return null;
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
            if (bmp == null) return null;

            int bw = bmp.getWidth();
            int bh = bmp.getHeight();
            // Scale is capped at 1 so small covers are never enlarged; a 375x375 decode with size
            // 320 scales by about 0.853 to 320x320.
            float scale = Math.min(1f, (float) size / Math.max(bw, bh));
            if (scale < 1f) {
                bmp = Bitmap.createScaledBitmap(bmp,
                        Math.max(1, Math.round(bw * scale)),
                        Math.max(1, Math.round(bh * scale)),
                        true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 82; NO_WRAP keeps the Base64 text on one line for the data URL.
            bmp.compress(Bitmap.CompressFormat.JPEG, 82, out);
            bmp.recycle();
            return "data:image/jpeg;base64,"
                    + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Throwable th) {
            return null;
        } finally {
            if (is != null) {
                try { is.close(); } catch (Throwable ignore) { }
            }
        }
    }

    @PluginMethod
    public void albumArt(PluginCall call) {
        // Missing albumId defaults to 0 and size to 320 pixels for the longer side.
        String albumId = call.getString("albumId", "0");
        int size = call.getInt("size", 320);
        new Thread(() -> {
            String data = fetchAlbumArt(albumId, size);
            JSObject res = new JSObject();
            // data is null when no cover could be read, and the call still resolves rather than
            // rejects.
            res.put("data", data);
            call.resolve(res);
        }).start();
    }
}
