package com.fentatro.music;

import static android.Manifest.permission.READ_MEDIA_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.getcapacitor.JSObject;

import device.MediaStoreProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class MusicLibraryTest extends BridgeTest {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    @Before
    public void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Adds a music row and returns its id. */
    private long track(String title, String artist, long durationMs, int isMusic, String fileName,
            File data) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("artist", artist);
        v.put("album", "Album");
        v.put("album_id", 7);
        v.put("duration", durationMs);
        v.put("_size", 1234);
        v.put("date_added", 1700000000L);
        v.put("_display_name", fileName);
        v.put("mime_type", "audio/mpeg");
        v.put("track", 3);
        v.put("is_music", isMusic);
        v.put("_data", data == null ? null : data.getPath());
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
        return Long.parseLong(uri.getLastPathSegment());
    }

    private File file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void scanListsMusicOnlyWithAccess() throws Exception {
        track("beta", "  Band  ", 200_000, 1, "beta.mp3", null);
        long alpha = track("Alpha", "<unknown>", 185_500, 1, "alpha.mp3", null);
        track(" ", "Band", 60_000, 1, "gamma song.mp3", null);
        track("Clip", "Band", 15_000, 1, "clip.mp3", null);
        track("Ringtone", "Band", 60_000, 0, "ring.mp3", null);

        JSObject denied = resolved(call("MusicLibrary", "scan", new JSObject()));
        assertFalse(denied.getBoolean("granted"));
        assertEquals(0, denied.getJSONArray("tracks").length());

        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO);
        JSONArray tracks = resolved(call("MusicLibrary", "scan", new JSObject())).getJSONArray("tracks");
        assertEquals(3, tracks.length());
        String[] titles = {tracks.getJSONObject(0).getString("title"),
                tracks.getJSONObject(1).getString("title"), tracks.getJSONObject(2).getString("title")};
        assertArrayEquals(new String[] {"gamma song", "Alpha", "beta"}, titles);
        JSONObject a = tracks.getJSONObject(1);
        assertEquals(String.valueOf(alpha), a.getString("mediaId"));
        assertEquals("content://media/external/audio/media/" + alpha, a.getString("uri"));
        assertEquals("Неизвестный исполнитель", a.getString("artist"));
        assertEquals(186, a.getInt("duration"));
        assertEquals(1_700_000_000_000L, a.getLong("addedAt"));
        assertEquals("7", a.getString("albumId"));
        assertEquals("Band", tracks.getJSONObject(2).getString("artist"));
    }

    @Test
    public void materializeCopiesTheTrackOnce() throws Exception {
        byte[] bytes = "ID3 track bytes".getBytes();
        File source = file("song.mp3", bytes);
        long id = track("Song", "Band", 60_000, 1, "song.mp3", source);
        JSObject options = new JSObject()
                .put("uri", "content://media/external/audio/media/" + id).put("name", "Song.FLAC");

        JSObject first = resolved(call("MusicLibrary", "materialize", options));
        File copy = new File(new File(app.getFilesDir(), "music"), "m" + id + ".flac");
        assertEquals(copy.getAbsolutePath(), first.getString("path"));
        assertEquals(bytes.length, first.getLong("size"));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        assertTrue(source.delete());
        assertEquals(copy.getAbsolutePath(),
                resolved(call("MusicLibrary", "materialize", options)).getString("path"));

        assertEquals("Нет ссылки на файл",
                rejection(call("MusicLibrary", "materialize", new JSObject().put("uri", ""))));
    }

    @Test
    public void clearCacheEmptiesTheCopyFolder() throws Exception {
        File dir = new File(app.getFilesDir(), "music");
        resolved(call("MusicLibrary", "clearCache", new JSObject()));

        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "m1.mp3").toPath(), new byte[] {1});
        Files.write(new File(dir, "m2.mp3.tmp").toPath(), new byte[] {2});
        resolved(call("MusicLibrary", "clearCache", new JSObject()));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void albumArtGivesAScaledJpegOrNull() throws Exception {
        Bitmap cover = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        File png = new File(app.getCacheDir(), "cover.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            cover.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ContentValues v = new ContentValues();
        v.put("album_id", 5);
        v.put("_data", png.getPath());
        app.getContentResolver().insert(ALBUM_ART, v);

        String data = resolved(call("MusicLibrary", "albumArt",
                new JSObject().put("albumId", "5").put("size", 100))).getString("data");
        String prefix = "data:image/jpeg;base64,";
        assertTrue(data.startsWith(prefix));
        byte[] jpeg = Base64.decode(data.substring(prefix.length()), Base64.DEFAULT);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(100, back.getWidth());
        assertEquals(75, back.getHeight());

        assertTrue(resolved(call("MusicLibrary", "albumArt", new JSObject().put("albumId", "6")))
                .isNull("data"));
    }
}
