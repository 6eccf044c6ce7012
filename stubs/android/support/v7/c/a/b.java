// Stand-in for the support library's shrunk colour state list loader (AppCompatResources).
package android.support.v7.c.a;

import android.content.Context;
import android.content.res.ColorStateList;

public final class b {

    private b() {
    }

    /** The colour state list of a colour resource, resolved against the context's theme. */
    public static ColorStateList a(Context context, int resId) {
        return context.getColorStateList(resId);
    }
}
