// Stand-in for AndroidX's MediaSessionCompat, with its implementations, Token and Callback, as
// NowPlayingService uses them; it hands on to android.media.session.MediaSession.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

import java.util.List;

public class MediaSessionCompat {
    /** Largest side of metadata art in pixels; the caller sets it once per process. */
    public static int c;
    /** The implementation that holds the platform session. */
    public MediaSessionImplApi21 a;
    /** Listeners of the active state; none are added here. */
    public List<Object> b;

    /** Sets the session active or inactive. */
    public void i(boolean active) {
        a.a.setActive(active);
    }

    /** The session implementation of API 21, which holds the platform MediaSession. */
    public static class MediaSessionImplApi21 {
        public final MediaSession a;
        public final Token b;
        /** Lock for broadcasts to e. */
        public final Object c = new Object();
        /** Set once the session is torn down. */
        public boolean d;
        /** Callbacks of controllers in other processes. */
        public final RemoteCallbackList<IMediaControllerCallback> e = new RemoteCallbackList<>();
        public PlaybackStateCompat f;
        public MediaMetadataCompat g;

        public MediaSessionImplApi21(Context context) {
            a = new MediaSession(context, "NowPlaying");
            b = new Token(a.getSessionToken());
        }

        /** Routes the platform session's callbacks to callback, on the handler's thread. */
        public void e(Callback callback, Handler handler) {
            a.setCallback(callback.a, handler);
        }
    }

    /** The session implementation of API 28. */
    public static class MediaSessionImplApi28 extends MediaSessionImplApi21 {
        public MediaSessionImplApi28(Context context) {
            super(context);
        }
    }

    /** The session implementation of API 29. */
    public static class MediaSessionImplApi29 extends MediaSessionImplApi28 {
        public MediaSessionImplApi29(Context context) {
            super(context);
        }
    }

    /** It wraps android.media.session.MediaSession.Token. */
    public static final class Token {
        public final MediaSession.Token a;

        public Token(MediaSession.Token token) {
            this.a = token;
        }
    }

    /** The session's callback, fed by the platform session's callback. */
    public static class Callback {
        /** The platform callback; it forwards to the methods below. */
        public final MediaSession.Callback a = new MediaSession.Callback() {
            @Override
            public void onPlay() { Callback.this.onPlay(); }

            @Override
            public void onPause() { Callback.this.onPause(); }

            @Override
            public void onSkipToNext() { Callback.this.onSkipToNext(); }

            @Override
            public void onSkipToPrevious() { Callback.this.onSkipToPrevious(); }
        };

        public void onPlay() {}

        public void onPause() {}

        public void onSkipToNext() {}

        public void onSkipToPrevious() {}
    }
}
