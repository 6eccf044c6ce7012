/*
 * Copies an audio item into app-specific external storage, registers the copy in MediaStore and
 * sets it as the default sound for the chosen type, all on the intent service's worker thread.
 * onHandleIntent reads the item, optional asset folder and type from the intent, lets copy write
 * the file, then builds the MediaStore row that points at that file. Any IOException or
 * RuntimeException along the way, including a missing item, ends in an ERROR broadcast in place of
 * RINGTONE_SET.
 */
package com.mivorio.dev272448.app462108;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies an audio item to a file and makes it the ringtone, notification or alarm sound, then
 * broadcasts RINGTONE_SET or ERROR (category DEFAULT).
 */
public class SetRingtoneService extends IntentService {

    public static final String AUDIO_ITEM = "com.mivorio.dev272448.app462108.SetRingtoneService.AUDIO_ITEM";
    public static final String AUDIO_FOLDER = "com.mivorio.dev272448.app462108.SetRingtoneService.AUDIO_FOLDER";
    public static final String RINGTONE_TYPE = "com.mivorio.dev272448.app462108.SetRingtoneService.RINGTONE_TYPE";
    public static final String RINGTONE_SET = "com.mivorio.dev272448.app462108.SetRingtoneService.RINGTONE_SET";
    public static final String ERROR = "com.mivorio.dev272448.app462108.SetRingtoneService.ERROR";
    public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // A missing type extra falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        Intent result;
        try {
            File file = copy(item, folder, type);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
            // At most one of the three flags is true; any type other than these three sets none of
            // them, and copy then picks the Ringtones folder.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            // An earlier entry for the same file is replaced.
            getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[] {file.getAbsolutePath()});
            // The URI returned by insert is the one handed to RingtoneManager below, so the
            // default points at this new MediaStore row.
            Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore insert failed");
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
            result = new Intent(RINGTONE_SET);
        } catch (IOException | RuntimeException e) {
            result = new Intent(ERROR);
            // The message may be null when the exception carries none.
            result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage());
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(result);
    }

    /**
     * Copies the item (an asset from the folder, a remote file or a local file) into the app's
     * external Ringtones, Notifications or Alarms folder.
     */
    private File copy(AudioItem item, String folder, int type) throws IOException {
        String dirName = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        File dir = getExternalFilesDir(dirName);
        // A null directory means external storage is unavailable; mkdirs creates the folder when
        // it does not yet exist.
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            throw new IOException("No external storage");
        }
        // The name comes from the item's URI alone, so two items with the same base name write to
        // the same file.
        File file = new File(dir, AudioItem.baseName(item.uri));
        InputStream in;
        // An asset path is prefixed by the folder when one is given, so folder "sounds" and uri
        // "bell.mp3" open "sounds/bell.mp3".
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        } else if (item.isWebLink()) {
            in = new URL(item.uri).openStream();
        } else {
            in = new FileInputStream(item.uri);
        }
        // Declaring in as a resource closes the stream opened above along with the output, even
        // when the copy throws.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
