// Stand-in for the support preference library's ListPreference (android.support.v7.preference),
// written from this app's callers: a value picked from entries and kept in the default shared
// preferences.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    private final CharSequence[] entries;
    private final CharSequence[] entryValues;
    private final String defaultValue;

    ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.entries, android.R.attr.defaultValue, android.R.attr.entryValues});
        entries = a.getTextArray(0);
        defaultValue = a.getString(1);
        entryValues = a.getTextArray(2);
        a.recycle();
    }

    /** Returns the entry text of the current value (the default while none is stored), or null. */
    public CharSequence getEntry() {
        int index = valueIndex();
        return index >= 0 ? entries[index] : null;
    }

    private int valueIndex() {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
        for (int i = 0; i < entryValues.length; i++) {
            if (entryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** Offers the entries; the picked value is stored, which fires the change listeners. */
    @Override
    void onClick() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(entries, valueIndex(), (dialog, which) -> {
                    // Stores the value without asking a change listener, unlike the library, which
                    // calls callChangeListener first and lets it refuse.
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString(key, entryValues[which].toString()).apply();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
