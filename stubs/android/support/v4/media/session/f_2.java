// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the controller implementation of API 21, over android.media.session.MediaController.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaController;

public class f_2 {
    public final MediaController a;

    public f_2(Context context, MediaSessionCompat.Token token) {
        a = new MediaController(context, token.a);
    }
}
