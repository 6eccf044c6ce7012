package com.mivorio.dev272448.app462108;

/**
 * How remote tracks are played: streamed, or downloaded first. The names are the values of the
 * DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
    /**
     * Renaming a constant breaks the DEFAULT_PLAY_MODE values already stored under its old name.
     */
    STREAM,
    DOWNLOAD
}
