// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// the platform style of NotificationCompat.DecoratedCustomViewStyle.
package t;

import android.app.Notification;

public final class k_2 {
    private k_2() {}

    public static Notification.Style a() {
        return new Notification.DecoratedCustomViewStyle();
    }
}
