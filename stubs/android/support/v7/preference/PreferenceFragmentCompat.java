// Stand-in for the support preference library's PreferenceFragmentCompat
// (android.support.v7.preference), written from this app's callers: a framework Fragment that
// shows its preference screen as a vertical list of rows.
package android.support.v7.preference;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PreferenceFragmentCompat extends Fragment {
    protected static final int MSG_BIND_PREFERENCES = 1;

    protected PreferenceManager mPreferenceManager;
    /** True once a preference screen has been set. */
    protected boolean mHavePrefs;
    /** True while the view exists, so a newly set screen must be bound by a message. */
    protected boolean mInitDone;
    /** Binds the screen to the view on MSG_BIND_PREFERENCES. */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == MSG_BIND_PREFERENCES) {
            bindPreferences();
        }
        return true;
    });
    private LinearLayout list;

    /** Creates the preferences; called from onCreate once the preference manager exists. */
    public abstract void onCreatePreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferenceManager = new PreferenceManager(getActivity());
        // Called without arguments, unlike the library's onCreatePreferences(Bundle, String
        // rootKey).
        onCreatePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mHavePrefs) {
            bindPreferences();
        }
        mInitDone = true;
    }

    @Override
    public void onDestroyView() {
        mHandler.removeMessages(MSG_BIND_PREFERENCES);
        if (mPreferenceManager.mPreferenceScreen != null) {
            mPreferenceManager.mPreferenceScreen.onDetached();
        }
        mInitDone = false;
        list = null;
        super.onDestroyView();
    }

    public Preference findPreference(CharSequence key) {
        PreferenceScreen screen = mPreferenceManager == null ? null : mPreferenceManager.mPreferenceScreen;
        return screen == null ? null : screen.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = mPreferenceManager.mPreferenceScreen;
        if (list == null || screen == null) {
            return;
        }
        list.removeAllViews();
        // Rows are plain views in a LinearLayout; the library lists them in a RecyclerView.
        for (Preference preference : screen.preferences) {
            list.addView(preference.createView(list));
        }
    }
}
