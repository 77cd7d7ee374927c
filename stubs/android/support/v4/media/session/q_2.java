// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the session implementation of API 29.
package android.support.v4.media.session;

import android.content.Context;

public class q_2 extends o_2 {
    public q_2(Context context) {
        super(context);
    }
}
