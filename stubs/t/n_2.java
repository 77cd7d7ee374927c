// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// Notification.Action.Builder calls of API 31.
package t;

import android.app.Notification;

public final class n_2 {
    private n_2() {}

    public static void a(Notification.Action.Builder builder) {
        builder.setAuthenticationRequired(false);
    }
}
