package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.common.lib.util.FileNameUtil;
import app.image.listener.BitmapResultCallback;
import app.image.listener.DisplayListener;
import app.image.listener.LoadListener;
import app.image.loader.task.ImageLoaderConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Native graphics make Bitmap encode and decode for real, so sizes survive the PNG round trip.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private HttpServer server;
    private String base;
    /**
     * Counts every request, 404s and redirects included, so tests can see what went to the
     * network.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; base is read only after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            // "/moved/x" redirects to "/x": substring(6) drops "/moved", so "/moved/target.png"
            // goes to base + "/target.png".
            if (path.startsWith("/moved")) {
                exchange.getResponseHeaders().add("Location", base + path.substring(6));
                // Length -1 means no body.
                exchange.sendResponseHeaders(302, -1);
            } else if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                // The exact length lets the client read the body to its end.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
            // Ends the exchange in all three branches.
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The loader keeps its first configuration; later calls are ignored. The flag makes "//"
        // addresses http ones.
        ImageLoader.init(new ImageLoaderConfig.ConfigBuilder(RuntimeEnvironment.getApplication()).setCacheEnabled(false).build());
    }

    @After
    public void tearDown() {
        // Stops at once, without waiting for open exchanges.
        server.stop(0);
    }

    private static byte[] png(int w, int h) {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One solid colour keeps the PNG small; only its size matters to the tests.
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Pumps the main looper, where results are posted, until one arrives. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // At most 1000 rounds of about 5 ms, roughly 5 s; then null comes back and the caller's
        // cast or assert fails.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            // Results are posted to the main looper, which Robolectric runs only when idled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ref.get();
    }

    /** Records "fail:<reason>" or the loaded value. */
    private static BitmapResultCallback bitmaps(AtomicReference<Object> out) {
        return new BitmapResultCallback() {
            @Override
            public void onLoadFailed(String imageUri, View view, String error) {
                out.set("fail:" + error);
            }

            @Override
            public void onLoadComplete(String imageUri, View view, Bitmap bitmap) {
                out.set(bitmap);
            }
        };
    }

    @Test
    public void displaysFromServerThenMemoryAndDisk() throws Exception {
        bodies.put("/pic.png", png(40, 30));
        String url = base + "/pic.png";
        AtomicReference<Object> first = new AtomicReference<>();
        ImageLoader.displayInto(url, null, bitmaps(first));
        Bitmap bmp = (Bitmap) await(first);
        assertEquals(40, bmp.getWidth());
        assertEquals(30, bmp.getHeight());
        // One request for the first load.
        assertEquals(1, hits.get());

        // memory hit: answered at once, no request
        AtomicReference<Object> second = new AtomicReference<>();
        ImageLoader.displayInto(url, null, bitmaps(second));
        assertSame(bmp, second.get());
        assertEquals(1, hits.get());
        assertTrue(ImageLoader.isCached(url));
        // The disk copy exists too, though the memory cache answered.
        assertTrue(ImageLoader.getCacheFile(url).length() > 0);
        assertNotNull(ImageLoader.getBitmap(url));
    }

    @Test
    public void decodesLocalFileAndVideoFrame() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        Files.write(file.toPath(), png(400, 200));
        AtomicReference<Object> sampled = new AtomicReference<>();
        ImageLoader.displayResized(file.getPath(), null, 100, 0, bitmaps(sampled));
        Bitmap bmp = (Bitmap) await(sampled);
        // Scaled to the given width: 400x200 comes back 100 wide.
        assertEquals(100, bmp.getWidth());

        // the "height" is the MediaStore rotation; each width is its own memory-cache entry
        AtomicReference<Object> rotated = new AtomicReference<>();
        ImageLoader.displayResized(file.getPath(), null, 200, 90, bitmaps(rotated));
        bmp = (Bitmap) await(rotated);
        // 400x200 at width 200 is 200x100, and 90 degrees turns it 100x200.
        assertTrue(bmp.getHeight() > bmp.getWidth());

        Bitmap frame = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        // The shadow serves this frame for the path; no real file is read.
        ShadowMediaMetadataRetriever.addFrame("/sdcard/clip.mp4", 1, frame);
        AtomicReference<Object> thumb = new AtomicReference<>();
        ImageLoader.displayVideoFrame("/sdcard/clip.mp4", null, 50, bitmaps(thumb));
        bmp = (Bitmap) await(thumb);
        assertEquals(50, bmp.getWidth());
        // The 300x200 frame comes back 50x50, square at the given size.
        assertEquals(50, bmp.getHeight());
    }

    @Test
    public void gifBytesComeFromServerThenDisk() throws Exception {
        // Not a real GIF: display hands back the raw bytes without decoding them.
        byte[] gif = "GIF89a-not-decoded-here".getBytes("UTF-8");
        bodies.put("/anim.gif", gif);
        String url = base + "/anim.gif";
        for (int i = 0; i < 2; i++) {
            AtomicReference<Object> out = new AtomicReference<>();
            ImageLoader.display(url, null, new LoadListener() {
                @Override
                public void onLoadFailed(String imageUri, View view, String error) {
                    out.set("fail:" + error);
                }

                @Override
                public void onLoadComplete(String imageUri, View view, byte[] result) {
                    out.set(result);
                }
            });
            assertArrayEquals(gif, (byte[]) await(out));
        }
        // The second round came from disk, so the server saw one request.
        assertEquals(1, hits.get());
    }

    private static DisplayListener files(AtomicReference<String> out) {
        return new DisplayListener() {
            @Override
            public void onLoadComplete(String imageUri, View view, String path) {
                out.set(path);
            }

            @Override
            public void onLoadFailed(String imageUri, View view, String error) {
                out.set("fail:" + error);
            }
        };
    }

    @Test
    public void downloadsFileCheckedByMd5() throws Exception {
        byte[] json = "{\"v\":\"5.7.0\",\"layers\":[]}".getBytes("UTF-8");
        bodies.put("/welcome.json", json);
        File src = new File(RuntimeEnvironment.getApplication().getCacheDir(), "src.json");
        try (FileOutputStream fos = new FileOutputStream(src)) {
            fos.write(json);
        }
        String url = base + "/welcome.json";
        assertTrue(!ImageLoader.hasCacheFile(url));
        AtomicReference<String> path = new AtomicReference<>();
        // The MD5 of a local copy with the same bytes is the checksum the download must match.
        ImageLoader.load(url, FileNameUtil.md5(src), null, files(path));
        assertArrayEquals(json, Files.readAllBytes(new File(await(path)).toPath()));
        // A checked download leaves the file in the cache.
        assertTrue(ImageLoader.hasCacheFile(url));
    }

    @Test
    public void failuresAndRedirects() throws Exception {
        AtomicReference<Object> bmp = new AtomicReference<>();
        ImageLoader.displayInto(base + "/missing.png", null, bitmaps(bmp));
        // A 404 is reported as "download pic fail".
        assertEquals("fail:download pic fail", await(bmp));

        AtomicReference<Object> local = new AtomicReference<>();
        ImageLoader.displayResized("/no/such/file.jpg", null, 100, 0, bitmaps(local));
        // A missing local file gives the same message as a failed download.
        assertEquals("fail:download pic fail", await(local));

        AtomicReference<Object> empty = new AtomicReference<>();
        ImageLoader.displayInto("", null, bitmaps(empty));
        // An empty uri fails at once, before anything is queued, so no await is needed.
        assertEquals("fail:the load image uri is null", empty.get());

        AtomicReference<String> file = new AtomicReference<>();
        ImageLoader.load(base + "/missing.json", "", null, files(file));
        // A failed file download is reported as "download gif fail".
        assertEquals("fail:download gif fail", await(file));

        bodies.put("/target.png", png(8, 8));
        AtomicReference<Object> moved = new AtomicReference<>();
        ImageLoader.displayInto(base + "/moved/target.png", null, bitmaps(moved));
        // The 302 is followed to "/target.png", so the 8x8 image arrives.
        assertEquals(8, ((Bitmap) await(moved)).getWidth());

        // protocol-relative addresses, as web pages give them
        bodies.put("/rel.gif", new byte[]{1, 2, 3});
        AtomicReference<Object> rel = new AtomicReference<>();
        ImageLoader.display(base.substring(5) + "/rel.gif", null, new LoadListener() {
            @Override
            public void onLoadFailed(String imageUri, View view, String error) {
                rel.set("fail:" + error);
            }

            @Override
            public void onLoadComplete(String imageUri, View view, byte[] result) {
                rel.set(result);
            }
        });
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) await(rel));
    }
}
