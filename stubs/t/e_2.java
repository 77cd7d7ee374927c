// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// Notification calls of API 29.
package t;

import android.app.Notification;

public final class e_2 {
    private e_2() {}

    public static void b(Notification.Builder builder, boolean allow) {
        builder.setAllowSystemGeneratedContextualActions(allow);
    }

    public static void c(Notification.Builder builder) {
        builder.setBubbleMetadata(null);
    }

    public static void d(Notification.Action.Builder builder) {
        builder.setContextual(false);
    }
}
