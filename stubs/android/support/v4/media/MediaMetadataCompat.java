// Stand-in for AndroidX's MediaMetadataCompat, as NowPlayingService uses it: a Bundle of metadata
// that parcels into android.media.MediaMetadata.
package android.support.v4.media;

import android.media.MediaMetadata;
import android.os.Bundle;
import android.os.Parcel;

import androidx.collection.ArrayMap;

public final class MediaMetadataCompat {
    /** The value type of a metadata key; 0 is a long. */
    public static final ArrayMap<String, Integer> c = new ArrayMap<>();

    static {
        c.put("android.media.metadata.DURATION", 0);
    }

    public final Bundle a;
    /** The platform metadata, built once by the caller. */
    public MediaMetadata b;

    public MediaMetadataCompat(Bundle bundle) {
        a = new Bundle(bundle);
    }

    /** Writes the metadata as MediaMetadata.CREATOR reads it: the bundle, then no bitmap size limit. */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(a);
        dest.writeInt(Integer.MAX_VALUE);
    }
}
