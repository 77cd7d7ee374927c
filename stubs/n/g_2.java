// Stand-in for AndroidX support code under the shrunk name that NowPlayingService uses;
// AndroidX's ArraySet, here a LinkedHashSet.
package n;

import java.util.LinkedHashSet;

public class g_2 extends LinkedHashSet<Object> {
    public g_2(int capacity) {
        super(capacity);
    }
}
