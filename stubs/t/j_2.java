// Stand-in for AndroidX notification code under the shrunk name that NowPlayingService uses;
// NotificationCompat.Builder: the state that the service moves into a Notification.Builder.
package t;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;

public final class j_2 {
    public Context a;
    /** Visible actions (i_2). */
    public ArrayList<Object> b;
    /** People, as persons. */
    public ArrayList<Object> c;
    /** Actions for car screens only (i_2). */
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
