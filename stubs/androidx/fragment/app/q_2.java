// Stand-in for AndroidX's fragment host callbacks under the shrunk name TaskToBackCallback uses:
// it holds the activity in e.
package androidx.fragment.app;

import android.app.Activity;

public class q_2 {
    public final Activity e;

    public q_2(Activity activity) {
        this.e = activity;
    }
}
