/*
 * A stand-in for a Shoutcast stream server, for local runs and tests. It replaces a real Shoutcast
 * (v1) server: /7.html is its status page, made from its own figures, and /stream sends a WAV file
 * at the file's own byte rate, so a listener stays counted while its connection is open.
 * Start it from the project root with: java stubs/streamserver/StreamServer.java
 */
package streamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class StreamServer {

    /** The MAXLISTENERS figure on the status page. */
    public static final int MAX_LISTENERS = 32;

    private final String songTitle;
    private final AtomicInteger currentListeners = new AtomicInteger();
    private final AtomicInteger peakListeners = new AtomicInteger();
    private final Set<InetAddress> listenerAddresses = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private ExecutorService executor;
    private File audioFile;
    private int byteRate;

    /**
     * @param songTitle the SONGTITLE figure on the status page
     */
    public StreamServer(String songTitle) {
        this.songTitle = songTitle;
    }

    /**
     * Starts serving {@code audioFile} (a WAV file) on 127.0.0.1 at {@code port}.
     */
    public void start(int port, File audioFile) throws IOException {
        this.audioFile = audioFile;
        final byte[] header = new byte[32];
        try (InputStream in = Files.newInputStream(audioFile.toPath())) {
            in.readNBytes(header, 0, header.length);
        }
        // The byte rate sits at offset 28 of a WAV header, little-endian.
        byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/7.html", this::sendStatus);
        server.createContext("/stream", this::sendStream);
        // One thread per exchange, so the status page is served while streams are open.
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Stops the server and closes open streams. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void sendStatus(HttpExchange exchange) throws IOException {
        final String body = "<html><body>" + currentListeners.get() + ",1," + peakListeners.get() + ","
                + MAX_LISTENERS + "," + listenerAddresses.size() + "," + (byteRate * 8 / 1000) + ","
                + songTitle + "</body></html>";
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendStream(HttpExchange exchange) throws IOException {
        listenerAddresses.add(exchange.getRemoteAddress().getAddress());
        peakListeners.accumulateAndGet(currentListeners.incrementAndGet(), Math::max);
        try (InputStream in = Files.newInputStream(audioFile.toPath());
                OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            // Sends the file once with its length and then closes, unlike a Shoutcast stream,
            // which has no length and runs on.
            exchange.sendResponseHeaders(200, audioFile.length());
            // A quarter second of audio every quarter second, as a live stream arrives.
            final byte[] buffer = new byte[Math.max(byteRate / 4, 1024)];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                out.flush();
                Thread.sleep(250);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            currentListeners.decrementAndGet();
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        final File file = new File("src/main/assets/stream_source.wav");
        new StreamServer(file.getName().replaceFirst("\\.wav$", "")).start(8001, file);
        System.out.println("Streaming " + file + " at http://localhost:8001/stream (status: /7.html)");
    }
}
