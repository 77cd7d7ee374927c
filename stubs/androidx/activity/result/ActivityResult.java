// Stand-in for AndroidX's activity-result holder, which the Capacitor bridge hands to an
// @ActivityCallback.
package androidx.activity.result;

import android.content.Intent;

/** The result code and data of an activity started for a result. */
public final class ActivityResult {
    private final int resultCode;
    private final Intent data;

    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
