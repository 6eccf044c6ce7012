/*
 * Preference fragment whose creation hook adds no preferences.
 */
package com.mivorio.dev272448.app462108;

import android.support.v7.preference.PreferenceFragmentCompat;

public class MivorioPreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public final void onCreatePreferences() {
    }
}
