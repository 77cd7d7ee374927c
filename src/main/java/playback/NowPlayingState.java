package playback;

import java.util.Locale;

/**
 * What is playing now, as the web layer last reported it through NowPlayingPlugin. The plugin
 * writes these fields and NowPlayingService builds its notification and media session from them.
 */
public final class NowPlayingState {
    public static volatile String title = "";
    public static volatile String artist = "";
    public static volatile boolean playing;
    /** Position and duration of the track, in milliseconds. */
    public static volatile long position;
    public static volatile long duration;

    private NowPlayingState() {}

    /** Milliseconds as m:ss; 185000 gives "3:05", and zero or less gives "0:00". */
    public static String formatTime(long ms) {
        long s = Math.max(0L, ms) / 1000L;
        return (s / 60) + ":" + String.format(Locale.US, "%02d", s % 60);
    }
}
