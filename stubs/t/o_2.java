// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// Notification.Builder calls of API 36. The SDK this project compiles against (35) has none of
// them, and the caller runs this only on 36 and above, so it does nothing.
package t;

import android.app.Notification;

public final class o_2 {
    private o_2() {}

    public static void a(Notification.Builder builder) {}
}
