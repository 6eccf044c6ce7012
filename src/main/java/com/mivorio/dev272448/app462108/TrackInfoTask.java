package com.mivorio.dev272448.app462108;

/**
 * A background fetch of a track's information that can be cancelled, as
 * {@link android.os.AsyncTask#cancel(boolean)}.
 */
public interface TrackInfoTask {

    /**
     * Same signature as AsyncTask's cancel, so an AsyncTask subclass implements it with no extra
     * code.
     */
    boolean cancel(boolean mayInterrupt);

    /**
     * Receives the fetched information on the main thread.
     */
    interface Listener {
        void onTrackInfo(String title, String album, String artist, String year);
    }
}
