// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// the session implementation of API 28.
package android.support.v4.media.session;

import android.content.Context;

public class o_2 extends m_2 {
    public o_2(Context context) {
        super(context);
    }
}
