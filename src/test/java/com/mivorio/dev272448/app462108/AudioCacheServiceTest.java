package com.mivorio.dev272448.app462108;

import static com.mivorio.dev272448.app462108.FileDownloaderTest.EXTRA;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.mivorio.dev272448.app462108.CacheItem.CacheStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/** AudioCacheService's download, delete, save and load, with the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String CACHE = "com.mivorio.dev272448.app462108.AudioCache.";
    private static final String URL = "http://127.0.0.1:9/clip.wav";

    private HttpServer server;
    private AppHost host;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.start();
        host = new AppHost();
        service = host.service(AudioCacheService.class);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void start(String action, String extra, String value) {
        host.app.startService(new Intent(CACHE + "action." + action, null, host.app, AudioCacheService.class)
                .putExtra(EXTRA + extra, value));
        host.run();
    }

    private List<Intent> broadcasts(String name) {
        return FileDownloaderTest.broadcasts(host, CACHE + "broadcast." + name);
    }

    @Test
    public void downloadActionReachesDownloaded() throws Exception {
        byte[] data = "RIFF audio bytes".getBytes();
        AtomicInteger hits = new AtomicInteger();
        String url = FileDownloaderTest.serve(server, "/remote_clip.wav", 200, "audio/wav", data, hits);
        start("DOWNLOAD", "FROM_URI", url);

        CacheItem item = service.getItem(url);
        assertEquals(CacheStatus.DOWNLOADED, item.status);
        assertTrue(item.downloaded);
        assertArrayEquals(data, Files.readAllBytes(new File(service.getFilePath(url)).toPath()));
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), broadcasts("STATUS_CHANGE").stream()
                .map(i -> i.getStringExtra(EXTRA + "STATUS")).collect(Collectors.toList()));
        Intent done = broadcasts("DOWNLOADED").get(0);
        assertEquals(url, done.getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(service.getFilePath(url), done.getStringExtra(EXTRA + "TO_PATH"));

        // A second request finds the file in the cache and downloads nothing.
        start("DOWNLOAD", "FROM_URI", url);
        assertEquals(1, hits.get());
        assertEquals(url, broadcasts("ALREADY_IN_CACHE").get(0).getStringExtra(EXTRA + "FROM_URI"));
        assertEquals(CacheStatus.READY, service.getItemType(url));
        assertTrue(service.getItem(url).downloaded);
    }

    @Test
    public void deleteActionReachesDeleted() throws Exception {
        service.putBoolean(URL, true);
        service.putItemType(URL, CacheStatus.DOWNLOADED);
        File file = new File(service.getFilePath(URL));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[10]);
        start("DELETE", "FROM_URI", URL);
        awaitBroadcast("DELETED");

        assertFalse(file.exists());
        assertEquals(file.getPath(), broadcasts("DELETED").get(0).getStringExtra(EXTRA + "TO_PATH"));
        assertEquals(CacheStatus.READY, service.getItemType(URL));
        assertFalse(service.getItem(URL).downloaded);

        // A path that cannot be deleted (a folder with a file in it) gives an ERROR.
        service.putItemType(URL, CacheStatus.DOWNLOADED);
        assertTrue(new File(file, "inner").mkdirs());
        start("DELETE", "FROM_URI", URL);
        awaitBroadcast("ERROR");
        assertEquals(URL, broadcasts("ERROR").get(0).getStringExtra(EXTRA + "FILE"));
        assertEquals(1, broadcasts("DELETED").size());
    }

    /** Idles the main looper until the broadcast is sent, as the delete runs on a background thread. */
    private void awaitBroadcast(String name) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (broadcasts(name).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void savedCacheLoadsBack() {
        service.putBoolean(URL, true);
        service.putIntWithType(URL, 1234, CacheStatus.DOWNLOADED);
        start("SAVE_CACHE", "FILENAME", "test_cache.dat");
        assertEquals("test_cache.dat", broadcasts("SAVED").get(0).getStringExtra(EXTRA + "FILENAME"));

        service.remove(URL);
        start("LOAD_CACHE", "FILENAME", "test_cache.dat");
        assertEquals("test_cache.dat", broadcasts("LOADED").get(0).getStringExtra(EXTRA + "FILENAME"));
        CacheItem item = service.getItem(URL);
        assertEquals(CacheStatus.DOWNLOADED, item.status);
        assertTrue(item.downloaded);
        assertEquals(1234, item.intValue);
        assertEquals(service.getFilePath(URL), new File(service.getCacheDirectory(), item.key).getPath());
        // The loaded map reports its changes as the first one did.
        service.putItemType(URL, CacheStatus.PLAYING);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> changes = broadcasts("STATUS_CHANGE");
        assertEquals("PLAYING", changes.get(changes.size() - 1).getStringExtra(EXTRA + "STATUS"));

        // A file never saved loads as an empty cache.
        start("LOAD_CACHE", "FILENAME", "never_saved.dat");
        assertEquals(2, broadcasts("LOADED").size());
        assertFalse(service.contains(URL));
    }
}
