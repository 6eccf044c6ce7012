/*
 * Drives the playlist manager service with intents built from one action prefix and one extras
 * prefix. Each intent is delivered through AppHost, and the test reads back the broadcast it
 * caused and the status getStatus reports. The current playlist is static on the manager, and
 * expand needs one already set, so setUp clears it before each test. Each test runs steps in a
 * fixed order: seed, expand (which also saves the file), then load, cancel or corrupt the file,
 * checking broadcasts and status after each step.
 */
package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The playlist manager's load, expand, save and cancel, with the broadcasts and statuses each gives. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Actions are this prefix plus "action." and broadcasts are this prefix plus "broadcast.",
     * which action() strips off again.
     */
    private static final String PREFIX = "com.mivorio.dev272448.app462108.Audio61224.PlaylistManager.";
    /**
     * Extras keys, both on the intents sent and on the broadcasts received, are this prefix plus a
     * name such as FILENAME or STATUS.
     */
    private static final String EXTRA = "com.mivorio.dev272448.app462108.PlaylistManager.extra.";
    /**
     * Every intent names this file, so the save after expand and the later loads share it; the
     * broken-file test overwrites it directly.
     */
    private static final String FILE = "Audio61224_playlist.json";

    private AppHost host;

    @Before
    public void setUp() {
        host = new AppHost();
        // Without this reset, a playlist seeded in an earlier test would let the first expand here
        // succeed instead of failing.
        Audio61224_PlaylistManager.setCurrentPlaylist(null);
    }

    private Intent intent(String action) {
        // Builds an explicit intent to the manager for the named action, and always adds FILENAME
        // so load and save use FILE.
        return new Intent(PREFIX + "action." + action, null, host.app, Audio61224_PlaylistManager.class)
                .putExtra(EXTRA + "FILENAME", FILE);
    }

    private Intent expandIntent() {
        // Names four string arrays (files, titles, descriptions, track types) and asks for a save
        // afterwards, which is why a good expand is followed by a PLAYLIST_SAVED broadcast.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Audio61224_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio61224_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio61224_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio61224_track_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    /** Sends one intent to the manager and gives the first broadcast it sends. */
    private Intent send(Intent intent) {
        // Counting first lets index before point at the first broadcast this delivery caused, even
        // when earlier deliveries left broadcasts in the recorded list.
        int before = shadowOf(host.app).getBroadcastIntents().size();
        host.deliver(intent);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // A delivery that sends nothing fails here with a message instead of with an index error
        // on the next line.
        assertTrue("no broadcast", sent.size() > before);
        return sent.get(before);
    }

    private static String action(Intent broadcast) {
        // Strips the prefix and "broadcast.", so PREFIX + "broadcast.ERROR" gives "ERROR".
        return broadcast.getAction().substring(PREFIX.length() + "broadcast.".length());
    }

    private PlaylistStatus status() {
        return Audio61224_PlaylistManager.getStatus(host.app);
    }

    private void seed() {
        // Expand works on the current playlist, so this supplies one with id "list" and a base URL
        // against which relative track files resolve.
        Playlist seed = new Playlist();
        seed.id = "list";
        seed.title = "Tracks";
        seed.baseUrl = "http://localhost:8000/";
        Audio61224_PlaylistManager.setCurrentPlaylist(seed);
    }

    @Test
    public void expandSavesAndFreshSaveLoadsBack() {
        // The current playlist was cleared in setUp, so this first expand has nothing to work on
        // and reports ERROR with ERROR_EXPANDING.
        Intent expanded = send(expandIntent());
        assertEquals("ERROR", action(expanded));
        assertEquals("ERROR_EXPANDING", expanded.getStringExtra(EXTRA + "STATUS"));

        seed();
        expanded = send(expandIntent());
        assertEquals("PLAYLIST_EXPANDED", action(expanded));
        assertEquals("list", expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
        Playlist playlist = Audio61224_PlaylistManager.getCurrentPlaylist();
        // Titles come through in the same order as the titles resource array.
        assertEquals(Arrays.asList(host.app.getResources().getStringArray(R.array.Audio61224_track_titles)),
                playlist.items.stream().map(i -> i.title).collect(Collectors.toList()));
        // Relative file names resolve against the list's base URL; full URLs stay as they are.
        assertEquals("http://localhost:8000/clip_one.wav", playlist.getItemUri(0));
        assertEquals("http://localhost:8001/stream", playlist.getItemUri(3));
        assertEquals(AudioItem.Type.STREAM, playlist.getItem(3).type);
        // The save broadcast comes after PLAYLIST_EXPANDED, so it is read as the last one recorded
        // rather than the one send() returned.
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        assertEquals("PLAYLIST_SAVED", action(sent.get(sent.size() - 1)));
        assertEquals(PlaylistStatus.SAVED, status());

        // Clearing the current playlist makes the load below the only source of what
        // getCurrentPlaylist returns next.
        Audio61224_PlaylistManager.setCurrentPlaylist(null);
        Intent loaded = send(intent("LOAD"));
        assertEquals("PLAYLIST_LOADED", action(loaded));
        assertEquals(FILE, loaded.getStringExtra(EXTRA + "FILENAME"));
        // A load of a file just written reports FRESH, and the items read back equal the ones
        // saved.
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist read = Audio61224_PlaylistManager.getCurrentPlaylist();
        assertEquals(playlist.items, read.items);
        assertTrue(read.matches(playlist));
    }

    @Test
    public void staleMissingOrBrokenFileIsNotLoaded() throws Exception {
        // Before any save the file does not exist, so load reports NOT_FOUND in both the broadcast
        // and the status.
        Intent missing = send(intent("LOAD"));
        assertEquals("PLAYLIST_NOT_LOADED", action(missing));
        assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, status());

        seed();
        // expandIntent saves afterwards, which creates the file that the loads below read.
        send(expandIntent());
        // The save is stale once it is older than the maximum age asked for (1 ms here).
        long saved = System.currentTimeMillis();
        // Busy-waits at least 2 ms of wall clock so the file's age is past the 1 ms limit; a load
        // straight after the save could see an age of 0 or 1 and pass as fresh.
        while (System.currentTimeMillis() < saved + 2) {
            Thread.onSpinWait();
        }
        Intent stale = send(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertEquals("PLAYLIST_NOT_LOADED", action(stale));
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.STALE, status());
        // A maximum age of zero turns the check off.
        assertEquals("PLAYLIST_LOADED", action(send(intent("LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L))));

        // Mode 0 replaces the file's contents, so the next load finds text it cannot parse and
        // reports ERROR_LOADING.
        try (FileOutputStream out = host.app.openFileOutput(FILE, 0)) {
            out.write("not json".getBytes());
        }
        assertEquals("ERROR_LOADING", send(intent("LOAD")).getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelStopsLaterLoadAndExpand() {
        seed();
        send(expandIntent());
        // Takes the running service instance so CANCEL can go straight to onStartCommand with
        // start id 1, and the test can then check that the service stopped itself.
        Audio61224_PlaylistManager manager = host.service(Audio61224_PlaylistManager.class);
        manager.onStartCommand(intent("CANCEL"), 0, 1);
        assertTrue(shadowOf(manager).isStoppedBySelf());

        // After cancel, load and expand still broadcast, but as ERROR with CANCELLED statuses;
        // expand still carries the playlist id, and the status becomes CANCELLED_EXPANDING.
        Intent load = send(intent("LOAD"));
        assertEquals("ERROR", action(load));
        assertEquals("CANCELLED_LOADING", load.getStringExtra(EXTRA + "STATUS"));
        Intent expand = send(expandIntent());
        assertEquals("ERROR", action(expand));
        assertEquals("CANCELLED_EXPANDING", expand.getStringExtra(EXTRA + "STATUS"));
        assertEquals("list", expand.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());

        // The expander on its own honours cancel too: once cancelled, expand returns null instead
        // of a playlist.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("id", "title")
                .setTracks(new String[] {"a"}, new String[] {"A"}, new String[] {""}, new String[] {"ASSET"});
        expander.cancel();
        assertNull(expander.expand());
    }
}
