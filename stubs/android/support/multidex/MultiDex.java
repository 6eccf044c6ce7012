// Stand-in for the support library's MultiDex: this build has no secondary dex, so there is nothing
// to install.
package android.support.multidex;

import android.content.Context;

public final class MultiDex {

    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
