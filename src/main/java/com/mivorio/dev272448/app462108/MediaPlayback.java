package com.mivorio.dev272448.app462108;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * A player as the playback service drives it. Playback starts by itself once prepared.
 */
public interface MediaPlayback {

    enum Capability {
        /** The source can be seeked (not a live stream). */
        SEEK_TO
    }

    /**
     * Callers must check SEEK_TO before calling seekTo, because live streams cannot seek.
     */
    boolean hasCapability(Capability capability);

    void setDataSource(AssetFileDescriptor fd) throws IOException;

    void setDataSource(String url) throws IOException;

    /**
     * There is no start call after preparing, because playback begins by itself once prepared.
     */
    void prepareAsync();

    boolean isPrepared();

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int ms);

    int getCurrentPosition();

    int getDuration();

    void setVolume(float volume);
}
