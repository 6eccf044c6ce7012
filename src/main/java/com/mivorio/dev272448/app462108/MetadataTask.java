/*
 * Reads title, artist, album, year, duration and genre tags from an asset file descriptor on a
 * background thread, then passes title, album, artist and year to a listener on the main thread.
 * doInBackground returns TrackMetadata.empty() when the descriptor is null or the retriever throws
 * a runtime exception, so onPostExecute always gets an object. Cancelling the task clears the
 * listener so no result is delivered afterwards. The static read helper only extracts tags from a
 * retriever whose data source is already set.
 */
package com.mivorio.dev272448.app462108;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Background task for extracting metadata from media file.
 */
public final class MetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata>
        implements TrackInfoTask {

    /**
     * Not final because onCancelled sets it to null to stop delivery.
     */
    private TrackInfoTask.Listener listener;

    /**
     * Creates an instance.
     * @param listener callback listener
     */
    public MetadataTask(TrackInfoTask.Listener listener) {
        this.listener = listener;
    }
    
    /*
     * (non-Javadoc)
     * @see AsyncTask#doInBackground
     */
    @Override
    protected final TrackMetadata doInBackground(AssetFileDescriptor... params) {
        
        TrackMetadata trackMeta;
        final MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        // Only the first descriptor is read; any extra arguments are ignored.
        if(params[0] != null) {
            try {
                final AssetFileDescriptor fd = params[0];
                // The offset and length limit the retriever to this asset's slice of the
                // underlying file, not the whole file.
                metaRetriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                trackMeta = read(metaRetriever);
            } catch(IllegalArgumentException iae) {
                trackMeta = TrackMetadata.empty();
                iae.printStackTrace();
            } catch(RuntimeException re) {
                trackMeta = TrackMetadata.empty();
                re.printStackTrace();
            } finally {
                try {
                    // Runs after both success and failure, so the retriever's resources are
                    // released on every path through the try.
                    metaRetriever.release();
                } catch(IOException ioe) {
                    // release() declares IOException since API 29; nothing is left to clean up.
                }
            }
        } else {
            trackMeta = TrackMetadata.empty();
        }

        return trackMeta;
    }
    
    /**
     * Reads the tags of the retriever's source; RemoteMetadataTask reads remote files through it.
     */
    static TrackMetadata read(MediaMetadataRetriever metaRetriever) {
        // Artist uses the track artist tag and falls back to the album artist tag only when the
        // first is null. Any other missing tag is passed to the builder as returned, which may be
        // null.
        return new TrackMetadata.Builder()
                .setTitle(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .setAlbum(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }
    
    /*
     * (non-Javadoc)
     * @see AsyncTask#onCancelled
     */
    @Override
    protected final void onCancelled() {
        // Dropping the listener means a late completion finds nothing to call.
        this.listener = null;
    }

    /*
     * (non-Javadoc)
     * @see AsyncTask#onPostExecute
     */
    @Override
    protected final void onPostExecute(TrackMetadata metadata) {
        // Both checks prevent delivery once the task is cancelled and onCancelled has cleared the
        // listener.
        if(!isCancelled()) {
            if(listener != null) {
                this.listener.onTrackInfo(metadata.title, metadata.album, metadata.artist, metadata.year);
            }
        }
    }
}
