/*
 * Wraps one framework MediaPlayer and tracks whether it is prepared. Callers set a data source and
 * call prepareAsync; the player's prepared callback then sets the flag and starts playback, and
 * release clears the flag.
 */
package com.mivorio.dev272448.app462108;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * {@link MediaPlayback} on the framework's MediaPlayer. It starts playing when prepared and then
 * tells the given prepared listener.
 */
final class MediaPlayerPlayback implements MediaPlayback, MediaPlayer.OnPreparedListener {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final MediaPlayer.OnPreparedListener preparedListener;
    private final boolean seekable;
    /**
     * Set only in onPrepared and cleared only in release, so stop() and pause() leave it true.
     */
    private boolean prepared;

    /**
     * @param seekable false for a live stream
     */
    MediaPlayerPlayback(Context context, boolean seekable, MediaPlayer.OnPreparedListener preparedListener,
            MediaPlayer.OnCompletionListener completionListener, MediaPlayer.OnErrorListener errorListener,
            MediaPlayer.OnInfoListener infoListener) {
        this.seekable = seekable;
        this.preparedListener = preparedListener;
        // The partial wake lock keeps the CPU running during playback with the screen off. The
        // application context keeps the player from holding on to a screen.
        mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Registers itself rather than the caller's listener, so the flag is set and playback
        // started before the caller hears of it.
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(completionListener);
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnInfoListener(infoListener);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        mp.start();
        preparedListener.onPrepared(mp);
    }

    @Override
    public boolean hasCapability(Capability capability) {
        // SEEK_TO is reported only when the player was built seekable; every other capability is
        // false.
        return capability == Capability.SEEK_TO && seekable;
    }

    @Override
    public void setDataSource(AssetFileDescriptor fd) throws IOException {
        // Passes the descriptor's offset and length, so only that byte range is read, e.g. an
        // asset stored inside a larger file.
        mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
    }

    @Override
    public void setDataSource(String url) throws IOException {
        mediaPlayer.setDataSource(url);
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public boolean isPlaying() {
        // Answers false before preparation and after release without asking the player.
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public void start() {
        mediaPlayer.start();
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
    }

    @Override
    public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public void seekTo(int ms) {
        mediaPlayer.seekTo(ms);
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public void setVolume(float volume) {
        // Applies one volume to both the left and the right channel.
        mediaPlayer.setVolume(volume, volume);
    }
}
