/*
 * Downloads one web resource per start intent to a file and announces each stage by broadcast:
 * DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED. The URI, destination, accept header,
 * rejected MIME types and overwrite flag come from intent extras. onHandleIntent runs on the
 * worker thread and calls download. download resolves the destination, holds a Wi-Fi lock and has
 * HttpHelper stream the body through a ProgressReporter. A CANCEL intent in onStartCommand, or
 * onDestroy, sets the volatile cancelled flag and the current reporter's flag, which onProgress
 * hands back to HttpHelper.
 */
package com.mivorio.dev272448.app462108;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An {@link IntentService} subclass that downloads files from the web and saves them to disk.
 */
public class FileDownloader extends IntentService {

    /**
     * Written by onHandleIntent on the worker thread and read on the main thread by onStartCommand
     * to match a CANCEL's FROM_URI; volatile so that read sees the latest download.
     */
    private volatile String sourceUri;
    private volatile boolean cancelled;

    /**
     * Replaced by each download call, so it always refers to the newest transfer; the main thread
     * reaches it to raise its cancelled flag.
     */
    ProgressReporter progressListener;

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the destination file, or null for null arguments or after an IOException, which is
     * first broadcast as ERROR. With overwrite false, an existing file is returned with no network
     * access, and onHandleIntent still reports it as DOWNLOADED. A directory destination gets a
     * file name guessed from the URI, so a URI whose path ends in song.mp3 saved to a Music
     * directory becomes Music/song.mp3.
     */
    private File download(String sourceUri, String destinationPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite) {
        if (sourceUri == null || destinationPath == null)
            return null;

        File destFile = new File(destinationPath);
        if (destFile.isDirectory()) {
            String guessedFilename = URLUtil.guessFileName(sourceUri, null, null);
            if (guessedFilename == null) {
                // Only IOException is caught below, so this exception leaves download and
                // onHandleIntent unhandled.
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }

            destFile = new File(destFile, guessedFilename);
        }

        if (!overwrite && destFile.exists()) {
            return destFile;
        }

        final WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiManager.WifiLock wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

        try {
            if (wifiLock != null) {
                // Not reference counted, so the single release in the finally block frees it
                // however acquire went.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String destPath = destFile.getAbsolutePath();

            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", sourceUri);
            intent.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", destPath);
            // Sent before connecting, with the resolved absolute path rather than the path the
            // caller gave.
            sendBroadcast(intent);

            // A new reporter starts at zero bytes and not cancelled, so a cancel aimed at an
            // earlier download does not carry over to this one.
            progressListener = new ProgressReporter(sourceUri);
            if (sourceUri == null) {
                throw new IllegalArgumentException("spec cannot be null");
            }
            HttpURLConnection conn = HttpHelper.openConnection(sourceUri, acceptHeader, null, 30000, 60000);
            // With a null connection nothing is transferred, yet destFile is still returned and
            // treated as success.
            if (conn != null) {
                if (unacceptableMimeTypes != null && HttpHelper.isUnacceptableContentType(conn, unacceptableMimeTypes)) {
                    // Thrown before downloadTo runs; being an IOException, it leads to an ERROR
                    // broadcast carrying this message and a null result.
                    throw new FileNotFoundException("Unacceptable content-type.");
                }

                HttpHelper.downloadTo(conn, destFile, progressListener);
            }

            return destFile;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(sourceUri, e.getMessage());
            return null;
        } finally {
            // isHeld guards the case where acquire failed; the finally block frees the lock on
            // success, IOException and unchecked exceptions alike.
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        }
    }

    private void broadcastCancelled(String sourceUri) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.CANCELLED");
        intent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", sourceUri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    private void broadcastError(String sourceUri, String errorMessage) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", sourceUri);
        intent.putExtra("com.mivorio.dev272448.app462108.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
    }

    /**
     * Runs on the main thread, possibly while a transfer is in progress; raising the reporter's
     * flag lets that transfer see the cancel at its next progress callback.
     */
    @Override
    public void onDestroy() {
        cancelled = true;
        if (progressListener != null)
            progressListener.cancelled = true;
        super.onDestroy();
    }

