// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// a playback state from which the caller builds android.media.session.PlaybackState.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.ArrayList;

public final class PlaybackStateCompat {
    public final int a;
    public final long b;
    public final long c;
    public final float d;
    public final long e;
    public final int f;
    public final CharSequence g;
    public final long h;
    public final ArrayList<CustomAction> i;
    public final long j;
    public final Bundle k;
    /** The platform state, built once by the caller. */
    public PlaybackState l;

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed, long actions,
            int errorCode, CharSequence errorMessage, long updateTime, ArrayList<CustomAction> customActions,
            long activeItemId, Bundle extras) {
        a = state;
        b = position;
        c = bufferedPosition;
        d = speed;
        e = actions;
        f = errorCode;
        g = errorMessage;
        h = updateTime;
        i = customActions;
        j = activeItemId;
        k = extras;
    }

    public static final class CustomAction {
        public String a;
        public CharSequence b;
        public int c;
        public Bundle d;
    }
}
