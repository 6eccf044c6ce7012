package com.mivorio.dev272448.app462108;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Background task for extracting metadata from a remote media file, given its URL.
 */
public final class RemoteMetadataTask extends AsyncTask<String, Void, TrackMetadata>
        implements TrackInfoTask {

    private TrackInfoTask.Listener listener;

    /**
     * Creates an instance.
     * @param listener callback listener
     */
    public RemoteMetadataTask(TrackInfoTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        try {
            // params[0] is the remote URL; the header map, empty here, selects the URL form of
            // setDataSource.
            metaRetriever.setDataSource(params[0], new HashMap<String, String>());
            return MetadataTask.read(metaRetriever);
        } catch (RuntimeException re) {
            // An unreachable or unreadable file gives empty metadata.
            re.printStackTrace();
            return TrackMetadata.empty();
        } finally {
            try {
                // Runs whether read returns or throws, so the retriever's native resources are
                // always released.
                metaRetriever.release();
            } catch (IOException ignored) {
                // release() declares IOException since API 29; nothing is left to clean up.
            }
        }
    }

    @Override
    protected void onCancelled() {
        // A cancelled task keeps no caller reachable, and onPostExecute then has no one to call.
        this.listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(metadata.title, metadata.album, metadata.artist, metadata.year);
        }
    }
}
