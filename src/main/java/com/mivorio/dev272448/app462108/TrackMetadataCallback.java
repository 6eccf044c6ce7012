package com.mivorio.dev272448.app462108;

/**
 * Receives a track's metadata once it is loaded.
 */
interface TrackMetadataCallback {
    /**
     * Any tag inside metadata may be null; check each before use.
     */
    void onMetadataLoaded(TrackMetadata metadata);
}
