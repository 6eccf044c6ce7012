package com.mivorio.dev272448.app462108;

/**
 * A live stream's status as its server reports it on the Shoutcast status page.
 */
public final class StreamInfo {

    /**
     * Shared sentinel told apart by reference, so a parsed status of all zeros still counts as
     * information.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    public final int status;
    public final int currentListeners;
    public final int uniqueListeners;
    public final int peakListeners;
    public final int maxListeners;
    public final int bitrate;
    private final String songTitle;

    public StreamInfo(int status, int currentListeners, int uniqueListeners, int peakListeners,
            int maxListeners, int bitrate, String songTitle) {
        this.status = status;
        this.currentListeners = currentListeners;
        this.uniqueListeners = uniqueListeners;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        // A null title becomes "", so getSongTitle never returns null.
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /**
     * @return the song now playing, or "" when there is none
     */
    public String getSongTitle() {
        return songTitle;
    }

    /**
     * @return the shared instance meaning "no stream information"; callers compare by reference
     */
    public static StreamInfo empty() {
        return EMPTY;
    }
}
