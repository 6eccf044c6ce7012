/*
 * Plays playlist tracks through one MediaPlayback at a time and keeps clients informed by
 * broadcast. Commands arrive either as start intents that onStartCommand dispatches or as direct
 * calls from bound clients. Each load releases the old player, builds and prepares a new one, and
 * onPrepared then marks it Playing. The state lives in playbackState, and setPlaybackState mirrors
 * it into the playlist and broadcasts every change with the current item. Focus changes from
 * AudioFocusHelper either duck the volume or pause with an auto-resume flag, and an ongoing
 * notification is posted while playing and cancelled on pause, stop, errors and destroy.
 */
package com.mivorio.dev272448.app462108;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the items of a {@link Playlist}. Clients bind to it for queries and send it the action
 * intents of the action getters; it reports through the broadcasts below, each in category
 * DEFAULT.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, AudioFocusListener {

    public enum PlaybackState {
        Stopped, Preparing, Playing, Paused
    }

    public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev272448.app462108.broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev272448.app462108.broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev272448.app462108.broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev272448.app462108.broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev272448.app462108.broadcast.ERROR";

    public static final String EXTRA_STATE = "com.mivorio.dev272448.app462108.extra.STATE";
    public static final String EXTRA_PLAYBACK_STATE = "com.mivorio.dev272448.app462108.extra.PLAYBACK_STATE";
    public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev272448.app462108.extra.PLAYER_TYPE";
    public static final String EXTRA_CURRENT_ITEM = "com.mivorio.dev272448.app462108.extra.CURRENT_ITEM";
    public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev272448.app462108.extra.TRACK_INDEX";
    public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev272448.app462108.extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev272448.app462108.extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE";

    private static final String ACTION_START = "com.mivorio.dev272448.app462108.audio.action.START";
    private static final String ACTION_PLAY = "com.mivorio.dev272448.app462108.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.mivorio.dev272448.app462108.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.mivorio.dev272448.app462108.audio.action.STOP";
    private static final String ACTION_SKIP = "com.mivorio.dev272448.app462108.audio.action.SKIP";
    private static final String ACTION_REWIND = "com.mivorio.dev272448.app462108.audio.action.REWIND";
    private static final String ACTION_URL = "com.mivorio.dev272448.app462108.audio.action.URL";
    private static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev272448.app462108.audio.action.PAUSE_IF_PLAYING";
    private static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev272448.app462108.audio.action.PLAY_IF_PAUSED";

    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;
    private static final float DUCK_VOLUME = 0.2f;

    /**
     * Every change in this class goes through setPlaybackState, which keeps the playlist's copy
     * and the STATE_CHANGED broadcast in step with this field.
     */
    PlaybackState playbackState = PlaybackState.Stopped;
    /**
     * Null before the first load and after releasePlayer; a new instance is built for every track.
     */
    MediaPlayback player;
    /**
     * requestAudioFocus sets Focused only when the helper grants focus, and abandonAudioFocus
     * always resets this to NoFocusNoDuck.
     */
    AudioFocus focusState = AudioFocus.NoFocusNoDuck;
    AudioFocusHelper focusHelper;
    /** Id of the queue the playlist came from; clients reset it to 0 when they hand over a list. */
    int queueId;

    private Playlist playlist;
    /** The item loaded into the player, or null. */
    private AudioItem currentItem;
    /**
     * Set when a focus loss pauses playback, so that onFocusGained can resume; a user pause or a
     * stop clears it.
     */
    private boolean autoResume;
    private String notificationText;
    /**
     * Lets updateNotification re-post only a notification that is visible, and lets
     * cancelNotification cancel it only once.
     */
    private boolean notificationShown;
    private NotificationManager notificationManager;
    private final PlayerListener playerListener = new PlayerListener();

    @Override
    public void onCreate() {
        super.onCreate();
        focusHelper = new AudioFocusHelper(getApplicationContext(), this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, and notifyPlaying uses the same
        // CHANNEL_ID on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        // The player is released first, then the notification is cancelled and focus is given
        // back, so nothing outlives the service.
        releasePlayer();
        cancelNotification();
        abandonAudioFocus();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent i) {
        // Each bind gets a new binder that wraps this service, through which clients reach the
        // public methods.
        return new ServiceBinder<>(this);
    }

    /**
     * A null intent is ignored. START (the bind action) and unknown actions do nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                this.play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                // A PAUSE intent counts as a user pause, so it also cancels any pending
                // auto-resume.
                this.pause(true);
            } else if (ACTION_SKIP.equals(action)) {
                this.skip();
            } else if (ACTION_STOP.equals(action)) {
                this.stop();
            } else if (ACTION_REWIND.equals(action)) {
                this.rewind();
            } else if (ACTION_URL.equals(action)) {
                this.playUrl(intent);
            } else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
                this.pauseIfPlaying();
            } else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
                this.playIfPaused(intent);
            }
        }
        // With START_NOT_STICKY, the system does not recreate a killed service unless start
        // intents are still pending, which is why a null intent is rare but tolerated.
        return START_NOT_STICKY;
    }

    // Actions

    /**
     * Plays the playlist's item at extra TRACK_INDEX (default: the current index). If that item is
     * already loaded, playback resumes or goes on where it is.
     */
    void play(Intent intent) {
        if (playlist == null || playlist.size() == 0) {
            onQueueEmpty();
            return;
        }
        // When the intent has no TRACK_INDEX extra, the playlist's current index is used; an index
        // of -1, from either source, falls back to the first item.
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist.getCurrentIndex());
        if (index == -1) {
            index = 0;
        }
        AudioItem item = playlist.getItem(index);
        // A null item is handled like an empty queue, and nothing is loaded.
        if (item == null) {
            onQueueEmpty();
            return;
        }
        // The index is stored before the same-track check, so a resume also moves the playlist's
        // current position.
        playlist.setCurrentIndex(index);
        // Loading the track that is already loaded is avoided: a prepared, paused player resumes,
        // while one that is still preparing or already playing is left alone.
        if (player != null && AudioItem.same(item, currentItem)) {
            if (player.isPrepared() && !player.isPlaying()) {
                resume();
            }
            return;
        }
        load(item, playlist.folder);
    }

    /**
     * Plays the URL in the intent's data, outside the playlist.
     */
    void playUrl(Intent intent) {
        String url = intent.getDataString();
        if (url == null) {
            return;
        }
        // The URL becomes a one-off REMOTE item titled by its last path segment, and the playlist
        // and its index are left untouched; the null folder only matters for assets, which this
        // item is not.
        AudioItem.Builder builder = new AudioItem.Builder();
        builder.uri = url;
        builder.title = AudioItem.baseName(url);
        builder.type = AudioItem.Type.REMOTE;
        load(builder.build(), null);
    }

    /**
     * @param byUser true for a user's request, which cancels any pending auto-resume
     */
    void pause(boolean byUser) {
        if (byUser) {
            autoResume = false;
        }
        // Only the Playing state with a player can pause, so in Preparing, Paused or Stopped the
        // call changes nothing beyond the auto-resume flag.
        if (playbackState == PlaybackState.Playing && player != null) {
            player.pause();
            setPlaybackState(PlaybackState.Paused);
            cancelNotification();
        }
    }

    void pauseIfPlaying() {
        if (isPlaying()) {
            pause(true);
        }
    }

    void playIfPaused(Intent intent) {
        if (isPaused()) {
            play(intent);
        }
    }

    void stop() {
        autoResume = false;
        // stop() is called only on a prepared player; releasePlayer below frees the player either
        // way.
        if (player != null && player.isPrepared()) {
            player.stop();
        }
        releasePlayer();
        cancelNotification();
        abandonAudioFocus();
        // STATE_CHANGED goes out only on a real change, so repeated stops broadcast once.
        if (playbackState != PlaybackState.Stopped) {
            setPlaybackState(PlaybackState.Stopped);
        }
        // stopSelf ends the started service, but under Android's rules it keeps running while
        // clients are still bound.
        stopSelf();
    }

    /**
     * Plays the next item, if there is one.
     */
    void skip() {
        // MANUAL lets the playlist tell a user skip apart from a natural track end; when no next
        // item is reported, nothing changes and the current track goes on.
        if (playlist != null && playlist.moveToNext(Playlist.ChangeReason.MANUAL)) {
            load(playlist.getCurrentItem(), playlist.folder);
        }
    }

    /**
     * Plays the previous item, if there is one.
     */
    void rewind() {
        if (playlist != null && playlist.moveToPrevious()) {
            load(playlist.getCurrentItem(), playlist.folder);
        }
    }

    /**
     * Seeks a seekable, prepared track.
     */
    public void seekTo(int position) {
        // When there is no player, or it is unprepared or lacks SEEK_TO, the call is ignored and
        // no POSITION_CHANGED broadcast is sent.
        if (player != null && player.isPrepared() && player.hasCapability(MediaPlayback.Capability.SEEK_TO)) {
            player.seekTo(position);
            onPositionChanged(currentItem.uri, position);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    private void resume() {
        // Focus is asked for again because it may have been lost while playback was paused.
        requestAudioFocus();
        player.start();
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getNotificationTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        notifyPlaying();
    }

    /**
     * Loads the item into a new player (an asset from the folder, else by URL) and prepares it;
     * playback starts in onPrepared.
     */
    private void load(AudioItem item, String folder) {
        // The old player is released first, so there is never more than one player; currentItem is
        // set before the source is tried, so it stays on the new item even if loading fails.
        releasePlayer();
        currentItem = item;
        // The service itself gets the prepared callback, and playerListener gets the completion,
        // error and info events.
        player = new MediaPlayerPlayback(this, !item.type.isStream(), this, playerListener, playerListener,
                playerListener);
        try {
            if (item.isAsset()) {
                // Asset uris are relative to the playlist folder when one is set: folder "music"
                // and uri "a.mp3" open "music/a.mp3", while a null or empty folder uses the uri as
                // it is.
                String path = folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri;
                AssetFileDescriptor fd = getAssets().openFd(path);
                player.setDataSource(fd);
                fd.close();
            } else {
                player.setDataSource(item.uri);
            }
        } catch (IOException e) {
            // If the source cannot be opened, ERROR is broadcast and the state becomes Stopped,
            // with no focus request and no prepare.
            onPlayerError(e.getMessage());
            return;
        }
        onSourceChanged(item.uri);
        // Focus is requested and Preparing is broadcast before prepareAsync, so clients see
        // Preparing until onPrepared runs.
        requestAudioFocus();
        setPlaybackState(PlaybackState.Preparing);
        player.prepareAsync();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The player is dropped here, so a later play intent reloads the track instead of resuming it.
     */
    private void onPlayerError(String detail) {
        releasePlayer();
        cancelNotification();
        String message = getString(R.string.unable_to_play_track);
        // For example, what 1 and extra 2 give the unable_to_play_track text followed by "
        // (MediaPlayer 1/2)".
        if (detail != null) {
            message += " (" + detail + ")";
        }
        Intent i = newBroadcast(BROADCAST_ERROR);
        i.putExtra(EXTRA_ERROR_MESSAGE, message);
        sendBroadcast(i);
        setPlaybackState(PlaybackState.Stopped);
    }

    /**
     * Moves on by the playlist's repeat and shuffle modes, or stops at the end of the list.
     */
    private void onTrackEnded() {
        // TRACK_ENDED lets the playlist apply its repeat and shuffle modes; when it reports no
        // next item, the text is cleared, stop() tears everything down and calls stopSelf, and
        // onPlaybackEnded runs last.
        if (playlist != null && playlist.moveToNext(Playlist.ChangeReason.TRACK_ENDED)) {
            load(playlist.getCurrentItem(), playlist.folder);
        } else {
            onQueueEmpty();
            stop();
            onPlaybackEnded();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The now-playing text is sent only once the track is prepared, not when it is loaded.
        onMetadataReady();
        setPlaybackState(PlaybackState.Playing);
        updateNotification(getNotificationTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        notifyPlaying();
    }

    // Hooks for subclasses

    /** There is no item to play: the now-playing text is cleared. */
    protected void onQueueEmpty() {
        // An empty string tells receivers to clear their now-playing display.
        sendNowPlayingText("");
    }

    /** A new source was loaded into the player. */
    protected void onSourceChanged(String url) {
        // This broadcast carries no extras; receivers learn the new item from the service or from
        // the next STATE_CHANGED, which carries CURRENT_ITEM.
        sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
    }

    /** The prepared track's metadata (duration) is known. */
    protected void onMetadataReady() {
        sendNowPlayingText(getNowPlayingText());
    }

    /** The player has buffered enough to go on playing. */
    protected void onBufferingDone() {
    }

    /** The position was moved by a seek. */
    protected void onPositionChanged(String source, long position) {
        Intent i = newBroadcast(BROADCAST_POSITION_CHANGED);
        // The position is narrowed to int for the extra, and seekTo passes an int, so nothing is
        // lost on that path.
        i.putExtra(EXTRA_SEEK_POSITION, (int) position);
        sendBroadcast(i);
    }

    /** The last item ended and playback stopped. */
    protected void onPlaybackEnded() {
    }

    /** The player type sent with state changes. */
    int getPlayerType() {
        return 0;
    }

    /** The playback state code sent with state changes: the state's ordinal. */
    int getPlaybackState() {
        // Codes follow the PlaybackState declaration order (Stopped 0, Preparing 1, Playing 2,
        // Paused 3), so reordering the enum changes the codes that receivers see.
        return playbackState.ordinal();
    }

    /** Requests music focus unless it is held. */
    void requestAudioFocus() {
        // No request is made while focus is held, and a denied request leaves the state unchanged,
        // so the next call tries again.
        if (focusState != AudioFocus.Focused && focusHelper != null
                && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
            focusState = AudioFocus.Focused;
        }
    }

    private void abandonAudioFocus() {
        if (focusHelper != null && focusState == AudioFocus.Focused) {
            // Only focus that is held is given back, but the state is reset in every case.
            focusHelper.audioManager.abandonAudioFocus(focusHelper);
        }
        focusState = AudioFocus.NoFocusNoDuck;
    }

    @Override
    public void onFocusGained() {
        // Gaining focus restores full volume after any ducking, and playback resumes only when a
        // focus loss caused the pause.
        focusState = AudioFocus.Focused;
        if (player != null) {
            player.setVolume(1.0f);
        }
        if (autoResume && isPaused()) {
            autoResume = false;
            resume();
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        // When ducking is allowed, the volume drops to DUCK_VOLUME (0.2 of full) and playback goes
        // on; otherwise playing audio is paused as a non-user pause and autoResume is set so that
        // onFocusGained resumes it, while audio that is not playing leaves the flag alone.
        if (canDuck) {
            focusState = AudioFocus.NoFocusCanDuck;
            if (player != null) {
                player.setVolume(DUCK_VOLUME);
            }
        } else {
            focusState = AudioFocus.NoFocusNoDuck;
            if (isPlaying()) {
                pause(false);
                autoResume = true;
            }
        }
    }

    // Action getters

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getSkipAction() {
        return ACTION_SKIP;
    }

    public String getRewindAction() {
        return ACTION_REWIND;
    }

    /**
     * These final aliases map previous to rewind and next to skip, so a subclass that overrides
     * those getters changes these as well.
     */
    public final String getPreviousAction() {
        return getRewindAction();
    }

    public final String getNextAction() {
        return getSkipAction();
    }

    // Queries

    public PlaybackState getState() {
        return playbackState;
    }

    public boolean isPlaying() {
        return playbackState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return playbackState == PlaybackState.Paused;
    }

    public boolean isStopped() {
        return playbackState == PlaybackState.Stopped;
    }

    public boolean isPrepared() {
        return player != null && player.isPrepared();
    }

    public boolean isStreaming() {
        return currentItem != null && currentItem.type.isStream();
    }

    /** @return the position in milliseconds, or -1 with no prepared track */
    public int getCurrentPosition() {
        // Callers must check for -1 before treating the value as a position.
        return isPrepared() ? player.getCurrentPosition() : -1;
    }

    /** @return the duration in milliseconds, or -1 with no prepared track */
    public int getDuration() {
        return isPrepared() ? player.getDuration() : -1;
    }

    /** @return the item loaded into the player, or null */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** @return the current item's title and description ("title - description"), or "" */
    public String getNowPlayingText() {
        if (currentItem == null) {
            return "";
        }
        String text = currentItem.title != null && currentItem.title.length() > 0
                ? currentItem.title : AudioItem.baseName(currentItem.uri);
        if (currentItem.description != null && currentItem.description.length() > 0) {
            text += " - " + currentItem.description;
        }
        return text;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist.PlaybackMode getPlaybackMode() {
        // With no playlist, this reports the defaults SEQUENTIAL here and OFF in getRepeatMode.
        return playlist != null ? playlist.playbackMode : Playlist.PlaybackMode.SEQUENTIAL;
    }

    public Playlist.RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
    }

    public void setRepeatMode(Playlist.RepeatMode mode) {
        // With no playlist the new mode is dropped, so getRepeatMode still reports OFF.
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
    }

    // State and notification

    /**
     * Sets the state, mirrors it into the playlist for its rows and broadcasts STATE_CHANGED.
     */
    void setPlaybackState(PlaybackState state) {
        playbackState = state;
        if (playlist != null) {
            // The playlist's copy is updated before the broadcast, so receivers that query the
            // playlist already see the new state.
            playlist.playerState = state;
        }
        Intent i = newBroadcast(BROADCAST_STATE_CHANGED);
        i.putExtra(EXTRA_STATE, state.name());
        i.putExtra(EXTRA_PLAYBACK_STATE, getPlaybackState());
        i.putExtra(EXTRA_PLAYER_TYPE, getPlayerType());
        // currentItem may be null, in which case the extra holds a null parcelable.
        i.putExtra(EXTRA_CURRENT_ITEM, currentItem);
        sendBroadcast(i);
    }

    /** Sets the notification's text, re-posting it if shown. */
    void updateNotification(String text) {
        notificationText = text;
        // A hidden notification is not re-posted, and the stored text is used by the next
        // notifyPlaying.
        if (notificationShown) {
            notifyPlaying();
        }
    }

    String getNotificationTitle() {
        if (currentItem != null && currentItem.title != null && currentItem.title.length() > 0) {
            return currentItem.title;
        }
        return getString(R.string.app_name);
    }

    /** Posts the playing notification. */
    void notifyPlaying() {
        // The channel constructor exists only from Android O, so older versions use the deprecated
        // one without a channel.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // The title is always the app name and the track title goes in the text; setOngoing keeps
        // users from swiping the notification away.
        builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(notificationText)
                .setOngoing(true);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
        notificationShown = true;
    }

    private void cancelNotification() {
        if (notificationShown) {
            notificationManager.cancel(NOTIFICATION_ID);
            notificationShown = false;
        }
    }

    private void sendNowPlayingText(String text) {
        Intent i = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
        i.putExtra(EXTRA_NOW_PLAYING_TEXT, text);
        sendBroadcast(i);
    }

    private static Intent newBroadcast(String action) {
        Intent i = new Intent(action);
        // Every broadcast from this service carries the DEFAULT category, so only receiver filters
        // that list it will match.
        i.addCategory(Intent.CATEGORY_DEFAULT);
        return i;
    }

    /**
     * The player's completion, error and info events.
     */
    private final class PlayerListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            onTrackEnded();
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            onPlayerError("MediaPlayer " + what + "/" + extra);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion, which would otherwise advance the playlist.
            return true;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only BUFFERING_END is handled; other info codes return false as unhandled.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                onBufferingDone();
                return true;
            }
            return false;
        }
    }
}
