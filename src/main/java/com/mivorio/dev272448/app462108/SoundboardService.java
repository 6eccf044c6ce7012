/*
 * Specializes AudioService for the soundboard actions: onStartCommand maps each soundboard intent
 * action onto an inherited control method, play restarts a sound already playing, and onPrepared
 * marks playback as playing, updates the notification text and notifies listeners. The queue,
 * source, metadata, buffering, position and playback-end callbacks do nothing here.
 */
package com.mivorio.dev272448.app462108;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    final void play(Intent i) {
        // When a sound is already playing and the player can seek, it is rewound to 0 before the
        // base play runs, so a repeated PLAY restarts it; players without SEEK_TO go straight to
        // super.play.
        if(this.playbackState == PlaybackState.Playing && this.player != null && this.player.hasCapability(MediaPlayback.Capability.SEEK_TO)) {
            this.player.seekTo(0);
        }
        super.play(i);
    }

    @Override
    protected final void onQueueEmpty() {
        // nop
    }

    @Override
    protected final void onSourceChanged(String url) {
        // nop
    }

    @Override
    protected final void onMetadataReady() {
        // nop
    }

    @Override
    protected final void onBufferingDone() {
        // nop
    }

    @Override
    protected final void onPositionChanged(String source, long position) {
        // nop
    }

    @Override
    protected final void onPlaybackEnded() {
        // nop
    }

    @Override
    final int getPlayerType() {
        return 1;
    }

    @Override
    final int getPlaybackState() {
        return 2;
    }

    @Override
    final void requestAudioFocus() {
        // Asks only when not already focused and a helper exists;
        // AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK requests short-lived focus that lets other audio keep
        // playing at a lower volume. The state changes only if the request succeeds.
        if(this.focusState != AudioFocus.Focused && this.focusHelper != null && this.focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)) {
            this.focusState = AudioFocus.Focused;
        }
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev272448.app462108.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev272448.app462108.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev272448.app462108.soundboard.action.STOP";
    }

    @Override
    public final String getSkipAction() {
        return "com.mivorio.dev272448.app462108.soundboard.action.SKIP";
    }

    @Override
    public final String getRewindAction() {
        return "com.mivorio.dev272448.app462108.soundboard.action.REWIND";
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        this.setPlaybackState(PlaybackState.Playing);
        // The title gets the localized playing label appended in parentheses.
        this.updateNotification(this.getNotificationTitle() + " (" + this.getString(R.string.audio_notification_playing) + ")");
        this.notifyPlaying();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing; each known action string matches one of
        // the getters above or the URL and conditional pause or play actions.
        if(intent != null) {
            String action = intent.getAction();
            if("com.mivorio.dev272448.app462108.soundboard.action.PLAY".equals(action)) {
                this.play(intent);
            } else if("com.mivorio.dev272448.app462108.soundboard.action.PAUSE".equals(action)) {
                this.pause(true);
            } else if("com.mivorio.dev272448.app462108.soundboard.action.SKIP".equals(action)) {
                this.skip();
            } else if("com.mivorio.dev272448.app462108.soundboard.action.STOP".equals(action)) {
                this.stop();
            } else if("com.mivorio.dev272448.app462108.soundboard.action.REWIND".equals(action)) {
                this.rewind();
            } else if("com.mivorio.dev272448.app462108.soundboard.action.URL".equals(action)) {
                this.playUrl(intent);
            } else if("com.mivorio.dev272448.app462108.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
                this.pauseIfPlaying();
            } else if("com.mivorio.dev272448.app462108.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
                this.playIfPaused(intent);
            }
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until a new start intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent i) {
        // Each bind returns a new ServiceBinder created with this service.
        return new ServiceBinder<>(this);
    }
}
