// Stand-in for the support preference library's PreferenceScreen (android.support.v7.preference),
// written from this app's callers: the inflated preferences, in XML order.
package android.support.v7.preference;

import android.text.TextUtils;
import java.util.ArrayList;
import java.util.List;

public final class PreferenceScreen {
    final List<Preference> preferences = new ArrayList<>();

    public Preference findPreference(CharSequence key) {
        for (Preference preference : preferences) {
            if (TextUtils.equals(key, preference.key)) {
                return preference;
            }
        }
        return null;
    }

    /** Detaches this screen from its rows when it is replaced or its view goes away. */
    public void onDetached() {
        for (Preference preference : preferences) {
            preference.summaryView = null;
        }
    }
}
