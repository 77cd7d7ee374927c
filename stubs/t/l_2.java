// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// Notification.Builder calls of API 26, with the values the app leaves at their defaults.
package t;

import android.app.Notification;
import android.content.Context;

public final class l_2 {
    private l_2() {}

    public static Notification.Builder a(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void b(Notification.Builder builder) {
        builder.setBadgeIconType(Notification.BADGE_ICON_NONE);
    }

    public static void c(Notification.Builder builder) {
        builder.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
    }

    public static void d(Notification.Builder builder) {
        builder.setSettingsText(null);
    }

    public static void e(Notification.Builder builder) {
        builder.setShortcutId(null);
    }

    public static void f(Notification.Builder builder) {
        builder.setTimeoutAfter(0);
    }
}
