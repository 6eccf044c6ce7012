package com.mivorio.dev272448.app462108;

final class FallbackTrackInfoTask implements Runnable {
    final Audio61224 owner;
    final AudioItem item;

    FallbackTrackInfoTask(Audio61224 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as a null metadata result: only the title and description are shown. The
        // pending item is cleared before the fields are set here, not after.
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.pendingTrackItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
