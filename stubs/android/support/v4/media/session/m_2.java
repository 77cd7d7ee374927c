// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the session implementation of API 21, which holds the platform MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

public class m_2 {
    public final MediaSession a;
    public final MediaSessionCompat.Token b;
    /** Lock for broadcasts to e. */
    public final Object c = new Object();
    /** Set once the session is torn down. */
    public boolean d;
    /** Callbacks of controllers in other processes. */
    public final RemoteCallbackList<b_2> e = new RemoteCallbackList<>();
    public PlaybackStateCompat f;
    public MediaMetadataCompat g;

    public m_2(Context context) {
        a = new MediaSession(context, "NowPlaying");
        b = new MediaSessionCompat.Token(a.getSessionToken());
    }

    /** Routes the platform session's callbacks to callback, on the handler's thread. */
    public void e(MediaSessionCompat.Callback callback, Handler handler) {
        a.setCallback(callback.a, handler);
    }
}
