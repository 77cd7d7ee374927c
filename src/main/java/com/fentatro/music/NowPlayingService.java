/*
 * Runs a started foreground service that keeps a media session and a player notification in step
 * with the static NowPlayingState. onCreate sets up the notification channel and the session. Each
 * onStartCommand pushes the current track into the session through updateMediaSession, then builds
 * the notification through buildNotification and posts it under NOTIF_ID; it stops the service
 * instead when there is no title or a stop action arrives. Artwork is decoded from a file once per
 * WidgetStore version and cached in static fields that the notification and the session metadata
 * share. Transport buttons are broadcasts to WidgetActionReceiver, other taps open MainActivity,
 * and onDestroy releases the session.
 */
package com.fentatro.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.IMediaControllerCallback;
import android.support.v4.media.session.f_2;
import android.support.v4.media.session.g_2;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import compat.ForegroundServiceStarter;
import playback.NowPlayingState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t.o_2;

/**
 * NowPlayingService — foreground-уведомление плеера с медиа-сессией:
 *   - Обложка из файла "np_art.png"
 *   - Собственная разметка уведомления с прогрессом трека
 *   - Кнопки: Назад / Пауза-Плей / Вперёд
 *
 * Состояние берётся из статического NowPlayingState.
 */
public class NowPlayingService extends Service {

    /**
     * Channel id used both when the channel is created and when the platform builder is
     * constructed on Android O and later, so the two must match for the notification to appear.
     */
    public static final String CHANNEL_ID = "spimy_np_v3";
    /**
     * The same id is used for startForeground and for the later notify call, so each new
     * notification replaces the previous one instead of adding a second.
     */
    public static final int    NOTIF_ID   = 7117;

    /**
     * Intent action that makes onStartCommand stop the service instead of posting a notification.
     */
    public static final String ACTION_STOP = "com.fentatro.music.NP_STOP";

    /**
     * Created in onCreate and set to null in onDestroy; updateMediaSession does nothing while it
     * is null.
     */
    public MediaSessionCompat mediaSession;

    // Кэш обложки в памяти (чтобы не перечитывать PNG при каждом обновлении)
    public static Bitmap artBitmap;
    /**
     * Rounded, resized copy of artBitmap, used by the notification, while artBitmap itself goes
     * into the session metadata. Both are null when the file is missing or fails to decode.
     */
    public static Bitmap roundedArtBitmap;
    /**
     * Last WidgetStore art version that was loaded; the starting value of -1 lets the first
     * loadArtwork call decode the file unless the store also reports -1.
     */
    public static int artVersion = -1;

    // Текущий экземпляр сервиса (пока процесс жив)
    public static java.lang.ref.WeakReference<NowPlayingService> instance =
        new java.lang.ref.WeakReference<>(null);

    // Однопоточная очередь задач
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Был ли сервис запущен (сбрасывается в onDestroy)
    public static boolean running;

    /**
     * Returns null, so clients cannot bind; the service runs only through start intents.
     */
    @Override
    public final IBinder onBind(Intent intent) { return null; }

