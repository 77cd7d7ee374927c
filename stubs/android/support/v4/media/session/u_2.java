// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// PlaybackState calls of API 22.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

public final class u_2 {
    private u_2() {}

    public static void b(PlaybackState.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }
}
