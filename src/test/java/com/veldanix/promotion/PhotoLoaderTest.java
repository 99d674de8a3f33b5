/*
 * Tests the downloader against a local HTTP server and against a closed port. Each test queues its
 * URLs on a loader whose listener records every callback as a string, shuts the loader down, waits
 * for its executor and then runs the main looper before checking the results. A served image is
 * expected to land byte for byte in the cache file that Utils.getCacheFile gives for its URL.
 */
package com.veldanix.promotion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoLoaderTest {

    /**
     * Filled by the listener in callback order; each test compares it with the exact list it
     * expects.
     */
    private final List<String> results = new ArrayList<>();

    private final PhotoLoader.Listener listener = new PhotoLoader.Listener() {
        @Override
        public void onPhotoLoaded(String url, String filename) {
            results.add("loaded " + url + " " + filename);
        }

        @Override
        public void onPhotoFailedToLoad(String url, int errorCode) {
            results.add("failed " + url + " " + errorCode);
        }
    };

    private void loadAll(Activity activity, String... urls) throws InterruptedException {
        PhotoLoader loader = new PhotoLoader(activity, 2, listener);
        for (String url : urls) {
            loader.load(url);
        }
        loader.shutdown();
        // awaitTermination returns false if the downloads are not done within 30 seconds, which
        // fails the test.
        assertTrue(loader.executorService.awaitTermination(30, TimeUnit.SECONDS));
        // Runs tasks waiting on the main looper, so listener calls posted there reach results
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void servedImageIsSavedToItsCacheFile() throws Exception {
        // A PNG signature followed by four arbitrary bytes; the content only has to come back
        // unchanged.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, 2, 3};
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a1.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a1.png";
            loadAll(activity, url);
            File file = Utils.getCacheFile(activity, url);
            // The filename handed to the listener is expected to be the cache file's absolute
            // path.
            assertEquals(List.of("loaded " + url + " " + file.getAbsolutePath()), results);
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusedDownloadReportsCodeOne() throws Exception {
        int port;
        // The socket is closed as soon as its port is read, so a connection to that port should be
        // refused; the loader is expected to report that as error code 1.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String url = "http://127.0.0.1:" + port + "/gone.png";
        loadAll(Robolectric.buildActivity(Activity.class).setup().get(), url);
        assertEquals(List.of("failed " + url + " 1"), results);
    }
}
