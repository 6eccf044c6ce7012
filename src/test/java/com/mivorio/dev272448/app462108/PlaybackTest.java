package com.mivorio.dev272448.app462108;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playback through the audio screen, with AppHost running the services; the soundboard and
 * ringtone services take their intents directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AppHost host;
    private Audio61224 screen;

    @Before
    public void setUp() {
        host = new AppHost();
        screen = Robolectric.buildActivity(Audio61224.class).setup().get();
        host.run();
    }

    @Test
    public void tappingRowPlaysThatTrack() {
        tapRow(1);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
        Intent state = lastBroadcast(AudioService.BROADCAST_STATE_CHANGED);
        assertEquals("Playing", state.getStringExtra(AudioService.EXTRA_STATE));
        assertEquals("Clip two", ((AudioItem) state.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM)).title);
        assertPauseShown(true);
        assertEquals("Clip two - A second short spoken clip that ships with the app.", text(R.id.track_title));
        assertEquals("0:03", text(R.id.time_total));
        assertEquals(R.drawable.ic_play_circle_outline_black_24dp, marker(1));
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.play_marker).getVisibility());
        assertEquals(1, notifications());
    }

    @Test
    public void pauseAndResume() {
        tapRow(0);
        idle(1000);
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service().getState());
        assertPauseShown(false);
        assertEquals(R.drawable.ic_pause_circle_outline_black_24dp, marker(0));
        assertEquals(0, notifications());

        click(R.id.play);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
        assertPauseShown(true);
        assertTrue(service().getCurrentPosition() >= 1000);
    }

    @Test
    public void stopFromOptionsMenu() {
        tapRow(0);
        shadowOf(screen).clickMenuItem(R.id.stop);
        host.run();
        assertEquals(AudioService.PlaybackState.Stopped, service().getState());
        assertEquals(-1, service().getCurrentPosition());
        assertPauseShown(false);
        assertEquals("", text(R.id.track_title));
        assertEquals(R.drawable.ic_stop_black_24dp, marker(0));
        assertEquals(0, notifications());
    }

    @Test
    public void nextAndPreviousMoveThroughTheService() {
        tapRow(1);
        click(R.id.next);
        assertEquals("Remote clip", service().getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
        click(R.id.prev);
        click(R.id.prev);
        assertEquals("Clip one", service().getCurrentItem().title);
        assertEquals("Clip one - A short spoken clip that ships with the app.", text(R.id.track_title));
        // Repeat is off: there is nothing before the first track.
        click(R.id.prev);
        assertEquals("Clip one", service().getCurrentItem().title);
        assertEquals(0, service().getPlaylist().getCurrentIndex());
    }

    @Test
    public void trackEndMovesOnByRepeatMode() {
        // OFF: the last track's end stops playback.
        tapRow(2);
        endTrack();
        assertEquals("Live stream", service().getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
        endTrack();
        assertEquals(AudioService.PlaybackState.Stopped, service().getState());
        assertEquals(screen.getString(R.string.no_track), text(R.id.track_title));

        // ONE_TRACK: the same track again.
        click(R.id.indicator_repeat);
        tapRow(1);
        endTrack();
        assertEquals("Clip two", service().getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());

        // ALL_TRACKS: the last track's end wraps to the first.
        click(R.id.indicator_repeat);
        tapRow(3);
        endTrack();
        assertEquals("Clip one", service().getCurrentItem().title);
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
    }

    @Test
    public void seekBarMovesThePosition() {
        tapRow(0);
        SeekBar bar = screen.findViewById(R.id.seekbar);
        assertEquals(3000, bar.getMax());
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        host.run();
        assertEquals(2000, service().getCurrentPosition());
        assertEquals(2000, bar.getProgress());
        assertEquals("0:02", text(R.id.time_current));

        // A live stream cannot be seeked.
        tapRow(3);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2000, true);
        host.run();
        assertTrue(service().getCurrentPosition() < 2000);
    }

    @Test
    public void focusLossPausesAndGainResumes() {
        tapRow(0);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        host.run();
        assertEquals(AudioService.PlaybackState.Playing, service().getState());

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        host.run();
        assertEquals(AudioService.PlaybackState.Paused, service().getState());
        assertPauseShown(false);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.run();
        assertEquals(AudioService.PlaybackState.Playing, service().getState());
        assertPauseShown(true);

        // A pause by the user is not undone by focus coming back.
        click(R.id.pause);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        host.run();
        assertEquals(AudioService.PlaybackState.Paused, service().getState());
    }

    @Test
    public void missingAssetReportsError() {
        AudioService service = service();
        service.setPlaylist(playlist("missing.wav"));
        host.deliver(new Intent(service.getPlayAction(), null, host.app, AudioService.class));
        host.run();
        assertTrue(lastBroadcast(AudioService.BROADCAST_ERROR).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE)
                .startsWith(screen.getString(R.string.unable_to_play_track)));
        assertEquals(AudioService.PlaybackState.Stopped, service.getState());
    }

    @Test
    public void soundboardReplaysClipFromItsStart() {
        SoundboardService board = host.service(SoundboardService.class);
        board.setPlaylist(playlist("clip_one.wav"));
        Intent play = new Intent(board.getPlayAction(), null, host.app, SoundboardService.class);
        host.deliver(play);
        host.run();
        idle(1500);
        assertTrue(board.getCurrentPosition() >= 1500);
        host.deliver(play);
        host.run();
        assertEquals(0, board.getCurrentPosition());
        assertEquals(AudioService.PlaybackState.Playing, board.getState());
    }

    @Test
    public void formatTime() {
        assertEquals("0:00", TimeUtils.formatTime(999));
        assertEquals("1:05", TimeUtils.formatTime(65_000));
        assertEquals("59:59", TimeUtils.formatTime(3_599_999));
        assertEquals("1:00:00", TimeUtils.formatTime(3_600_000));
        assertEquals("10:02:03", TimeUtils.formatTime(36_123_000));
    }

    private AudioService service() {
        return host.service(AudioService.class);
    }

    private static AudioItem item(String asset) {
        AudioItem.Builder builder = new AudioItem.Builder();
        builder.uri = asset;
        builder.title = asset;
        builder.type = AudioItem.Type.ASSET;
        return builder.build();
    }

    private static Playlist playlist(String asset) {
        Playlist playlist = new Playlist();
        playlist.items = new ArrayList<>(List.of(item(asset)));
        playlist.playbackMode = Playlist.PlaybackMode.SEQUENTIAL;
        playlist.repeatMode = Playlist.RepeatMode.OFF;
        return playlist;
    }

    private View row(int index) {
        return ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(index);
    }

    private void tapRow(int index) {
        row(index).performClick();
        host.run();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        host.run();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the playing 3000 ms clip past its end. */
    private void endTrack() {
        idle(3100);
        host.run();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int marker(int index) {
        ImageView marker = row(index).findViewById(R.id.play_marker);
        assertEquals(View.VISIBLE, marker.getVisibility());
        return shadowOf(marker.getDrawable()).getCreatedFromResId();
    }

    private void assertPauseShown(boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(shown ? View.GONE : View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    private int notifications() {
        return shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    private Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent i : shadowOf(host.app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /** The media store's part: it keeps the inserted rows. */
    public static class MediaProvider extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void setsAnItemAsRingtoneOrReportsAnError() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");

        host.deliver(request("clip_one.wav", RingtoneManager.TYPE_RINGTONE));
        host.run();
        assertEquals(SetRingtoneService.RINGTONE_SET, lastAction());
        Uri set = RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_RINGTONE);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1), set);
        ContentValues row = media.rows.get(0);
        assertEquals(Boolean.TRUE, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
        assertEquals(Boolean.FALSE, row.getAsBoolean(MediaStore.Audio.AudioColumns.IS_ALARM));
        try (InputStream asset = host.app.getAssets().open("clip_one.wav")) {
            assertArrayEquals(asset.readAllBytes(),
                    Files.readAllBytes(Paths.get(row.getAsString(MediaStore.MediaColumns.DATA))));
        }

        host.deliver(request("missing.wav", RingtoneManager.TYPE_ALARM));
        host.run();
        assertEquals(SetRingtoneService.ERROR, lastAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_ALARM));
    }

    private Intent request(String asset, int type) {
        Intent intent = new Intent(host.app, SetRingtoneService.class);
        intent.putExtra(SetRingtoneService.AUDIO_ITEM, item(asset));
        intent.putExtra(SetRingtoneService.RINGTONE_TYPE, type);
        return intent;
    }

    private String lastAction() {
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }
}
