// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// MediaSessionCompat.Callback, fed by the platform session's callback.
package android.support.v4.media.session;

import android.media.session.MediaSession;

public class h {
    /** The platform callback; it forwards to the methods below. */
    public final MediaSession.Callback a = new MediaSession.Callback() {
        @Override
        public void onPlay() { h.this.onPlay(); }

        @Override
        public void onPause() { h.this.onPause(); }

        @Override
        public void onSkipToNext() { h.this.onSkipToNext(); }

        @Override
        public void onSkipToPrevious() { h.this.onSkipToPrevious(); }
    };

    public void onPlay() {}

    public void onPause() {}

    public void onSkipToNext() {}

    public void onSkipToPrevious() {}
}
