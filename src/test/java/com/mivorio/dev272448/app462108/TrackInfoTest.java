package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import streamserver.StreamServer;

/**
 * The audio screen's "Track info" context menu entry for each kind of track, read from the
 * track-info dialog it ends in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

    /**
     * Row positions in the track list: 0 is the bundled file, 2 the remote file and 3 the stream.
     * Position 1 is not used here.
     */
    private static final int ASSET = 0;
    private static final int REMOTE = 2;
    private static final int STREAM = 3;

    @Test
    public void bundledTrackShowsTitleAndDescription() throws Exception {
        Activity audio = openAudioScreen();
        selectTrackInfo(audio, ASSET);
        // The progress dialog is up while the task runs.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // The info dialog comes after the background task, replacing the progress dialog.
        Dialog info = awaitInfoDialog();
        assertShown(info, R.id.title_text, "Clip one");
        assertShown(info, R.id.description_text, "A short spoken clip that ships with the app.");
        // Fields with no value are GONE, not shown empty.
        assertGone(info, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text);
        info.dismiss();

        // A bundled file that cannot be opened ends in a message instead.
        RecyclerView rows = audio.findViewById(R.id.recycler);
        ((PlaylistAdapter) rows.getAdapter()).playlist.getItem(ASSET).uri = "missing.wav";
        selectTrackInfo(audio, ASSET);
        // The failure shows a toast instead of a dialog, so there is nothing for awaitInfoDialog
        // to wait for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(audio.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remoteFileShowsItsTags() throws Exception {
        String url = "http://localhost:8000/remote_clip.wav";
        // The shadow answers for this URL only. No title or artist key is set, which the fallbacks
        // below depend on.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Test Artist");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Test Album");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        Activity audio = openAudioScreen();
        selectTrackInfo(audio, REMOTE);

        Dialog info = awaitInfoDialog();
        // No title tag: the playlist's title stands; no artist tag: the album artist stands in.
        assertShown(info, R.id.title_text, "Remote clip");
        assertShown(info, R.id.artist_text, "Test Artist");
        assertShown(info, R.id.album_text, "Test Album");
        assertShown(info, R.id.year_text, "2019");
        assertGone(info, R.id.shoutcast_text);
    }

    @Test
    public void streamShowsServerStatus() throws Exception {
        StreamServer server = new StreamServer("Test song, live");
        server.start(8001, new File("src/main/assets/stream_source.wav"));
        try {
            // Two listeners from this machine that have heard the whole clip: none current, one
            // unique, a peak of two.
            HttpURLConnection first = listen();
            HttpURLConnection second = listen();
            // Reading each clip to its end ends that listener, so the current count can fall to 0
            // while unique and peak stay.
            first.getInputStream().readAllBytes();
            second.getInputStream().readAllBytes();
            long deadline = System.currentTimeMillis() + 10000;
            // The status body begins with the current listener count. The screen is opened only
            // once it reads 0, waiting at most 10 s.
            while (!status().contains("<body>0,")) {
                assertTrue("listeners still counted", System.currentTimeMillis() < deadline);
                Thread.sleep(50);
            }
            Activity audio = openAudioScreen();
            selectTrackInfo(audio, STREAM);

            Dialog info = awaitInfoDialog();
            // The dialog joins lines with the platform separator. The stream's title follows the
            // track title after a blank line.
            String nl = System.lineSeparator();
            assertShown(info, R.id.title_text, "Live stream" + nl + nl + "Test song, live");
            assertShown(info, R.id.shoutcast_text, "Stream is online" + nl + "Listeners: 0 (1 unique)" + nl
                    + "Peak listeners: 2" + nl + "Maximum listeners: 32" + nl + "Bitrate: 64 kbps");
            assertShown(info, R.id.description_text, "A live stream from the local stream server.");
            assertGone(info, R.id.artist_text, R.id.album_text, R.id.year_text);
        } finally {
            server.stop();
        }
    }

    @Test
    public void streamWithoutServerShowsTitleAndDescriptionOnly() throws Exception {
        Activity audio = openAudioScreen();
        selectTrackInfo(audio, STREAM);

        Dialog info = awaitInfoDialog();
        assertShown(info, R.id.title_text, "Live stream");
        assertShown(info, R.id.description_text, "A live stream from the local stream server.");
        assertGone(info, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text);
    }

    @Test
    public void streamWithBadStatusPageIsNotAskedAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A plain server on the stream's port serves a status page with no figures, and counts
        // each request for it.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8001), 0);
        server.createContext("/7.html", exchange -> {
            asked.incrementAndGet();
            byte[] page = "<html><body>no figures</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            Audio61224 audio = (Audio61224) openAudioScreen();
            selectTrackInfo(audio, STREAM);
            Dialog info = awaitInfoDialog();
            assertGone(info, R.id.shoutcast_text);
            // The screen keeps the stream URL whose status page could not be read.
            assertEquals("http://localhost:8001/stream", audio.lastBadHtml);
            info.dismiss();

            // The page that could not be read is not asked for again.
            selectTrackInfo(audio, STREAM);
            assertShown(awaitInfoDialog(), R.id.title_text, "Live stream");
            // Two lookups, one request: the second lookup skipped the page.
            assertEquals(1, asked.get());
        } finally {
            // stop(0) closes at once, so port 8001 is free for the next test.
            server.stop(0);
        }
    }

    /** Opens the audio screen through the launcher, as in Start. */
    private static Activity openAudioScreen() throws Exception {
        AppHost host = new AppHost();
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf((ListView) launcher.findViewById(R.id.list)).performItemClick(0);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        Activity audio = Robolectric.buildActivity(Audio61224.class, opened).setup().get();
        host.run();
        return audio;
    }

    /** Builds the row's context menu as a long press does and picks its "Track info" entry. */
    private static void selectTrackInfo(Activity audio, int position) {
        RecyclerView rows = audio.findViewById(R.id.recycler);
        View row = rows.getChildAt(position);
        ContextMenuBuilder menu = new ContextMenuBuilder(audio);
        row.createContextMenu(menu);
        MenuItem trackInfo = null;
        for (int i = 0; i < menu.size(); i++) {
            // Matching by title means the entries' order does not matter; the last match wins.
            if ("Track info".contentEquals(menu.getItem(i).getTitle())) {
                trackInfo = menu.getItem(i);
            }
        }
        assertNotNull(trackInfo);
        audio.onContextItemSelected(trackInfo);
    }

    /** Idles the main looper until the track-info dialog shows, for at most ten seconds. */
    private static Dialog awaitInfoDialog() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Requiring title_text tells the info dialog apart from the progress dialog, which is
            // the latest dialog at first.
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null) {
                return dialog;
            }
            assertTrue("no track info dialog", System.currentTimeMillis() < deadline);
            // The short sleep lets the background task move on between idles.
            Thread.sleep(10);
        }
    }

    private static HttpURLConnection listen() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8001/stream").openConnection();
        // Reading the response code opens the stream, so the server counts this listener from here
        // on.
        assertEquals(200, connection.getResponseCode());
        return connection;
    }

    private static String status() throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:8001/7.html").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void assertShown(Dialog dialog, int id, String text) {
        TextView view = dialog.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    private static void assertGone(Dialog dialog, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
    }
}
