// Stand-in for AndroidX's IconCompat as NowPlayingService uses it: a bitmap (type 1) or a
// drawable resource (type 2) that becomes an android.graphics.drawable.Icon.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

public class IconCompat {
    public final int a;
    /** The bitmap of a type 1 icon. */
    public Object b;
    /** The resource id of a type 2 icon. */
    public int d;

    public IconCompat(int type) {
        a = type;
    }

    /** The resource id. */
    public int c() {
        return d;
    }

    /** The platform icon; a resource icon without a context names no package, so its app's is used. */
    public Icon e(Context context) {
        if (a == 1) return Icon.createWithBitmap((Bitmap) b);
        return Icon.createWithResource(context == null ? "" : context.getPackageName(), d);
    }
}
