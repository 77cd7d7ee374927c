// Stand-in for the AndroidX activity-result holder, under the shrunk name the app uses.
package activityresult;

import android.content.Intent;

/** The result code and data of an activity started for a result. */
public final class ActivityOutcome {
    public final int resultCode;
    public final Intent data;

    public ActivityOutcome(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }
}
