// Stand-in for AndroidX media support code that NowPlayingService uses; the callback of a
// controller in another process.
package android.support.v4.media.session;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMediaControllerCallback extends IInterface {
    /** The session's playback state changed. */
    void R(PlaybackStateCompat state) throws RemoteException;
}
