// Stand-in for AndroidX support code under the shrunk name that NowPlayingService uses;
// AndroidX's ArrayMap, here a HashMap.
package n;

import java.util.HashMap;

public class k_2 extends HashMap<String, Integer> {}
