// Stand-in for AndroidX's MediaSessionCompat, with its Token and Callback, as NowPlayingService
// uses them; it hands on to android.media.session.MediaSession.
package android.support.v4.media.session;

import android.media.session.MediaSession;

import java.util.List;

public class MediaSessionCompat {
    /** Largest side of metadata art in pixels; the caller sets it once per process. */
    public static int c;
    /** The implementation that holds the platform session. */
    public m_2 a;
    /** Listeners of the active state; none are added here. */
    public List<Object> b;

    /** Sets the session active or inactive. */
    public void i(boolean active) {
        a.a.setActive(active);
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
