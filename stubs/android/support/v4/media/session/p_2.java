// Stand-in for AndroidX media support code under the shrunk name that NowPlayingService uses;
// ServiceCompat's startForeground of API 29, which names the service's foreground type.
package android.support.v4.media.session;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

import com.fentatro.music.NowPlayingService;

public final class p_2 {
    private p_2() {}

    public static void p(Service service, Notification notification) {
        service.startForeground(NowPlayingService.NOTIF_ID, notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
