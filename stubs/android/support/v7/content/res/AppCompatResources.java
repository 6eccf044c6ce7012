// Stand-in for the support library's AppCompatResources: the colour state list loader.
package android.support.v7.content.res;

import android.content.Context;
import android.content.res.ColorStateList;

public final class AppCompatResources {

    private AppCompatResources() {
    }

    /** The colour state list of a colour resource, resolved against the context's theme. */
    public static ColorStateList getColorStateList(Context context, int resId) {
        // Needs API 23 here, unlike the library loader.
        return context.getColorStateList(resId);
    }
}
