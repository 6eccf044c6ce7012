/*
 * Saves an audio cache map so that AudioCacheLoader can read it back later. The map arrives as a
 * parcelable extra, which AudioCacheMap parcels as its JSON text, and is written as UTF-8 JSON to
 * a private app file. The result goes out as a broadcast in category DEFAULT that carries the same
 * FILENAME, so receivers can match it to their request.
 */
package com.mivorio.dev272448.app462108;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the {@link AudioCacheMap} in extra AUDIO_CACHE as JSON to the app file named by extra
 * FILENAME, then broadcasts SAVED or ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev272448.app462108.extra.AUDIO_CACHE");
        // SAVED is the default, and only an IOException from opening or writing the file turns it
        // into ERROR; MODE_PRIVATE replaces any earlier file rather than appending to it.
        String action = "com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.SAVED";
        try (OutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
            out.write(cache.toJson().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            action = "com.mivorio.dev272448.app462108.AudioCacheSaver.broadcast.ERROR";
        }
        final Intent i = new Intent();
        i.setAction(action);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
        sendBroadcast(i);
    }
}