    /**
     * Handles one queued intent at a time. OVERWRITE defaults to true and AUTOPLAY defaults to
     * false.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // A CANCEL was already handled in onStartCommand.
        if ("com.mivorio.dev272448.app462108.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }
        sourceUri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
        String destinationPath = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev272448.app462108.extra.UNACCEPTABLE_MIME_TYPES");
        boolean overwrite = intent.getBooleanExtra("com.mivorio.dev272448.app462108.extra.OVERWRITE", true);

        if (sourceUri == null || destinationPath == null) {
            // ERROR is broadcast even when sourceUri itself is null, so receivers may get a null
            // FROM_URI.
            broadcastError(sourceUri, getString(R.string.error_invalid_parameters));
            return;
        }

        final File destFile = download(sourceUri, destinationPath, acceptHeader, unacceptableMimeTypes, overwrite);
        // Checked before success, so a cancelled download broadcasts CANCELLED instead of
        // DOWNLOADED even when a file was returned.
        if (cancelled) {
            broadcastCancelled(sourceUri);
            return;
        }

        // A null result means an ERROR was already broadcast, so nothing more is sent.
        if (destFile != null) {
            // File downloaded successfully
            final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", false);

            String destPath = destFile.getAbsolutePath();
            final Intent newIntent = new Intent();
            newIntent.setAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.DOWNLOADED");
            newIntent.addCategory(Intent.CATEGORY_DEFAULT);
            newIntent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", sourceUri);
            newIntent.putExtra("com.mivorio.dev272448.app462108.extra.TO_PATH", destPath);
            newIntent.putExtra("com.mivorio.dev272448.app462108.extra.AUTOPLAY", autoplay);
            sendBroadcast(newIntent);
        }
    }

    /**
     * Runs on the main thread before the base class queues the intent. A CANCEL without FROM_URI
     * cancels whatever download is current; one with FROM_URI cancels only when it is non-empty
     * and equals the current sourceUri, so an empty FROM_URI cancels nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev272448.app462108.FileDownloader.action.CANCEL")) {
                String sourceUri = intent.getStringExtra("com.mivorio.dev272448.app462108.extra.FROM_URI");
                if (sourceUri == null || (sourceUri.length() > 0 && sourceUri.equals(this.sourceUri))) {
                    cancelled = true;
                    if (progressListener != null) {
                        progressListener.cancelled = true;
                    }
                    broadcastCancelled(this.sourceUri);

                    // Stopping the service leads to onDestroy, which raises the same flags again.
                    stopSelf();
                }
            }
        }

        // CANCEL intents are still handed to the base class, so they are queued; onHandleIntent
        // then passes them over.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Bridges HttpHelper callbacks to PROGRESS broadcasts. addBytes adds to a running count held
     * by the reporter. onProgress forwards its argument as PROGRESS_BYTES and that running count
     * as TOTAL_BYTES, then returns the cancelled flag. Once cancelled, it sends no more
     * broadcasts.
     */
    private final class ProgressReporter implements HttpHelper.ProgressCallback {
        private String sourceUri;
        private long bytesDownloaded;
        /**
         * Raised from the main thread by onStartCommand or onDestroy of the outer service.
         */
        boolean cancelled = false;

        ProgressReporter(String sourceUri) {
            this.sourceUri = sourceUri;
        }

        @Override
        public final boolean onProgress(final long bytesDownloaded) {
            if (!cancelled) {
                FileDownloader.this.onProgress(sourceUri, bytesDownloaded, this.bytesDownloaded);
            }
            return cancelled;
        }

        @Override
        public final void addBytes(long count) {
            bytesDownloaded += count;
        }
    }

    private void onProgress(final String sourceUri, final long bytesDownloaded, final long totalBytes) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev272448.app462108.FileDownloader.broadcast.PROGRESS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev272448.app462108.extra.FROM_URI", sourceUri);
        intent.putExtra("com.mivorio.dev272448.app462108.extra.PROGRESS_BYTES", bytesDownloaded);
        intent.putExtra("com.mivorio.dev272448.app462108.extra.TOTAL_BYTES", totalBytes);
        sendBroadcast(intent);
    }
}
