package compat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fentatro.music.NowPlayingService;

/** Calls of API 26 and above, kept apart from the callers that check the SDK level first. */
public final class ForegroundServiceStarter {
    private ForegroundServiceStarter() {}

    /** Starts a service that must call startForeground soon after it starts. */
    public static void start(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    /** Asks the launcher to pin the widget; false when the launcher turns the request down. */
    public static boolean requestPinAppWidget(AppWidgetManager manager, ComponentName provider) {
        return manager.requestPinAppWidget(provider, null, null);
    }

    /** The now-playing channel; low importance, so an update makes no sound. */
    public static NotificationChannel createChannel() {
        return new NotificationChannel(NowPlayingService.CHANNEL_ID, "Сейчас играет",
                NotificationManager.IMPORTANCE_LOW);
    }
}
