/*
 * Closes dialog 3 on the owner and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev272448.app462108;

import android.widget.Toast;

final class TrackInfoFailureTask implements Runnable {
    final Audio61224 owner;

    TrackInfoFailureTask(Audio61224 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }
}
