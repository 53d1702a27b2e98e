package com.lk.qqlib.apploader.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.lk.qqlib.apploader.NonWifiWarnActivity;
import com.lk.qqlib.apploader.event.DownloadException;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.common.lib.util.FileNameUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LoaderEngineTest {
    private Application app;
    private HttpServer server;
    private String base;
    private byte[] apk;
    /**
     * When false, the server acts as one without byte ranges: no Accept-Ranges header and
     * whole-file replies.
     */
    private volatile boolean rangesOn = true;
    /**
     * Range replies send their first 4096 bytes, then wait here. A count of 0 lets them run
     * straight through.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Milliseconds each range reply waits before sending its first bytes.
     */
    private volatile long firstDelay;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Bytes sent through range replies, compared with what a resumed download still had to fetch.
     */
    private final AtomicLong rangeBytes = new AtomicLong();
    private final AtomicLong partsStarted = new AtomicLong();
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free blocks for the external files directory, so space queries on it report
        // room.
        ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000000, 1000000, 1000000);
        apk = makeApk();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets the range requests and any held reply run at once. Without an
        // executor, HttpServer handles exchanges one at a time on its own thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String range = ex.getRequestHeaders().getFirst("Range");
            // Each request is logged as its path and Range header, or "null" when the header is
            // absent.
            requests.add(path + " " + range);
            if (path.equals("/missing")) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            // Only the second request breaks off (the first is the probe), so the retry gets the
            // whole file.
            if (path.equals("/cut.apk") && requests.size() == 2) {
                // the whole-file download breaks off midway (chunked, so the app sees the break)
                ex.sendResponseHeaders(200, 0);
                ex.getResponseBody().write(apk, 0, 20000);
                ex.getResponseBody().flush();
                // Throwing out of the handler ends the connection without the final chunk.
                throw new IllegalStateException("cut");
            }
            ex.getResponseHeaders().add("Content-Type", path.equals("/page") ? "text/html" : "application/vnd.android.package-archive");
            if (rangesOn) {
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            }
            // /bad.apk serves 3000 zero bytes, which are no zip archive.
            byte[] body = path.equals("/bad.apk") ? new byte[3000] : apk;
            try (OutputStream os = ex.getResponseBody()) {
                if (range != null && rangesOn) {
                    // The header has the form "bytes=start-end". The limit -1 keeps the empty end
                    // of "bytes=100-".
                    String[] se = range.substring(6).split("-", -1);
                    int start = Integer.parseInt(se[0]);
                    // An open range runs to the last byte. Both ends are inclusive, so 100-199 is
                    // 100 bytes.
                    int end = se[1].isEmpty() ? body.length - 1 : Integer.parseInt(se[1]);
                    ex.sendResponseHeaders(206, end - start + 1);
                    int first = Math.min(4096, end - start + 1);
                    Thread.sleep(firstDelay);
                    os.write(body, start, first);
                    os.flush();
                    rangeBytes.addAndGet(first);
                    partsStarted.incrementAndGet();
                    // After 20 s without the gate opening, the handler gives up and the reply
                    // stays short.
                    if (!gate.await(20, TimeUnit.SECONDS)) {
                        return;
                    }
                    os.write(body, start + first, end - start + 1 - first);
                    rangeBytes.addAndGet(end - start + 1 - first);
                } else {
                    ex.sendResponseHeaders(200, body.length);
                    os.write(body);
                }
            } catch (Exception e) {
                // the probe reads only the headers and hangs up
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // LoaderManager keeps a static instance. Clearing it stops a manager from one test leaking
        // into the next.
        Field instance = LoaderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Releases any range reply still waiting on the gate.
        gate.countDown();
        server.stop(0);
    }

    private byte[] makeApk() throws Exception {
        // Seeded random filler gives the same content every run and does not compress away, so the
        // archive spans several 4096-byte ranges.
        byte[] filler = new byte[40000];
        new Random(7).nextBytes(filler);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.write(getClass().getResourceAsStream("/com/lk/qqlib/apploader/game_manifest.bin").readAllBytes());
            zip.putNextEntry(new ZipEntry("assets/filler"));
            zip.write(filler);
        }
        return out.toByteArray();
    }

    private LoadResult recorder() {
        // Records each LoadResult call as "name" or "name:arg/arg". equals and hashCode go by
        // identity, so the listener can be found and removed again.
        return (LoadResult) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{LoadResult.class}, (p, m, a) -> {
            if (m.getName().equals("equals")) {
                return p == a[0];
            }
            if (m.getName().equals("hashCode")) {
                return System.identityHashCode(p);
            }
            String e = m.getName();
            // The first argument is skipped. A DownloadException shows as type_code, e.g.
            // "onError:3_31".
            if (a.length > 1) {
                Object x = a[1] instanceof DownloadException ? ((DownloadException) a[1]).getType() + "_" + ((DownloadException) a[1]).getCode() : a[1];
                e += ":" + x + (a.length > 2 ? "/" + a[2] : "");
            }
            events.add(e);
            return null;
        });
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 1000 × 20 ms = 20 s, idling the main looper between checks so that
        // posted callbacks run.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers callbacks posted just before the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out; events " + events + ", requests " + requests, done.getAsBoolean());
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? 13 : 0, true, NetworkInfo.State.CONNECTED));
    }

    private LoaderSettings settings() {
        // Three threads give three range requests. One retry lets a broken whole-file download
        // start over once.
        return new LoaderSettings.Builder(app).setThreadCount(3).setRetryCount(1).build();
    }

    private List<String> rangeRequests() {
        List<String> list = new ArrayList<>();
        for (String r : requests) {
            // The probe and whole-file requests carry no Range header.
            if (!r.endsWith(" null")) {
                list.add(r);
            }
        }
        return list;
    }

    private long sliceBytes(LoaderSettings settings) {
        long kept = 0;
        // Slice files are named after the saved file with the suffixes _0 to _2, one per thread.
        for (int i = 0; i < 3; i++) {
            kept += new File(settings.savePath, "cache/game.apk_" + i).length();
        }
        return kept;
    }

    private void clickButton(NonWifiWarnActivity activity, int index) {
        RelativeLayout root = (RelativeLayout) shadowOf(activity).getContentView();
        // The buttons sit in the third child of the first layout in the root. These tests use
        // index 0 to decline and 1 to agree.
        LinearLayout row = (LinearLayout) ((LinearLayout) root.getChildAt(0)).getChildAt(2);
        row.getChildAt(index).performClick();
    }

    @Test
    public void downloadsOnMobileDataAfterConsentInRangeThreadsAndHandsTheApkToTheInstaller() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        AppLoaderFacade.init(settings());
        AppLoaderFacade.addCallback(recorder());
        String url = base + "/game.apk";
        AppInfo info = new AppInfo(url);
        info.setPkg("com.example.game");
        AppLoaderFacade.submitTask(info);
        AppLoaderFacade.startDownload(url);

        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent prompt = shadowOf(app).getNextStartedActivity();
        assertEquals(NonWifiWarnActivity.class.getName(), prompt.getComponent().getClassName());
        // Nothing is requested before the user answers the prompt on mobile data.
        assertTrue(requests.isEmpty());
        clickButton(Robolectric.buildActivity(NonWifiWarnActivity.class, prompt).setup().get(), 1);

        await(() -> AppLoaderFacade.getTaskStatus(url) == 7 && events.contains("onInstalling"));
        // One range request per thread. The probe has no Range header and is not counted.
        assertEquals(3, rangeRequests().size());
        File saved = new File(AppLoaderFacade.getDownloadPath(), "game.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        // The event right after onPending carries the APK's length and 0.
        assertEquals("onProgress:" + apk.length + "/0", events.get(events.indexOf("onPending") + 1));
        assertTrue(events.contains("onFinished:true"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.zenmelix.box.qiqiapp.fileprovider", install.getData().getAuthority());

        // installed, then the launcher resumes: install complete names the APK
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(pkg);
        // The package is now installed, so checkAllStates moves the task on.
        AppLoaderFacade.checkAllStates();
        await(() -> events.contains("onSavePathSet:" + saved.getPath()));
        assertEquals(8, AppLoaderFacade.getTaskStatus(url));
    }

    @Test
    public void mobileDataIsAskedForOnlyOffWifiAndARefusalPauses() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        AppLoaderFacade.init(settings());
        AppLoaderFacade.addCallback(recorder());
        String url = base + "/game.apk";
        AppLoaderFacade.submitTask(new AppInfo(url));
        AppLoaderFacade.startDownload(url);
        await(() -> AppLoaderFacade.getTaskStatus(url) == 7);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        network(ConnectivityManager.TYPE_MOBILE);
        requests.clear();
        String url2 = base + "/other.apk";
        AppLoaderFacade.submitTask(new AppInfo(url2));
        AppLoaderFacade.startDownload(url2);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        clickButton(Robolectric.buildActivity(NonWifiWarnActivity.class, shadowOf(app).getNextStartedActivity()).setup().get(), 0);
        await(() -> AppLoaderFacade.getTaskStatus(url2) == 5 && events.contains("onPausing"));
        // Waits a little longer, so a late start of the download would still show up as a request.
        Thread.sleep(300);
        assertTrue(rangeRequests().isEmpty());
    }

    @Test
    public void pausedDownloadResumesFromItsRecordsAfterARestartAndDeleteRemovesThem() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Range replies stop after their first bytes until the gate opens, so the pause catches
        // all three midway.
        gate = new CountDownLatch(1);
        LoaderSettings settings = settings();
        LoaderEngine engine = new LoaderEngine(settings);
        engine.addListener(recorder());
        String url = base + "/game.apk";
        engine.submitTask(new AppInfo(url));
        engine.startDownload(url);
        await(() -> partsStarted.get() == 3);
        // Gives the threads time to write their first bytes to the slices.
        Thread.sleep(200);
        engine.pause(url);
        // Opening the gate after pausing lets the held replies end, so the threads can stop.
        gate.countDown();
        // An idle control pool means the slices are no longer being written when they are
        // measured.
        await(() -> engine.getStatus(url) == 5 && ((ThreadPoolExecutor) settings.controlPool).getActiveCount() == 0);
        long kept = sliceBytes(settings);
        assertTrue(kept > 0);

        rangeBytes.set(0);
        // A fresh engine on the same settings must read the paused task back from storage.
        LoaderEngine restarted = new LoaderEngine(settings());
        assertEquals(5, restarted.getStatus(url));
        // deleting a task that never ran (no file name yet) leaves the paused task's slices
        restarted.submitTask(new AppInfo(base + "/other.apk"));
        restarted.removeTask(base + "/other.apk");
        restarted.addListener(recorder());
        restarted.startDownload(url);
        await(() -> restarted.getStatus(url) == 7);
        // Only the bytes not already kept in the slices are fetched again.
        assertEquals(apk.length - kept, rangeBytes.get());
        assertArrayEquals(apk, Files.readAllBytes(new File(settings.savePath, "game.apk").toPath()));

        restarted.removeTask(url);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onPrepared", events.get(events.size() - 1));
        assertEquals(-1, restarted.getStatus(url));
        assertFalse(new File(settings.savePath, "game.apk").exists());
        // Removal also drops the stored records, so a new engine knows nothing of the task.
        assertEquals(-1, new LoaderEngine(settings()).getStatus(url));
    }

    @Test
    public void pausedDownloadResumesFromItsSlicesInTheSameProcess() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        gate = new CountDownLatch(1);
        // the slices' first bytes come after the 500 ms progress interval, so the task counts them
        firstDelay = 600;
        LoaderSettings settings = settings();
        AppLoaderFacade.init(settings);
        String url = base + "/game.apk";
        AppLoaderFacade.submitTask(new AppInfo(url));
        AppLoaderFacade.startDownload(url);
        await(() -> partsStarted.get() == 3);
        Thread.sleep(200);
        AppLoaderFacade.pauseTask(url);
        gate.countDown();
        await(() -> AppLoaderFacade.getTaskStatus(url) == 5 && ((ThreadPoolExecutor) settings.controlPool).getActiveCount() == 0);
        long kept = sliceBytes(settings);
        rangeBytes.set(0);
        AppLoaderFacade.startDownload(url);
        await(() -> AppLoaderFacade.getTaskStatus(url) == 7);
        assertEquals(apk.length - kept, rangeBytes.get());
    }

    @Test
    public void serverWithoutRangesIsDownloadedWholeInOneThreadAndABreakStartsOver() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Without Accept-Ranges, the engine must fall back to one thread and send no Range header.
        rangesOn = false;
        LoaderEngine engine = new LoaderEngine(settings());
        String url = base + "/cut.apk";
        engine.submitTask(new AppInfo(url));
        engine.startDownload(url);
        await(() -> engine.getStatus(url) == 7);
        // the probe, the download that breaks off, and one retry of the whole file from byte 0
        assertEquals(Collections.nCopies(3, "/cut.apk null"), requests);
        assertArrayEquals(apk, Files.readAllBytes(new File(settings().savePath, "cut.apk").toPath()));
    }

    @Test
    public void installedAppIsCheckedAgainstTheAllowedMd5s() throws Exception {
        File installed = new File(app.getFilesDir(), "installed.apk");
        Files.write(installed.toPath(), apk);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.game";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.sourceDir = installed.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(pkg);
        LoaderEngine engine = new LoaderEngine(settings());
        engine.addListener(recorder());

        String[] urls = {base + "/a.apk", base + "/b.apk"};
        // The first MD5 never matches the installed file. The second is the file's own MD5.
        String[] md5s = {"0123456789abcdef0123456789abcdef", FileNameUtil.md5(installed)};
        for (int i = 0; i < 2; i++) {
            // Both tasks name the same installed package, so only the MD5 list tells them apart.
            AppInfo info = new AppInfo(urls[i]).setPkg("com.example.game").setAutoInstall(false).setFileMd5(Collections.singletonList(md5s[i]));
            engine.submitTask(info);
            engine.checkState(urls[i]);
        }
        await(() -> engine.getStatus(urls[0]) == 10 && engine.getStatus(urls[1]) == 8 && events.size() == 4);
        assertTrue(events.containsAll(Arrays.asList("onNotAllowed", "onWaiting")));
    }

    @Test
    public void failuresReachTheListenersWithTypeAndCode() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        LoaderEngine engine = new LoaderEngine(settings());
        engine.addListener(recorder());
        String[] paths = {"/missing", "/page", "/bad.apk"};
        for (String path : paths) {
            engine.submitTask(new AppInfo(base + path));
            engine.startDownload(base + path);
        }
        // Each path fails in its own way (a 404, an HTML content type, a body that is no APK) and
        // must report its own type and code.
        await(() -> events.containsAll(Arrays.asList("onError:3_31", "onError:4_43", "onError:5_56")));
        for (String path : paths) {
            // A failed task ends in status 5, the same as a paused one in the tests above.
            assertEquals(5, engine.getStatus(base + path));
        }
    }
}
