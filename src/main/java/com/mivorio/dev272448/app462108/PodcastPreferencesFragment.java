/*
 * Shows the podcast preferences from an XML resource and keeps each list preference's summary
 * equal to its chosen entry. onCreatePreferences inflates the screen into the fragment's
 * PreferenceManager and keeps a reference to the play-mode list. onResume sets that summary and
 * registers for preference changes, and onPause unregisters, so summaries follow changes only
 * while the fragment is resumed.
 */
package com.mivorio.dev272448.app462108;

import android.content.SharedPreferences;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceScreen;

public class PodcastPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    private ListPreference playModePreference;

    @Override
    public final void onCreatePreferences() {
        // Depends on the PreferenceManager that the base class creates in onCreate.
        if (this.mPreferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        // The current screen is passed as the root, so the XML merges into it. If the same screen
        // object comes back, changed stays false and no rebind is scheduled.
        PreferenceScreen preferenceScreen = this.mPreferenceManager.inflateFromResource(R.xml.podcast_preferences, this.mPreferenceManager.mPreferenceScreen);
        PreferenceManager preferenceManager = this.mPreferenceManager;
        boolean changed;
        if (preferenceScreen != preferenceManager.mPreferenceScreen) {
            if (preferenceManager.mPreferenceScreen != null) {
                preferenceManager.mPreferenceScreen.onDetached();
            }
            preferenceManager.mPreferenceScreen = preferenceScreen;
            changed = true;
        } else {
            changed = false;
        }
        // A new screen marks preferences as present. The bind message is posted only after init
        // and only if one is not already queued, so repeated calls lead to one bind.
        if (changed && preferenceScreen != null) {
            this.mHavePrefs = true;
            if (this.mInitDone && !this.mHandler.hasMessages(MSG_BIND_PREFERENCES)) {
                this.mHandler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
            }
        }
        // The key must name a list preference in the XML. A missing key leaves null, which fails
        // at onResume.
        playModePreference = (ListPreference) this.mPreferenceManager.mPreferenceScreen.findPreference("DEFAULT_PLAY_MODE");
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getEntry is null when the stored value matches no entry, and toString then throws.
        playModePreference.setSummary(playModePreference.getEntry().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only ListPreference keys on this screen get their summary refreshed. Other keys are
        // ignored.
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        }
    }
}
