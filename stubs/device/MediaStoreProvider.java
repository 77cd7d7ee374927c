// Stand-in for the device's media store (authority "media"), which Robolectric lacks. Tracks live
// in an in-memory SQLite table, so the app's projection, selection and sort order run as real
// SQL. insert adds a track (content://media/external/audio/media, MediaStore's column names with
// _data as the file) or an album cover (content://media/external/audio/albumart, album_id and
// _data); openFile serves the file of .../media/<id> and .../albumart/<albumId>.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER, duration INTEGER, _size INTEGER, date_added INTEGER,"
                + " _display_name TEXT, mime_type TEXT, track INTEGER, is_music INTEGER, _data TEXT)");
        db.execSQL("CREATE TABLE albumart (album_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    /** The third path segment names the table: media or albumart. */
    private static String table(Uri uri) {
        return "albumart".equals(uri.getPathSegments().get(2)) ? "albumart" : "audio";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String key = table(uri).equals("audio") ? "_id" : "album_id";
        try (Cursor c = db.query(table(uri), new String[] {"_data"}, key + "=?",
                new String[] {uri.getLastPathSegment()}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
