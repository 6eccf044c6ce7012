/*
 * Fills the owner's track info fields from one item and its loaded metadata. It first closes
 * dialog 3 and clears the running task, then shows dialog 2.
 */
package com.mivorio.dev272448.app462108;

final class TrackMetadataListener implements TrackMetadataCallback {
    final Audio61224 owner;
    final AudioItem item;

    TrackMetadataListener(Audio61224 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackInfoTitle = item.title;
        // A null metadata result leaves the artist, album and year empty, so only the title and
        // description are shown.
        if (metadata != null) {
            owner.trackInfoArtist = metadata.artist;
            owner.trackInfoAlbum = metadata.album;
            owner.trackInfoYear = metadata.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        // The pending item is cleared only after every field has been set.
        owner.pendingTrackItem = null;
        owner.showDialog(2);
    }
}
