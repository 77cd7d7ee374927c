// Stand-in for AndroidX's NotificationCompat, as NowPlayingService uses it: the Builder holds the
// state that the service moves into a Notification.Builder, and an Action is one button.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class NotificationCompat {
    private NotificationCompat() {}

    public static final class Builder {
        public Context a;
        /** Visible actions. */
        public ArrayList<Object> b;
        /** People, as persons. */
        public ArrayList<Object> c;
        /** Actions for car screens only. */
        public ArrayList<Object> d;
        public CharSequence e;
        public CharSequence f;
        public PendingIntent g;
        public IconCompat h;
        /** Show the time. */
        public boolean i;
        public x0.i_2 j;
        public String k;
        public Bundle l;
        public int m;
        public int n;
        public RemoteViews o;
        public String p;
        /** Allow system-generated contextual actions. */
        public boolean q;
        /** Holds the base fields: time, icon, flags, sound. */
        public Notification r;
        /** People, as strings. */
        public ArrayList<Object> s;

        /** Sets or clears a flag of r. */
        public void a(int flag, boolean on) {
            if (on) r.flags |= flag;
            else r.flags &= ~flag;
        }

        /** Sets the style. */
        public void b(x0.i_2 style) {
            j = style;
        }
    }

    public static final class Action {
        public final Bundle a = new Bundle();
        /** Allow generated replies. */
        public final boolean c = true;
        /** Shows a user interface. */
        public final boolean d = true;
        public final CharSequence f;
        public final PendingIntent g;
        private final int icon;
        private IconCompat iconCompat;

        public Action(int icon, CharSequence title, PendingIntent intent) {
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
}
