/*
 * Tests the audio screen's track list together with the Playlist model it shows. The screen is
 * built with Robolectric, AppHost.run() lets the manager's expand finish, rows are read from the
 * RecyclerView, and control bar buttons are tapped. open() resets the static current playlist and
 * builds a fresh host and screen, so each screen test starts from an empty manager that expands
 * once on open. The other tests use Playlist directly: moving under repeat and shuffle modes, and
 * a round trip through PlaylistStore's write and read.
 */
package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The audio screen's list (expanded, refreshed, moved through) and the playlist's own rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * The full action of a finished expand's broadcast; counting these tells how many expands have
     * run.
     */
    private static final String EXPANDED =
            "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    private AppHost host;
    private Audio61224 screen;
    private RecyclerView rows;

    private void open() {
        // The order matters: clear the playlist before the screen exists, create the host before
        // the activity, and run the host after setup so the screen's expand completes before rows
        // are read.
        Audio61224_PlaylistManager.setCurrentPlaylist(null);
        host = new AppHost();
        screen = Robolectric.buildActivity(Audio61224.class).setup().get();
        host.run();
        rows = screen.findViewById(R.id.recycler);
    }

    private List<String> titles() {
        // Reads only the rows currently attached, so it matches the full title list only while
        // every track fits on screen.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    private Playlist shown() {
        // The adapter's playlist field is the instance the screen shows; refresh swaps it, which
        // the test checks by identity.
        return ((PlaylistAdapter) rows.getAdapter()).playlist;
    }

    private long expandedCount() {
        return shadowOf(host.app).getBroadcastIntents().stream().filter(i -> EXPANDED.equals(i.getAction())).count();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void screenShowsExpandedListAndRefreshExpandsAgain() {
        open();
        List<String> tracks = Arrays.asList(screen.getResources().getStringArray(R.array.Audio61224_track_titles));
        assertEquals(tracks, titles());
        // Opening the screen leads to an expand with a save, hence the SAVED status and exactly
        // one expand broadcast.
        assertEquals(PlaylistStatus.SAVED, Audio61224_PlaylistManager.getStatus(screen));
        assertEquals(1, expandedCount());

        Playlist before = shown();
        // Refresh sends another expand, and host.run() lets it finish; afterwards the adapter
        // holds a new Playlist with the same titles.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        host.run();
        assertEquals(2, expandedCount());
        assertNotSame(before, shown());
        assertEquals(tracks, titles());
    }

    @Test
    public void controlBarMovesThroughListByRepeatAndShuffle() {
        open();
        // The service plays another list, so prev and next move the screen's own cursor.
        Playlist other = new Playlist();
        other.id = "other";
        host.service(AudioService.class).setPlaylist(other);
        Playlist list = shown();
        // After four taps the current index is 3, and only that row shows the play marker.
        for (int i = 0; i < 4; i++) {
            tap(R.id.next);
        }
        assertEquals(3, list.getCurrentIndex());
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.play_marker).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.play_marker).getVisibility());
        // With repeat OFF, next at the last index leaves the index at 3.
        tap(R.id.next);
        assertEquals("repeat off stops at the end", 3, list.getCurrentIndex());

        // prev steps back to 2, so the next tap under ONE_TRACK moves to 3 like any manual step;
        // only a TRACK_ENDED move repeats the track, and it still returns true.
        tap(R.id.prev);
        tap(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, list.repeatMode);
        tap(R.id.next);
        assertEquals("a manual next does not repeat one track", 3, list.getCurrentIndex());
        assertTrue(list.moveToNext(Playlist.ChangeReason.TRACK_ENDED));
        assertEquals("a track's end repeats it", 3, list.getCurrentIndex());

        // Repeat taps cycle through OFF, ONE_TRACK, ALL_TRACKS and back to OFF; under ALL_TRACKS,
        // next wraps from 3 to 0 and prev wraps from 0 back to 3.
        tap(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, list.repeatMode);
        tap(R.id.next);
        assertEquals(0, list.getCurrentIndex());
        tap(R.id.prev);
        assertEquals(3, list.getCurrentIndex());
        tap(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.OFF, list.repeatMode);

        // Turning shuffle on builds shuffleOrder starting at the current index 3, and each next
        // moves one slot further along that order.
        tap(R.id.indicator_shuffle);
        assertEquals(Playlist.PlaybackMode.SHUFFLE, list.playbackMode);
        assertEquals(Integer.valueOf(3), list.shuffleOrder.get(0));
        HashSet<Integer> visited = new HashSet<>();
        visited.add(list.getCurrentIndex());
        for (int i = 0; i < 3; i++) {
            tap(R.id.next);
            assertEquals(list.shuffleOrder.get(i + 1), Integer.valueOf(list.getCurrentIndex()));
            visited.add(list.getCurrentIndex());
        }
        assertEquals("every track once", 4, visited.size());
        // With repeat OFF, moveToNext at the end of the shuffle order returns false.
        assertFalse(list.moveToNext(Playlist.ChangeReason.MANUAL));
        // prev steps back within the shuffle order, from its last slot to slot 2.
        tap(R.id.prev);
        assertEquals(list.shuffleOrder.get(2), Integer.valueOf(list.getCurrentIndex()));
        tap(R.id.indicator_shuffle);
        assertEquals(Playlist.PlaybackMode.SEQUENTIAL, list.playbackMode);

        // An empty playlist has nothing to move to.
        assertFalse(new Playlist().moveToNext(Playlist.ChangeReason.MANUAL));
    }

    @Test
    public void playlistSurvivesSaveAndLoad() throws Exception {
        // Two tracks of different types, with modes, current index, shuffle order and an artist
        // set after expanding, so the round trip checks fields beyond what expand fills in.
        Playlist saved = new Playlist.PlaylistExpander("id", "Tracks")
                .setTracks(new String[] {"a.wav", "http://h/b.wav"}, new String[] {"A", "B"},
                        new String[] {"first", "second"}, new String[] {"ASSET", "REMOTE"})
                .expand();
        saved.path = "dir/list";
        saved.hanldCodeTokenStart = "<s>";
        saved.playbackMode = Playlist.PlaybackMode.SHUFFLE;
        saved.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        saved.setCurrentIndex(1);
        saved.shuffle();
        saved.getItem(1).artist = "Artist";
        Context context = RuntimeEnvironment.getApplication();
        // The store's timestamp is written along with the playlist, and the reader must get the
        // same value back.
        Playlist.PlaylistStore store = new Playlist.PlaylistStore(saved);
        try (DataOutputStream out = new DataOutputStream(context.openFileOutput("list.json", 0))) {
            store.write(out);
        }

        Playlist.PlaylistStore reader = new Playlist.PlaylistStore();
        reader.read(context, "list.json");
        assertEquals(store.timestamp, reader.timestamp);
        // The playlist is rebuilt from the store and a context; items, type, modes, index, shuffle
        // order, created time and hanldCodeTokenStart all survive the round trip.
        Playlist read = new Playlist(reader, context);
        assertEquals(saved.items, read.items);
        assertEquals("Artist", read.getItem(1).artist);
        assertEquals(AudioItem.Type.REMOTE, read.getItem(1).type);
        assertEquals(Playlist.PlaybackMode.SHUFFLE, read.playbackMode);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals(1, read.getCurrentIndex());
        assertEquals(saved.shuffleOrder, read.shuffleOrder);
        assertEquals(saved.created, read.created);
        assertEquals("<s>", read.hanldCodeTokenStart);
        assertTrue(read.matches(saved));
    }

    /** On a screen the list runs past, the entry brings the playing row into view; with none playing, it says so. */
    @Test
    @Config(qualifiers = "h380dp")
    public void gotoCurrentTrackBringsPlayingRowIntoView() throws Exception {
        Audio61224_PlaylistManager.setCurrentPlaylist(null);
        host = new AppHost();
        // The launcher class comes from the manifest's launcher intent, and the screen is then
        // built from the intent that a tap on entry 0 starts.
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf((ListView) launcher.findViewById(R.id.list)).performItemClick(0);
        screen = Robolectric.buildActivity(Audio61224.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        host.run();
        rows = screen.findViewById(R.id.recycler);

        // Before any row is tapped nothing is playing, so the entry only shows a toast.
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        assertEquals("No track is playing.", ShadowToast.getTextOfLatestToast());

        // Tapping row 1 starts that track; scrolling back to the top leaves row 0 as the first
        // fully visible row.
        rows.getChildAt(1).performClick();
        host.run();
        rows.scrollTo(0, 0);
        assertEquals(0, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
        shadowOf(screen).clickMenuItem(R.id.goto_current_track);
        // The scroll to the playing row is handled on the main looper, so the looper is idled
        // first; h380dp keeps the list taller than the screen so the scroll has room to move.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.layoutManager.findFirstCompletelyVisibleItemPosition());
        // The count stays at 1, so going to a playing row shows no toast of its own.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
