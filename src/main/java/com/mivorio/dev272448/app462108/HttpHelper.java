package com.mivorio.dev272448.app462108;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * HTTP GET helpers for file downloads.
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Told about each chunk a download writes.
     */
    public interface ProgressCallback {
        /**
         * @param bytes bytes written so far
         * @return true to stop the download
         */
        boolean onProgress(long bytes);

        /**
         * @param count bytes in the chunk just written
         */
        void addBytes(long count);
    }

    /**
     * Opens a GET connection and reads its response code.
     *
     * @param acceptHeader Accept header value, or null
     * @param headers more request headers, or null
     * @throws IOException when the request fails or the response is not 2xx
     */
    public static HttpURLConnection openConnection(String uri, String acceptHeader,
            Map<String, String> headers, int connectTimeout, int readTimeout) throws IOException {
        // The cast only holds for http and https URLs; other schemes fail here with
        // ClassCastException.
        final HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            conn.setRequestProperty("Accept", acceptHeader);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // Reading the response code sends the request, so the timeouts and headers must all be set
        // before this line.
        final int code = conn.getResponseCode();
        if (code < 200 || code > 299) {
            final String message = "HTTP " + code + " " + conn.getResponseMessage() + ": " + uri;
            // The connection is closed here because the caller never receives it when this method
            // throws.
            conn.disconnect();
            throw new IOException(message);
        }
        return conn;
    }

    /**
     * Returns true when the response's media type (without parameters) is one of types, ignoring
     * case.
     */
    public static boolean isUnacceptableContentType(HttpURLConnection conn, Collection<String> types) {
        final String contentType = conn.getContentType();
        if (contentType == null) {
            return false;
        }
        // Parameters are dropped before comparing, so "Text/HTML; charset=utf-8" matches
        // "text/html". A missing Content-Type is never reported.
        final String mediaType = contentType.split(";")[0].trim();
        for (String type : types) {
            if (type.equalsIgnoreCase(mediaType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Streams the response body to file, telling callback about each chunk. The connection is
     * disconnected at the end. When callback stops the download, or it fails, the partial file is
     * deleted so it is never taken for a whole one.
     */
    public static void downloadTo(HttpURLConnection conn, File file, ProgressCallback callback)
            throws IOException {
        boolean complete = false;
        // Try-with-resources closes both streams before the finally block runs, so the file is
        // already closed when it is deleted.
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            // Chunks are at most 8192 bytes, so the callback runs once per read rather than once
            // per fixed size.
            final byte[] buffer = new byte[8192];
            long total = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
                callback.addBytes(count);
                // Stopping returns with complete still false, so the partial file is deleted just
                // as it is on failure.
                if (callback.onProgress(total)) {
                    return;
                }
            }
            complete = true;
        } finally {
            conn.disconnect();
            if (!complete) {
                file.delete();
            }
        }
    }
}
