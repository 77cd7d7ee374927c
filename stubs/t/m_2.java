// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// Notification.Action.Builder calls of API 28.
package t;

import android.app.Notification;

public final class m_2 {
    private m_2() {}

    public static void a(Notification.Action.Builder builder) {
        builder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
    }
}