    /**
     * Creates the channel first, so a notification can be posted as soon as onStartCommand runs.
     * It then builds the media session, hands the app's single MEDIA_BUTTON receiver to the
     * platform session, installs SessionCallback and publishes this instance.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        createNotificationChannel(this);

        // Медиа-сессия
        MediaSessionCompat session = new MediaSessionCompat();
        session.b = new ArrayList<>();
        if (TextUtils.isEmpty("SpimySession")) {
            throw new IllegalArgumentException("tag must not be null or empty");
        }

        // Ищем единственный ресивер медиа-кнопок в этом приложении
        Intent mediaButtonIntent = new Intent("android.intent.action.MEDIA_BUTTON");
        mediaButtonIntent.setPackage(getPackageName());
        List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(mediaButtonIntent, 0);
        PendingIntent mediaButtonPending = null;
        ComponentName receiverName;
        if (receivers.size() == 1) {
            ActivityInfo activityInfo = receivers.get(0).activityInfo;
            receiverName = new ComponentName(activityInfo.packageName, activityInfo.name);
        } else {
            if (receivers.size() > 1) {
                Log.w("MediaButtonReceiver",
                        "More than one BroadcastReceiver that handles android.intent.action.MEDIA_BUTTON was found, returning null.");
            }
            receiverName = null;
        }
        if (receiverName == null) {
            Log.w("MediaSessionCompat", "Couldn't find a unique registered media button receiver in the given context.");
        }
        if (receiverName != null) {
            Intent receiverIntent = new Intent("android.intent.action.MEDIA_BUTTON");
            receiverIntent.setComponent(receiverName);
            // Android 12 and later reject a PendingIntent that states neither mutability flag, so
            // FLAG_MUTABLE is given there, while older versions get 0.
            mediaButtonPending = PendingIntent.getBroadcast(this, 0, receiverIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
        }

        // Picks the session implementation by API level: the Q variant from 29, the P variant at
        // 28, otherwise the API 21 variant.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.Q) {
            session.a = new MediaSessionCompat.MediaSessionImplApi29(this);
        } else if (sdk >= Build.VERSION_CODES.P) {
            session.a = new MediaSessionCompat.MediaSessionImplApi28(this);
        } else {
            session.a = new MediaSessionCompat.MediaSessionImplApi21(this);
        }
        // Uses the calling thread's looper when it has one and falls back to the main looper.
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        MediaSessionCompat.Callback defaultCallback = new MediaSessionCompat.Callback();
        session.a.e(defaultCallback, handler);
        session.a.a.setMediaButtonReceiver(mediaButtonPending);
        MediaSessionCompat.Token token = session.a.b;
        if (sdk >= Build.VERSION_CODES.Q) {
            new g_2(this, token);
        } else {
            new f_2(this, token);
        }
        // Computed once per process: 320dp at density 2.0 gives 640px; the added 0.5 rounds to the
        // nearest pixel.
        if (MediaSessionCompat.c == 0) {
            MediaSessionCompat.c = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320.0F,
                    getResources().getDisplayMetrics()) + 0.5F);
        }
        mediaSession = session;

        // Кнопки сессии управляют плеером
        SessionCallback callback = new SessionCallback(this);
        session.a.e(callback, new Handler());
        mediaSession.i(true);
        // Lets static code reach the running service without keeping it alive; onDestroy replaces
        // it with an empty reference.
        instance = new java.lang.ref.WeakReference<>(this);
    }

    /**
     * Sets running even when the intent is a stop request. After the process is killed, a
     * START_STICKY restart delivers a null intent, which skips the stop check and reposts the
     * notification from the current state.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        running = true;

        // A stop request ends the service without posting anything, and START_NOT_STICKY keeps the
        // system from restarting it.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The session is updated before the notification is built. Both steps call loadArtwork,
        // and the second call returns at once unless the store's art version changed in between.
        updateMediaSession();
        Notification n = buildNotification(this);
        // buildNotification returns null when the title is blank.
        if (n == null) {
            // Нет данных о треке — тихо останавливаемся без уведомления.
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            // On Android Q and later the media playback type is passed to startForeground. If that
            // call throws, the two-argument form is tried once more, and a second failure is
            // ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIF_ID, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIF_ID, n);
            }
        } catch (Throwable t) {
            // Повторная попытка обычным startForeground.
            try { startForeground(NOTIF_ID, n); } catch (Throwable ignored) {}
        }
        // Posting the same notification again under NOTIF_ID updates what is shown even when
        // startForeground did not succeed.
        NotificationManager nm = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(NOTIF_ID, n);

        return START_STICKY;
    }

    /**
     * Clears the static running flag and instance first, so other code sees the service as gone.
     * It then stops and releases the platform session.
     */
    @Override
    public final void onDestroy() {
        running = false;
        instance = new java.lang.ref.WeakReference<>(null);
        if (mediaSession != null) {
            mediaSession.i(false);
            MediaSessionCompat.MediaSessionImplApi21 impl = mediaSession.a;
            MediaSession platformSession = impl.a;
            impl.d = true;
            impl.e.kill();
            // Only on Android 8.1 (O_MR1), pending messages on the platform session's private
            // mCallback handler are removed by reflection before the callback is detached. Any
            // failure there is logged, and the release still goes ahead.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                try {
                    Field mCallbackField = platformSession.getClass().getDeclaredField("mCallback");
                    mCallbackField.setAccessible(true);
                    Handler mCallbackHandler = (Handler) mCallbackField.get(platformSession);
                    if (mCallbackHandler != null) {
                        mCallbackHandler.removeCallbacksAndMessages(null);
                    }
                } catch (Exception e) {
                    Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
                }
            }
            platformSession.setCallback(null);
            platformSession.release();
            // With the field null, later updateMediaSession calls return early.
            mediaSession = null;
        }
        super.onDestroy();
    }

    // ── Сборка уведомления ───────────────────────────────────────────────────

    public static Notification buildNotification(Context ctx) {
        // Builds the whole notification from NowPlayingState, or returns null when the title is
        // blank so onStartCommand can stop without showing anything. Track text, flags, actions
        // and the large icon go into a NotificationCompat.Builder first, and are then copied
        // setter by setter into a platform Notification.Builder.
        String title  = NowPlayingState.title;
        // Без данных о треке нельзя собрать осмысленное медиа-уведомление.
        if (title.trim().isEmpty()) return null;
        String artist = NowPlayingState.artist;

        // Called on every build, so the channel exists even when this method runs outside the
        // service; creating a channel that already exists does not reset the user's settings for
        // it.
        createNotificationChannel(ctx);
        boolean playing  = NowPlayingState.playing;

        // The toggle shows what a tap will do: the pause icon while playing, the play icon while
        // paused.
        int playIcon = playing ? R.drawable.ic_np_pause : R.drawable.ic_np_play;

        // Обложка с закруглёнными углами.
        loadArtwork(ctx);
        Bitmap art = roundedArtBitmap;

        // Состояние билдера уведомления
        NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder();
        // This list object is kept in the builder and read back when the platform actions are
        // made, so the three add calls below fill it.
        ArrayList actions = new ArrayList<>();
        compatBuilder.b = actions;
        compatBuilder.c = new ArrayList<>();
        compatBuilder.d = new ArrayList<>();
        compatBuilder.i = true;
        compatBuilder.m = 0;
        compatBuilder.n = 0;
        Notification notification = new Notification();
        compatBuilder.r = notification;
        compatBuilder.a = ctx;
        compatBuilder.p = CHANNEL_ID;
        // The timestamp is set, but the show-when setting is turned off further down and passed to
        // setShowWhen, so it is not displayed.
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;
        compatBuilder.s = new ArrayList<>();
        compatBuilder.q = true;
        notification.icon = R.drawable.ic_stat_music;
        // Title and artist longer than 5120 characters are cut to their first 5120; a
        // 6000-character title keeps characters 0 to 5119.
        compatBuilder.e = title.length() > 5120 ? title.subSequence(0, 5120) : title;
        compatBuilder.f = artist.length() > 5120 ? artist.subSequence(0, 5120) : artist;
        // The notification is ongoing only while playing.
        compatBuilder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
        compatBuilder.a(Notification.FLAG_ONGOING_EVENT, playing);
        compatBuilder.i = false;
        compatBuilder.a(Notification.FLAG_AUTO_CANCEL, false);
        compatBuilder.n = Notification.VISIBILITY_PUBLIC;
        compatBuilder.k = Notification.CATEGORY_TRANSPORT;
        // Opaque near-white accent colour, with alpha FF and RGB FAFAFA, later passed to setColor.
        compatBuilder.m = 0xFFFAFAFA;
        compatBuilder.g = openAppIntent(ctx);

        // Request codes 21, 22 and 23, together with their distinct actions, give each button its
        // own PendingIntent. The layout clicks below use the same pairs, so they resolve to the
        // same PendingIntents.
        PendingIntent prevIntent = widgetPendingIntent(ctx, "prev", 21);
        actions.add(new NotificationCompat.Action(R.drawable.ic_np_prev, "Назад", prevIntent));
        // The label follows the same rule as the icon: "Пауза" while playing, "Играть" otherwise.
        String toggleLabel = playing ? "Пауза" : "Играть";
        PendingIntent toggleIntent = widgetPendingIntent(ctx, "toggle", 22);
        actions.add(new NotificationCompat.Action(playIcon, toggleLabel, toggleIntent));
        PendingIntent nextIntent = widgetPendingIntent(ctx, "next", 23);
        actions.add(new NotificationCompat.Action(R.drawable.ic_np_next, "Вперёд", nextIntent));

        // Большая иконка: до API 27 уменьшаем под максимальный размер
        boolean highPriority;
        if (art != null) {
            Bitmap iconBitmap;
            // Below Android 8.1, artwork is shrunk with its aspect ratio kept when either side
            // exceeds the large-icon limits from resources. For example, a 512×384 image with
            // limits of 256×256 gives scale min(0.5, 0.667) = 0.5 and a 256×192 icon. Math.max(1,
            // …) avoids dividing by zero.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                Resources res = ctx.getResources();
                int maxWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width);
                int maxHeight = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height);
                if (art.getWidth() > maxWidth || art.getHeight() > maxHeight) {
                    double scale = Math.min((double) maxWidth / Math.max(1, art.getWidth()),
                            (double) maxHeight / Math.max(1, art.getHeight()));
                    int scaledWidth = (int) Math.ceil(art.getWidth() * scale);
                    int scaledHeight = (int) Math.ceil(art.getHeight() * scale);
                    highPriority = true;
                    iconBitmap = Bitmap.createScaledBitmap(art, scaledWidth, scaledHeight, true);
                } else {
                    iconBitmap = art;
                    highPriority = true;
                }
            } else {
                iconBitmap = art;
                highPriority = true;
            }
            // The large icon wraps the chosen bitmap. Without artwork no icon is stored, and
            // setLargeIcon later receives null.
            IconCompat largeIcon = new IconCompat(1);
            largeIcon.b = iconBitmap;
            compatBuilder.h = largeIcon;
        } else {
            highPriority = true;
        }

        // Развёрнутая разметка плеера
        RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.notif_player_big);
        views.setTextViewText(R.id.np_label,
                "SPIMY · ".concat(playing ? "ИГРАЕТ" : "ПАУЗА"));
        views.setTextViewText(R.id.np_title, title);
        views.setTextViewText(R.id.np_artist, artist);
        views.setTextViewText(R.id.np_cur, NowPlayingState.formatTime(NowPlayingState.position));
        views.setTextViewText(R.id.np_total, NowPlayingState.formatTime(NowPlayingState.duration));
        views.setImageViewResource(R.id.np_play, playIcon);
        if (art != null) {
            views.setImageViewBitmap(R.id.np_art, art);
        } else {
            views.setImageViewResource(R.id.np_art, R.drawable.notif_art_bg);
        }
        // Progress uses a 0..1000 scale: position 90 with duration 180 gives 90·1000/180 = 500.
        // The result is clamped to 0..1000, so a position past the end or below zero still fits,
        // and a duration of 0 or less shows 0 instead of dividing by zero.
        long duration = NowPlayingState.duration;
        long position = NowPlayingState.position;
        views.setProgressBar(R.id.np_prog, 1000,
                duration > 0L ? (int) Math.min(1000L, Math.max(0L, position * 1000L / duration)) : 0, false);
        views.setOnClickPendingIntent(R.id.np_play, widgetPendingIntent(ctx, "toggle", 22));
        views.setOnClickPendingIntent(R.id.np_prev, widgetPendingIntent(ctx, "prev", 21));
        views.setOnClickPendingIntent(R.id.np_next, widgetPendingIntent(ctx, "next", 23));
        // Tapping the layout background or the artwork opens MainActivity, the same as the
        // notification's content intent.
        views.setOnClickPendingIntent(R.id.np_root, openAppIntent(ctx));
        views.setOnClickPendingIntent(R.id.np_art, openAppIntent(ctx));
        compatBuilder.b(new x0.i_2(26, false));
        compatBuilder.o = views;

        // Перенос собранного состояния в платформенный Notification.Builder
        Bundle compatExtras = new Bundle();
        Context builderContext = compatBuilder.a;
        ArrayList people = compatBuilder.s;
        ArrayList personList = compatBuilder.c;
        String channelId = compatBuilder.p;
        ArrayList invisibleActions = compatBuilder.d;
        // From here the compat builder's state is copied into a platform Notification.Builder,
        // which is created with the channel id on Android O and later.
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nb = new Notification.Builder(builderContext, channelId);
        } else {
            nb = new Notification.Builder(builderContext);
        }
        Notification base = compatBuilder.r;
        // Each flag bit on the base Notification becomes the matching boolean setter, so ongoing,
        // alert-once and auto-cancel follow the bits set earlier.
        nb.setWhen(base.when).setSmallIcon(base.icon, base.iconLevel).setContent(base.contentView)
                .setTicker(base.tickerText, null).setVibrate(base.vibrate).setLights(base.ledARGB, base.ledOnMS, base.ledOffMS)
                .setOngoing((base.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((base.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setAutoCancel((base.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(base.defaults)
                .setContentTitle(compatBuilder.e).setContentText(compatBuilder.f)
                .setContentInfo(null).setContentIntent(compatBuilder.g).setDeleteIntent(base.deleteIntent)
                .setFullScreenIntent(null, (base.flags & Notification.FLAG_HIGH_PRIORITY) == 0 ? false : highPriority)
                .setNumber(0).setProgress(0, 0, false);
        IconCompat builderIcon = compatBuilder.h;
        nb.setLargeIcon(builderIcon == null ? null : builderIcon.e(builderContext));
        nb.setSubText(null).setUsesChronometer(false).setPriority(0);

        // Each compat action becomes a platform Notification.Action with a copied extras bundle,
        // so the action's own bundle is left unchanged. Setters added in later releases are called
        // only from the level that introduced them: semantic action from P, contextual from Q,
        // authentication from S.
        ArrayList builderActions = compatBuilder.b;
        int actionCount = builderActions.size();
        int actionIndex = 0;
        while (actionIndex < actionCount) {
            Object item = builderActions.get(actionIndex);
            actionIndex++;
            NotificationCompat.Action action = (NotificationCompat.Action) item;
            int sdk = Build.VERSION.SDK_INT;
            IconCompat actionIcon = action.a();
            boolean allowReplies = action.c;
            Bundle actionExtras = action.a;
            Icon icon = actionIcon != null ? actionIcon.e(null) : null;
            CharSequence actionTitle = action.f;
            PendingIntent actionIntent = action.g;
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(icon, actionTitle, actionIntent);
            Bundle actionBundle;
            if (actionExtras != null) {
                actionBundle = new Bundle(actionExtras);
            } else {
                actionBundle = new Bundle();
            }
            actionBundle.putBoolean("android.support.allowGeneratedReplies", allowReplies);
            actionBuilder.setAllowGeneratedReplies(allowReplies);
            actionBundle.putInt("android.support.action.semanticAction", 0);
            if (sdk >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (sdk >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false);
            }
            if (sdk >= Build.VERSION_CODES.S) {
                actionBuilder.setAuthenticationRequired(false);
            }
            actionBundle.putBoolean("android.support.action.showsUserInterface", action.d);
            actionBuilder.addExtras(actionBundle);
            nb.addAction(actionBuilder.build());
        }
        Bundle builderExtras = compatBuilder.l;
        if (builderExtras != null) {
            compatExtras.putAll(builderExtras);
        }
        int sdkInt = Build.VERSION.SDK_INT;
        nb.setShowWhen(compatBuilder.i);
        nb.setLocalOnly(false);
        nb.setGroup(null);
        nb.setSortKey(null);
        nb.setGroupSummary(false);
        nb.setCategory(compatBuilder.k);
        nb.setColor(compatBuilder.m);
        nb.setVisibility(compatBuilder.n);
        nb.setPublicVersion(null);
        nb.setSound(base.sound, base.audioAttributes);
        if (sdkInt < Build.VERSION_CODES.P) {
            ArrayList personUris;
            if (personList == null) {
                personUris = null;
            } else {
                personUris = new ArrayList<>(personList.size());
                Iterator iterator = personList.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    throw new ClassCastException();
                }
            }
            if (personUris != null) {
                if (people == null) {
                    people = personUris;
                } else {
                    ArraySet<Object> merged = new ArraySet<>(people.size() + personUris.size());
                    merged.addAll(personUris);
                    merged.addAll(people);
                    people = new ArrayList<>(merged);
                }
            }
        }
        // Each entry in the people list is passed to addPerson as a String.
        if (people != null && !people.isEmpty()) {
            int peopleCount = people.size();
            int personIndex = 0;
            while (personIndex < peopleCount) {
                Object person = people.get(personIndex);
                personIndex++;
                nb.addPerson((String) person);
            }
        }
        // Невидимые действия уходят в расширения для Android Auto
        if (invisibleActions.size() > 0) {
            if (compatBuilder.l == null) {
                compatBuilder.l = new Bundle();
            }
            Bundle carExtensions = compatBuilder.l.getBundle("android.car.EXTENSIONS");
            if (carExtensions == null) {
                carExtensions = new Bundle();
            }
            Bundle carExtensionsCopy = new Bundle(carExtensions);
            Bundle actionsBundle = new Bundle();
            for (int i = 0; i < invisibleActions.size(); i++) {
                String key = Integer.toString(i);
                NotificationCompat.Action action = (NotificationCompat.Action) invisibleActions.get(i);
                Bundle actionBundle = new Bundle();
                IconCompat actionIcon = action.a();
                Bundle actionExtras = action.a;
                actionBundle.putInt("icon", actionIcon != null ? actionIcon.c() : 0);
                actionBundle.putCharSequence("title", action.f);
                actionBundle.putParcelable("actionIntent", action.g);
                Bundle extrasCopy;
                if (actionExtras != null) {
                    extrasCopy = new Bundle(actionExtras);
                } else {
                    extrasCopy = new Bundle();
                }
                extrasCopy.putBoolean("android.support.allowGeneratedReplies", action.c);
                actionBundle.putBundle("extras", extrasCopy);
                actionBundle.putParcelableArray("remoteInputs", null);
                actionBundle.putBoolean("showsUserInterface", action.d);
                actionBundle.putInt("semanticAction", 0);
                actionsBundle.putBundle(key, actionBundle);
            }
            carExtensions.putBundle("invisible_actions", actionsBundle);
            carExtensionsCopy.putBundle("invisible_actions", actionsBundle);
            if (compatBuilder.l == null) {
                compatBuilder.l = new Bundle();
            }
            compatBuilder.l.putBundle("android.car.EXTENSIONS", carExtensions);
            compatExtras.putBundle("android.car.EXTENSIONS", carExtensionsCopy);
        }
        int sdkLevel = Build.VERSION.SDK_INT;
        // The builder's extras are used here, and they include the car extensions whenever
        // invisible actions were present.
        nb.setExtras(compatBuilder.l);
        nb.setRemoteInputHistory((CharSequence[]) null);
        RemoteViews bigContent = compatBuilder.o;
        if (bigContent != null) {
            nb.setCustomBigContentView(bigContent);
        }
        if (sdkLevel >= Build.VERSION_CODES.O) {
            nb.setBadgeIconType(Notification.BADGE_ICON_NONE);
            nb.setSettingsText(null);
            nb.setShortcutId(null);
            nb.setTimeoutAfter(0);
            nb.setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // Because channelId is CHANNEL_ID here, this runs on every Android O or later device.
            // It clears sound, defaults, lights and vibration on the notification itself, leaving
            // them to the silent channel.
            if (!TextUtils.isEmpty(channelId)) {
                nb.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }
        if (sdkLevel >= Build.VERSION_CODES.P) {
            Iterator iterator = personList.iterator();
            if (iterator.hasNext()) {
                iterator.next();
                throw new ClassCastException();
            }
        }
        if (sdkLevel >= Build.VERSION_CODES.Q) {
            nb.setAllowSystemGeneratedContextualActions(compatBuilder.q);
            nb.setBubbleMetadata(null);
        }
        if (sdkLevel >= 36) {
            o_2.a(nb);
        }
        // When a style object is set, the notification uses DecoratedCustomViewStyle, so the
        // system draws its standard header and actions around the custom expanded layout. After
        // the build, the compat template name is stored in the notification's extras.
        x0.i_2 style = compatBuilder.j;
        if (style != null) {
            nb.setStyle(new Notification.DecoratedCustomViewStyle());
        }
        Notification built = nb.build();
        if (style != null) {
            BaseBundle templateExtras = built.extras;
            if (templateExtras != null) {
                templateExtras.putString("androidx.core.app.extra.COMPAT_TEMPLATE",
                        "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle");
            }
        }
        return built;
    }

    /**
     * Does nothing below Android O or when there is no NotificationManager. Otherwise it takes the
     * channel from ForegroundServiceStarter.createChannel, turns off its badge, sound, vibration
     * and lights, makes it fully visible on the lock screen, and registers it.
     */
    public static void createNotificationChannel(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = (NotificationManager)
            ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        NotificationChannel ch = ForegroundServiceStarter.createChannel();
        ch.setDescription("Управление воспроизведением");
        ch.setShowBadge(false);
        ch.setSound(null, null);
        ch.enableVibration(false);
        ch.enableLights(false);
        ch.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        nm.createNotificationChannel(ch);
    }

    /**
     * Request code 11 keeps this activity PendingIntent apart from others. CLEAR_TOP together with
     * SINGLE_TOP brings an existing MainActivity to the front and delivers the intent to it
     * instead of stacking a new copy, and FLAG_IMMUTABLE stops the holder from filling in the
     * intent.
     */
    public static PendingIntent openAppIntent(Context ctx) {
        Intent launch = new Intent(ctx, MainActivity.class);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(ctx, 11, launch, flags);
    }

    /**
     * Builds a broadcast to WidgetActionReceiver that carries the short action name in the
     * "action" extra. FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with
     * the same request code and action, and FLAG_IMMUTABLE keeps the intent exactly as built.
     */
    public static PendingIntent widgetPendingIntent(Context ctx, String action, int requestCode) {
        Intent intent = new Intent(ctx, WidgetActionReceiver.class);
        // For example, "toggle" becomes the action com.fentatro.music.WIDGET_TOGGLE. This must stay
        // the same as the action built in sendWidgetAction.
        intent.setAction("com.fentatro.music.WIDGET_" + action.toUpperCase());
        intent.putExtra("action", action);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags);
    }

    // Сразу отправляет действие виджета в WidgetActionReceiver
    public static void sendWidgetAction(NowPlayingService service, String action) {
        // Sends the same explicit broadcast as widgetPendingIntent straight away, without a
        // PendingIntent, so the action string and the extra must stay in the format the receiver
        // reads.
        Intent intent = new Intent(service, WidgetActionReceiver.class);
        intent.setAction("com.fentatro.music.WIDGET_" + action.toUpperCase());
        intent.putExtra("action", action);
        service.sendBroadcast(intent);
    }

    // ── Обложка (чтобы не перечитывать с диска при каждом обновлении) ───────────
    public static synchronized void loadArtwork(Context ctx) {
        // Static synchronized, so calls from updateMediaSession and buildNotification cannot
        // decode at the same time. No work is done while WidgetStore's art version equals the
        // cached one, and any other value triggers a reload.
        int v = WidgetStore.artVersion.get();
        if (v == artVersion) return;
        Bitmap raw = null;
        try {
            java.io.File f = new java.io.File(ctx.getFilesDir(), "np_art.png");
            // A missing or empty file, or a decode that throws or returns null, leaves both
            // bitmaps null. The version is still recorded, so the file is not read again until the
            // store's version changes.
            if (f.exists() && f.length() > 0) {
                raw = BitmapFactory.decodeFile(f.getAbsolutePath());
            }
        } catch (Throwable ignored) {}
        Bitmap rounded = null;
        if (raw != null) {
            try {
                // The target is 112dp with an 18dp corner radius and at least 64 pixels per side.
                // Density 2.0 gives 224 px with radius 36, and density 0.5 gives 56 px, which is
                // raised to 64.
                float d = ctx.getResources().getDisplayMetrics().density;
                int size = Math.max(64, Math.round(112 * d));
                rounded = PlayerWidgets.rounded(raw, size, Math.round(18 * d));
            } catch (Throwable ignored) {}
        }
        // Both caches and the version are written together while the class lock is held.
        artBitmap = raw;
        roundedArtBitmap = rounded;
        artVersion = v;
    }

    // ── Медиа-сессия ─────────────────────────────────────────────────────────────
    public final void updateMediaSession() {
        // Pushes title, artist, duration and artwork into the session metadata, then sets a
        // playing or paused PlaybackState and sends it to registered controllers. Returns at once
        // when there is no session, for example after onDestroy.
        if (mediaSession == null) return;

        x0.i_2 meta = new x0.i_2(1);
        meta.y("android.media.metadata.TITLE", NowPlayingState.title);
        meta.y("android.media.metadata.ARTIST", NowPlayingState.artist);
        long dur = NowPlayingState.duration;
        ArrayMap<String, Integer> keyTypes = MediaMetadataCompat.c;
        // Throws only if the key-type map registers DURATION with a type other than 0; otherwise
        // the duration is written as a long straight into the metadata bundle.
        if (keyTypes.containsKey("android.media.metadata.DURATION")
                && keyTypes.get("android.media.metadata.DURATION").intValue() != 0) {
            throw new IllegalArgumentException("The android.media.metadata.DURATION key cannot be used to put a long");
        }
        ((Bundle) meta.b).putLong("android.media.metadata.DURATION", dur);
        // Обложка нужна и для уведомления, и для метаданных сессии
        loadArtwork(this);
        // The session gets the full-size decoded image, not the rounded copy used by the
        // notification, and the same bitmap serves as both album art and display icon.
        Bitmap sharedArt = artBitmap;
        if (sharedArt != null) {
            meta.x("android.media.metadata.ALBUM_ART", sharedArt);
            meta.x("android.media.metadata.DISPLAY_ICON", sharedArt);
        }
        MediaMetadataCompat metadata = new MediaMetadataCompat((Bundle) meta.b);
        MediaSessionCompat.MediaSessionImplApi21 impl = mediaSession.a;
        impl.g = metadata;
        MediaSession platformSession = impl.a;
        int actionIndex = 0;
        // The platform MediaMetadata is produced once per metadata object: the object is written
        // into a Parcel, the Parcel is rewound to position 0 and read back with
        // MediaMetadata.CREATOR, and then the Parcel is recycled.
        if (metadata.b == null) {
            Parcel parcel = Parcel.obtain();
            metadata.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            metadata.b = MediaMetadata.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        platformSession.setMetadata(metadata.b);

        ArrayList customActions = new ArrayList<>();
        // Buffered position is 0 and speed is 1.0. The elapsedRealtime update time lets
        // controllers move the position forward while playing, so a position of 10 s stamped 2 s
        // ago reads as 12 s.
        int state = NowPlayingState.playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        long position = NowPlayingState.position;
        long updateTime = SystemClock.elapsedRealtime();
        // 822 = PAUSE | PLAY | SKIP_TO_PREVIOUS | SKIP_TO_NEXT | SEEK_TO | PLAY_PAUSE
        PlaybackStateCompat pbs = new PlaybackStateCompat(state, position, 0L, 1.0F, 822L, 0, null, updateTime,
                customActions, -1L, null);
        MediaSessionCompat.MediaSessionImplApi21 stateImpl = mediaSession.a;
        stateImpl.f = pbs;
        // Рассылаем новое состояние подписанным контроллерам
        synchronized (stateImpl.c) {
            for (int i = stateImpl.e.beginBroadcast() - 1; i >= 0; i--) {
                IMediaControllerCallback controllerCallback = stateImpl.e.getBroadcastItem(i);
                try {
                    controllerCallback.R(pbs);
                } catch (RemoteException ignored) {}
            }
            stateImpl.e.finishBroadcast();
        }
        MediaSession stateSession = stateImpl.a;
        // The platform PlaybackState is built from the compat state once and cached on it. The
        // custom action list passed in above is empty, so this loop adds nothing; actionIndex is
        // still 0 because nothing changed it after its declaration.
        if (pbs.l == null) {
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
            stateBuilder.setState(pbs.a, pbs.b, pbs.d, pbs.h);
            stateBuilder.setBufferedPosition(pbs.c);
            stateBuilder.setActions(pbs.e);
            stateBuilder.setErrorMessage(pbs.g);
            ArrayList stateActions = pbs.i;
            int count = stateActions.size();
            while (actionIndex < count) {
                Object item = stateActions.get(actionIndex);
                actionIndex++;
                PlaybackStateCompat.CustomAction action = (PlaybackStateCompat.CustomAction) item;
                PlaybackState.CustomAction.Builder actionBuilder =
                        new PlaybackState.CustomAction.Builder(action.a, action.b, action.c);
                actionBuilder.setExtras(action.d);
                stateBuilder.addCustomAction(actionBuilder.build());
            }
            stateBuilder.setActiveQueueItemId(pbs.j);
            stateBuilder.setExtras(pbs.k);
            pbs.l = stateBuilder.build();
        }
        stateSession.setPlaybackState(pbs.l);
        mediaSession.i(true);
    }
}
