/*
 * Forwards stream info for one item to the owning activity. On status -1 or -3 it stores the error
 * message on the owner as the last bad HTML.
 */
package com.mivorio.dev272448.app462108;

final class TrackInfoCallback implements StreamInfoTask.Listener {
    final Audio61224 owner;
    final AudioItem item;

    TrackInfoCallback(Audio61224 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        owner.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String errorMessage, int statusCode) {
        // All other status codes are ignored.
        switch (statusCode) {
            case -3:
            case -1:
                owner.lastBadHtml = errorMessage;
                break;
            default:
                break;
        }
    }
}
