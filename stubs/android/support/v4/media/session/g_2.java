// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the controller implementation of API 29.
package android.support.v4.media.session;

import android.content.Context;

public class g_2 extends f_2 {
    public g_2(Context context, MediaSessionCompat.Token token) {
        super(context, token);
    }
}
