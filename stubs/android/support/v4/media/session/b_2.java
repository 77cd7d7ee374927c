// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the callback of a controller in another process.
package android.support.v4.media.session;

import android.os.IInterface;
import android.os.RemoteException;

public interface b_2 extends IInterface {
    /** The session's playback state changed. */
    void R(PlaybackStateCompat state) throws RemoteException;
}
