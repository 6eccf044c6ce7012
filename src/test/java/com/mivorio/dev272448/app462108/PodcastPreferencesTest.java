/*
 * Walks from the audio screen's toolbar menu to the preferences activity, then checks its action
 * bar, its play-mode row and the dialog that changes the mode. The activity is built from the
 * intent the menu started. After the dialog's item click the main looper is idled before the
 * stored mode and the row's summary are checked.
 */
package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The preferences screen, opened from the audio screen's menu, shows and stores the play mode. */
@RunWith(RobolectricTestRunner.class)
public class PodcastPreferencesTest {

    @Test
    public void picksAndStoresPlayMode() {
        AppHost host = new AppHost();
        Activity audio = Robolectric.buildActivity(Audio61224.class).setup().get();
        host.run();
        Menu menu = ((Toolbar) audio.findViewById(R.id.toolbar)).getMenu();
        // The item is taken from the toolbar's menu and passed straight to onOptionsItemSelected.
        audio.onOptionsItemSelected(menu.findItem(R.id.preferences));
        Intent opened = shadowOf(audio).getNextStartedActivity();
        assertEquals(PodcastPreferences.class.getName(), opened.getComponent().getClassName());

        PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class, opened).setup().get();
        ActionBar bar = prefs.getActionBar();
        assertEquals(prefs.getString(R.string.options_menu_preferences), bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ViewGroup rows = prefs.findViewById(R.id.podcast_pref_content);
        // The first row sits one level down inside the content view; text1 holds the setting's
        // name and text2 the current choice.
        View row = ((ViewGroup) rows.getChildAt(0)).getChildAt(0);
        assertEquals("Play mode", text(row, android.R.id.text1));
        assertEquals("Stream", text(row, android.R.id.text2));
        // Stream is the mode stored before any choice is made.
        assertEquals(PlayMode.STREAM, PodcastPreferences.getPlayMode(prefs));

        row.performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is Download first, and the row's summary shows the change only after the looper
        // has run.
        shadowOf(choices.getListView()).performItemClick(1);
        ShadowLooper.idleMainLooper();
        assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(prefs));
        assertEquals("Download first", text(row, android.R.id.text2));

        // Home as up finishes the preferences screen.
        shadowOf(prefs).clickMenuItem(android.R.id.home);
        assertTrue(prefs.isFinishing());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
