// Stand-in for AndroidX support code under the shrunk name that NowPlayingService uses;
// a static field that MediaSessionCompat's constructor reads for its class initialisation only.
package p0;

public final class a_2 {
    public static int a;

    private a_2() {}
}
