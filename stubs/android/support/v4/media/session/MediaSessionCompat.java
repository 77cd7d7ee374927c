// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// it hands on to android.media.session.MediaSession.
package android.support.v4.media.session;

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
}
