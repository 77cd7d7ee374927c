// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// NotificationCompat.Action.
package t;

import android.app.PendingIntent;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

public final class i_2 {
    public final Bundle a = new Bundle();
    /** Allow generated replies. */
    public final boolean c = true;
    /** Shows a user interface. */
    public final boolean d = true;
    public final CharSequence f;
    public final PendingIntent g;
    private final int icon;
    private IconCompat iconCompat;

    public i_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.f = title;
        this.g = intent;
    }

    /** The icon, or null for none. */
    public IconCompat a() {
        if (iconCompat == null && icon != 0) {
            iconCompat = new IconCompat(2);
            iconCompat.d = icon;
        }
        return iconCompat;
    }
}
