package com.mivorio.dev272448.app462108;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Background task that reads a live stream's status from its server's Shoutcast status page
 * ({@code /7.html}) on the stream URL's host and port.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamInfo>
        implements TrackInfoTask {

    /**
     * Receives the result on the main thread.
     */
    public interface Listener {
        /** Called with the parsed status, or {@link StreamInfo#empty()} when there is none. */
        void onStreamInfo(StreamInfo info);

        /** Called before onStreamInfo when the status page could not be parsed (code -1, with the stream URL). */
        void onError(String errorMessage, int statusCode);
    }

    private static final int TIMEOUT_MS = 10000;

    private Listener listener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask orders the two, so no locking is
     * needed.
     */
    private String badUrl;

    /**
     * Creates an instance.
     * @param listener callback listener
     */
    public StreamInfoTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamInfo doInBackground(String... params) {
        final String html;
        try {
            final URL streamUrl = new URL(params[0]);
            // Keeps the stream's protocol, host and port; a URL without a port gives -1, which
            // keeps the protocol's default port.
            final URL statusUrl = new URL(streamUrl.getProtocol(), streamUrl.getHost(), streamUrl.getPort(), "/7.html");
            final HttpURLConnection connection = (HttpURLConnection) statusUrl.openConnection();
            // Shoutcast servers send the status page only to browser-like clients.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                html = out.toString(StandardCharsets.UTF_8.name());
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // No server (or no status page): no stream information.
            return StreamInfo.empty();
        }

        // Parsed outside the try: a network failure gives empty with no onError, while an
        // unreadable page also reports onError.
        final StreamInfo info = parse(html);
        if (info == null) {
            badUrl = params[0];
            return StreamInfo.empty();
        }
        return info;
    }

    /**
     * Parses the line CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,
     * BITRATE,SONGTITLE inside the page's tags; the song title may hold commas.
     * @return the status, or null when the page does not hold that line
     */
    private static StreamInfo parse(String html) {
        // Example: "<body>3,1,10,100,7,128,Artist - Song, Live</body>" gives status 1, current 3,
        // unique 7, peak 10, max 100, bitrate 128 and title "Artist - Song, Live"; the limit 7
        // keeps the title's commas.
        final String[] parts = html.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (parts.length < 7) {
            return null;
        }
        try {
            return new StreamInfo(Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[0].trim()),
                    Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[2].trim()),
                    Integer.parseInt(parts[3].trim()), Integer.parseInt(parts[5].trim()), parts[6]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        this.listener = null;
    }

    @Override
    protected void onPostExecute(StreamInfo info) {
        if (!isCancelled() && listener != null) {
            if (badUrl != null) {
                listener.onError(badUrl, -1);
            }
            listener.onStreamInfo(info);
        }
    }
}
