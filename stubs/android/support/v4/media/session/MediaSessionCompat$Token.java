// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// it wraps android.media.session.MediaSession.Token.
package android.support.v4.media.session;

import android.media.session.MediaSession;

public final class MediaSessionCompat$Token {
    public final MediaSession.Token a;

    public MediaSessionCompat$Token(MediaSession.Token token) {
        this.a = token;
    }
}
