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
        // Dialog 3 is removed before dialog 2 is shown, so the two are never displayed together.
        owner.removeDialog(3);
        Audio61224.access$5100(owner);
        owner.trackInfoTitle = item.title;
        // A null metadata result still shows the dialog, using the item's title and description
        // with empty artist, album and year fields.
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
        Audio61224.access$4900(owner);
        owner.showingTrackInfo = true;
        Audio61224.access$5300(owner);
        // The fields are filled before showDialog so the dialog shows the new values.
        owner.showDialog(2);
    }
}
