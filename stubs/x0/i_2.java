// Stand-in for AndroidX support code under the shrunk name that NowPlayingService uses;
// one shrunk class in two roles: new i_2(1) is MediaMetadataCompat.Builder, whose Bundle is b,
// and new i_2(26, false) is the notification's DecoratedCustomViewStyle.
package x0;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class i_2 {
    public final Object b;

    /** The metadata builder. */
    public i_2(int kind) {
        b = new Bundle();
    }

    /** The decorated custom view style. */
    public i_2(int kind, boolean unused) {
        b = null;
    }

    public void y(String key, String value) {
        ((Bundle) b).putCharSequence(key, value);
    }

    public void x(String key, Bitmap value) {
        ((Bundle) b).putParcelable(key, value);
    }
}
