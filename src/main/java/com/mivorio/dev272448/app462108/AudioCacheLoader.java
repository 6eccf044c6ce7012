package com.mivorio.dev272448.app462108;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the {@link AudioCacheMap} saved by {@link AudioCacheSaver} in the app file named by extra
 * FILENAME and broadcasts it as LOADED (in extra AUDIO_CACHE), or ERROR, with that FILENAME. A
 * missing file, as on a first run, loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FILENAME");
        final Intent i = new Intent();
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev272448.app462108.extra.FILENAME", filename);
        try {
            i.putExtra("com.mivorio.dev272448.app462108.extra.AUDIO_CACHE", read(filename));
            i.setAction("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.LOADED");
        } catch (IOException | JSONException e) {
            // A read or parse failure becomes an ERROR broadcast instead of escaping the service.
            e.printStackTrace();
            i.setAction("com.mivorio.dev272448.app462108.AudioCacheLoader.broadcast.ERROR");
        }
        // Sent for both outcomes; FILENAME lets a receiver match the reply to its request.
        sendBroadcast(i);
    }

    private AudioCacheMap read(String filename) throws IOException, JSONException {
        final File file = getFileStreamPath(filename);
        if (!file.exists()) {
            return new AudioCacheMap();
        }
        // The buffer is sized from the file length; readFully throws EOFException if fewer bytes
        // arrive.
        final byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
            in.readFully(bytes);
        }
        return AudioCacheMap.fromJson(new String(bytes, StandardCharsets.UTF_8));
    }
}
