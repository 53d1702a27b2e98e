package com.zenmelix.box.ui.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.sy77.app.home.R;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.dialog.base.DialogCallback;
import com.zenmelix.box.ui.dialog.impl.NetworkTimeoutDialog;
import com.zenmelix.box.ui.imagepicker.crop.CropActivity;
import com.zenmelix.box.ui.imagepicker.preview.PicPreviewAcitvity;
import com.zenmelix.box.ui.imagepicker.preview.VideoPreviewActivity2;
import com.zenmelix.box.ui.webview.aty.WebX5Activity;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.dsbridge.BridgeCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The picker's jobs as the page starts them with its nat* commands on the app's web screen:
 * albums from a MediaStore filled here, the grid, previews, crop, compression, upload and the JSON
 * the page's callback gets back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickerJobTest {

    /** The MediaStore: rows of images and videos, by column name. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * These are static because Robolectric creates the provider instance itself. Tests fill
         * the lists and setUp clears them.
         */
        static final List<Map<String, Object>> images = new ArrayList<>();
        static final List<Map<String, Object>> videos = new ArrayList<>();
        /** When set, a query waits until it opens; scan is the thread that waits. */
        static CountDownLatch gate;
        /**
         * Volatile because it is written on the scanning thread and read on the test thread.
         */
        static volatile Thread scan;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // While a gate is set, every query blocks here until the gate is counted down.
            // Recording the thread lets a test wait for that scan to end.
            if (gate != null) {
                scan = Thread.currentThread();
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
            }
            // Columns follow the projection's order. A column missing from a row comes back null.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI containing "video" reads the video rows; any other URI reads the image rows.
            for (Map<String, Object> row : uri.toString().contains("video") ? videos : images) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File dir;
    private final List<ActivityController<?>> started = new ArrayList<>();
    /** The app's web screen showing the page, its web view and the page's bridge. */
    private WebX5Activity page;
    private WebView web;
    private BridgeCore bridge;
    private int cbId;
    /** Every script the app ran in the page, in order. */
    private final List<String> scripts = new ArrayList<>();
    private Intent pickerIntent;

    @Before
    public void setUp() {
        // Registered under the MediaStore authority so the app's queries reach this provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FakeMediaStore.images.clear();
        FakeMediaStore.videos.clear();
        // The gate and thread are static, so a gate left by an earlier test would block every
        // query.
        FakeMediaStore.gate = null;
        FakeMediaStore.scan = null;
        dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM");
        dir.mkdirs();
        WebPageInfoBean info = new WebPageInfoBean();
        info.key = "home";
        // A blank page is enough, because the tests drive the bridge directly rather than through
        // script.
        info.url = "about:blank";
        page = start(WebX5Activity.class, new Intent(RuntimeEnvironment.getApplication(), WebX5Activity.class).putExtra("data", info));
        web = (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        bridge = (BridgeCore) shadowOf(web).getJavascriptInterface("_dsbridge");
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            // Some tests destroy a screen themselves. Destroying it twice is skipped.
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // The picker manager is a singleton, so its selection and launch state are cleared for the
        // next test.
        PickerManager.getInstance().reset();
    }

    /** The page calls a command as dsbridge.js does; returns the name of the page's callback. */
    private String call(String method, Object arg) {
        // Gives dscb1, dscb2, and so on. JUnit makes a new instance per test, so numbering
        // restarts at 1.
        String cb = "dscb" + (++cbId);
        // The argument is inserted as it stands, so a String must already be JSON text; a
        // JSONObject prints itself as JSON.
        bridge.call(method, "{\"data\":" + arg + ",\"_dscbstub\":\"" + cb + "\"}");
        return cb;
    }

    /** Runs the main looper's due tasks one at a time, keeping each script run in the page. */
    private void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Only the last evaluated script is visible, so tasks are run one at a time to catch
            // every script. Comparing by reference keeps a repeated script that is a new string,
            // but does not add the same one again.
            String js = shadowOf(web).getLastEvaluatedJavascript();
            if (js != null && (scripts.isEmpty() || js != scripts.get(scripts.size() - 1))) {
                scripts.add(js);
            }
            // The check for idle comes after recording, so the script from the last task is not
            // lost.
            if (looper.isIdle()) {
                return;
            }
            looper.runOneTask();
        }
    }

    private void idleUntil(Callable<Boolean> done) throws Exception {
        // Scanning, compression and upload run on other threads. Up to 1000 rounds with 5 ms
        // sleeps give them time.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            idle();
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /** What the page's callback cb was given so far: its final answers, or else its progress. */
    private List<String> answers(String cb, boolean last) throws Exception {
        List<String> list = new ArrayList<>();
        for (String js : scripts) {
            // A final answer also deletes the callback from window; progress calls do not. The
            // text between the first '(' and ".data);" is the wrapper object whose "data" field
            // holds the answer.
            if (js.startsWith("try{window." + cb + "(") && js.contains("delete window.") == last) {
                list.add(new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(".data);"))).getString("data"));
            }
        }
        return list;
    }

    /** The final answer of the page's callback cb, once it comes. */
    private JSONObject result(String cb) throws Exception {
        idleUntil(() -> !answers(cb, true).isEmpty());
        return new JSONObject(answers(cb, true).get(0));
    }

    /** The picker the page's command opened, started as the system starts it. */
    private PickerActivity picker() {
        idle();
        // The page screen starts the picker for a result. Its intent is kept so the result can be
        // sent back against it.
        pickerIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        return start(PickerActivity.class, pickerIntent);
    }

    /** The picker's result goes back to the page's screen. */
    private void returnToPage(Activity picker) {
        // Only the result code is passed back; the data intent is null.
        shadowOf(page).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), null);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    private String picture(String name, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Seeded by size, so a picture is the same on every run. The noise keeps the JPEG large;
        // for example, big.jpg at 400x300 must be over 100 KB.
        Random random = new Random(w * 31 + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bmp.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.DATA, f.getPath());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        row.put(MediaStore.Images.Media.ORIENTATION, 0);
        row.put(MediaStore.Images.Media.DATE_ADDED, 1L);
        row.put(MediaStore.Images.Media.DATE_MODIFIED, 1L);
        row.put(MediaStore.MediaColumns.WIDTH, w);
        row.put(MediaStore.MediaColumns.HEIGHT, h);
        FakeMediaStore.images.add(row);
        return f.getPath();
    }

    private String video(String name, int bytes) throws Exception {
        File f = new File(dir, name);
        byte[] data = new byte[bytes];
        // Seeded noise, not a playable video. A frame can be read only where the test adds one to
        // ShadowMediaMetadataRetriever.
        new Random(bytes).nextBytes(data);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        Map<String, Object> row = new HashMap<>();
        row.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Video.Media.DATA, f.getPath());
        row.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Movies");
        row.put(MediaStore.Video.Media.DURATION, 5000);
        row.put(MediaStore.Video.Media.DATE_ADDED, 1L);
        row.put(MediaStore.Video.Media.WIDTH, 640);
        row.put(MediaStore.Video.Media.HEIGHT, 360);
        FakeMediaStore.videos.add(row);
        return f.getPath();
    }

    private static RecyclerView grid(Activity picker) {
        RecyclerView rv = picker.findViewById(R.id.picRecyclerView);
        // Without a measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1280);
        return rv;
    }

    private static void tapCheck(RecyclerView rv, int position) {
        // Only the check area selects an item. A tap on the item itself opens the preview or the
        // crop screen.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.selecteRL).performClick();
    }

    @Test
    public void picksPicturesAndAnswersWithBase64() throws Exception {
        String a = picture("a.jpg", 64, 48);
        String b = picture("b.jpg", 40, 40);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String cb = call("natChoosePic", "{\"picNumber\":2,\"base64Pic\":1,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 2);

        RecyclerView rv = grid(picker);
        // Selected as b then a, and the answer follows that order.
        tapCheck(rv, 1);
        tapCheck(rv, 0);
        TextView confirm = picker.findViewById(R.id.confirmBtn);
        // The count reads picked over allowed: 2 of picNumber 2.
        assertEquals("确定 (2/2)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        returnToPage(picker);
        JSONArray pics = result(cb).getJSONArray("picArr");
        assertEquals(2, pics.length());
        // In the order they were picked, each with its source path and the picture itself.
        assertEquals(b, pics.getJSONObject(0).getString("srcPath"));
        assertEquals(a, pics.getJSONObject(1).getString("srcPath"));
        byte[] jpeg = Base64.decode(pics.getJSONObject(1).getString("pic"), Base64.NO_WRAP);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // With no limits in the command, the picture keeps its 64x48 pixels.
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
        // The session is over: the next picker starts with nothing selected.
        assertEquals(0, PickerManager.getInstance().getSelectedCount());
    }

    @Test
    public void picksVideosThroughThePreviewAndAnswersWithThumbnails() throws Exception {
        String one = video("one.mp4", 1000);
        String two = video("two.mp4", 2000);
        Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        // Only one.mp4 gets a frame, so two.mp4's entry ends up without "pic".
        ShadowMediaMetadataRetriever.addFrame(one, 1, frame);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String cb = call("natChooseVideo", "{\"videoNumber\":2,\"base64Pic\":1,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 2);
        RecyclerView rv = grid(picker);
        tapCheck(rv, 0);
        tapCheck(rv, 1);

        // "Preview all" shows the selection; on its first page the check is taken off and put back.
        picker.findViewById(R.id.refreshMedia).performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        VideoPreviewActivity2 preview = start(VideoPreviewActivity2.class, previewIntent);
        // its own full-screen style, without the default immersive status bar
        assertEquals(0, preview.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        View check = preview.findViewById(R.id.selectedRL);
        // Unchecking and rechecking moves one.mp4 to the end of the selection, at index 1.
        check.performClick();
        assertEquals(1, PickerManager.getInstance().getSelectedCount());
        check.performClick();
        assertEquals(2, PickerManager.getInstance().getSelectedCount());
        assertEquals(one, PickerManager.getInstance().getSelectedList().get(1).path);
        preview.findViewById(R.id.backBtn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        // Leaving the preview with Back still keeps the selection it changed.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_CANCELED, shadowOf(preview).getResultIntent());
        TextView confirm = picker.findViewById(R.id.confirmBtn);
        assertEquals("确定 (2/2)", confirm.getText().toString());
        confirm.performClick();

        returnToPage(picker);
        JSONArray videos = result(cb).getJSONArray("videoArr");
        assertEquals(two, videos.getJSONObject(0).getString("srcPath"));
        assertEquals(one, videos.getJSONObject(1).getString("srcPath"));
        byte[] jpeg = Base64.decode(videos.getJSONObject(1).getString("pic"), Base64.NO_WRAP);
        assertEquals(32, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        // No frame could be read from the other file: its entry has no picture.
        assertFalse(videos.getJSONObject(0).has("pic"));
    }

    @Test
    public void cropKeepingTheRateAnswersWithASquare() throws Exception {
        picture("wide.jpg", 120, 60);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String cb = call("natChoosePic", "{\"picNumber\":1,\"pickType\":1,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 1);

        // One picture to pick: a tap picks it, and pick type 1 crops it keeping the rate.
        grid(picker).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent cropIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), cropIntent.getComponent().getClassName());
        ActivityController<CropActivity> crop = Robolectric.buildActivity(CropActivity.class, cropIntent).setup();
        started.add(crop);
        // setup() sends no window focus, so it is given before OK is pressed.
        crop.windowFocusChanged(true);
        crop.get().findViewById(R.id.ok).performClick();
        // The crop's result goes back to the picker, which then finishes on its own.
        idleUntil(picker::isFinishing);

        returnToPage(picker);
        byte[] jpeg = Base64.decode(result(cb).getJSONArray("picArr").getJSONObject(0).getString("pic"), Base64.NO_WRAP);
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 120x60 picture cropped to a square keeps the shorter side: 60x60.
        assertEquals(60, square.getWidth());
        assertEquals(60, square.getHeight());
    }

    @Test
    public void aPickedPictureThatCannotBeReadAnswersThePageAndEndsTheSession() throws Exception {
        String a = picture("a.jpg", 16, 16);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        String cb = call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 1);
        tapCheck(grid(picker), 0);
        // Overwritten after it was picked, so decoding fails only when the selection is confirmed.
        Files.write(Paths.get(a), new byte[]{1, 2, 3});
        picker.findViewById(R.id.confirmBtn).performClick();

        returnToPage(picker);
        assertEquals(0, result(cb).getInt("status"));
        assertEquals(0, PickerManager.getInstance().getSelectedCount());
    }

    /** The cover of the video preview's page at position. */
    private static View cover(VideoPreviewActivity2 preview, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
        return preview.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position)
                .getView().findViewById(R.id.video_pic);
    }

    /** Taps the page's play button, then lets 10 ms of the video go by. */
    private static void tapPlay(View cover) {
        ((View) cover.getParent()).findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Plays past the 1 ms offset where rendering start is reported, which hides the cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @Test
    public void theVideoPreviewPlaysOnlyTheShownVideo() throws Exception {
        List<MediaPlayer> players = new ArrayList<>();
        // Every player created is kept so the last check can see that none is still playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String path : new String[]{video("one.mp4", 1000), video("two.mp4", 1000)}) {
            // The media is 5000 ms long and prepares with no delay. Rendering start is reported 1
            // ms into play.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
            info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        call("natChooseVideo", "{\"videoNumber\":2,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 2);
        grid(picker).findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<VideoPreviewActivity2> c = Robolectric.buildActivity(VideoPreviewActivity2.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup();
        started.add(c);
        ViewPager pager = c.get().findViewById(R.id.viewPager);

        // The first video plays; swiped to the second, it stops and shows its cover again.
        tapPlay(cover(c.get(), 0));
        assertEquals(View.INVISIBLE, cover(c.get(), 0).getVisibility());
        pager.setCurrentItem(1);
        idle();
        assertEquals(View.VISIBLE, cover(c.get(), 0).getVisibility());

        // The second is paused, the screen left and come back to: play shows the video again.
        tapPlay(cover(c.get(), 1));
        // Lets playback run for a second before it is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((View) cover(c.get(), 1).getParent()).findViewById(R.id.pause_btn).performClick();
        // Leaving the screen and coming back, as the system does when another app is shown.
        c.pause().stop().restart().resume();
        tapPlay(cover(c.get(), 1));
        assertEquals(View.INVISIBLE, cover(c.get(), 1).getVisibility());

        // Turned: the screen is made again, its pages play their own video and a swipe stops them.
        c.recreate();
        pager = c.get().findViewById(R.id.viewPager);
        tapPlay(cover(c.get(), pager.getCurrentItem()));
        assertEquals(View.INVISIBLE, cover(c.get(), pager.getCurrentItem()).getVisibility());
        pager.setCurrentItem(1 - pager.getCurrentItem());
        idle();
        assertTrue(players.stream().noneMatch(MediaPlayer::isPlaying));
    }

    /** A png-only picker left with Back while its scan waits on the MediaStore, closed as the system closes it. */
    private void backWhileAPngPickerScans() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The gate blocks the scan inside its query, so Back arrives while albums are still
        // loading.
        FakeMediaStore.gate = new CountDownLatch(1);
        call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2,\"filter\":[\"png\"]}");
        PickerActivity first = picker();
        // Waits until the scan thread is actually blocked in the query.
        idleUntil(() -> FakeMediaStore.scan != null);
        assertEquals("数据加载中...", ((TextView) first.findViewById(R.id.msg)).getText().toString());
        first.onBackPressed();
        returnToPage(first);
        // The last controller started is this picker. It is destroyed as the system would after
        // Back.
        started.get(started.size() - 1).pause().stop().destroy();
    }

    @Test
    public void backWhileTheAlbumsLoadLeavesThePickerAndTheNextOneFillsItsGrid() throws Exception {
        picture("a.jpg", 16, 16);
        backWhileAPngPickerScans();
        // The old scan is released and allowed to end before the next picker opens. The next
        // picker must still fill its grid.
        FakeMediaStore.gate.countDown();
        FakeMediaStore.scan.join();

        call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2}");
        PickerActivity next = picker();
        idleUntil(() -> grid(next).getAdapter().getItemCount() == 1);
    }

    @Test
    public void aPickerClosedMidScanHandsNoAlbumsToTheNextWithAnotherFilter() throws Exception {
        picture("a.png", 16, 16);
        picture("b.jpg", 16, 16);
        picture("c.gif", 16, 16);
        backWhileAPngPickerScans();

        // The next picker, with no filter, opens before the first scan ends.
        call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2}");
        PickerActivity next = picker();
        // The gate is the same latch, so the next picker's query waits too until this countDown.
        // It must then show all 3 pictures, not the png-only result of the first scan.
        FakeMediaStore.gate.countDown();
        idleUntil(() -> grid(next).getAdapter() != null && grid(next).getAdapter().getItemCount() == 3);
    }

    @Test
    public void deviceInfoAfterThePickerStillAnswersTheScreenSize() throws Exception {
        // Measured afresh by the page's first natDeviceInfo, then the page opens the picker.
        GlobalSettings.screenWidth = GlobalSettings.screenHeight = 0;
        String cb = call("natDeviceInfo", "{\"dataType\":1,\"isEncrypt\":0}");
        assertEquals("320x470", new JSONObject(result(cb).getString("device_info")).getString("screen_resolution"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2}");
        picker();
        // Asked again after the picker has run: the answer must not change.
        cb = call("natDeviceInfo", "{\"dataType\":1,\"isEncrypt\":0}");
        assertEquals("320x470", new JSONObject(result(cb).getString("device_info")).getString("screen_resolution"));
    }

    @Test
    public void aPinchInThePreviewKeepsThePagerOutUntilTheGestureEnds() throws Exception {
        picture("a.jpg", 64, 64);
        picture("b.jpg", 64, 64);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        call("natChoosePic", "{\"picNumber\":2,\"showCamera\":2}");
        PickerActivity picker = picker();
        idleUntil(() -> grid(picker).getAdapter().getItemCount() == 2);
        grid(picker).findViewHolderForAdapterPosition(0).itemView.performClick();
        PicPreviewAcitvity preview = start(PicPreviewAcitvity.class, shadowOf(picker).getNextStartedActivityForResult().intent);
        ViewPager pager = preview.findViewById(R.id.viewPager);
        idleUntil(() -> ((ImageView) pager.getChildAt(0)).getDrawable() != null);

        // Pinched in to x0.4, the first finger lifted, then the second one moved.
        touch(preview, 0, MotionEvent.ACTION_DOWN, 0, 60, 200);
        // Pointer index 1 is shifted into the action: a second finger goes down 200 px from the
        // first.
        touch(preview, 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 60, 200, 260, 200);
        // The fingers move to 80 px apart, so 80 / 200 = 0.4 of the first span.
        touch(preview, 20, MotionEvent.ACTION_MOVE, 0, 120, 200, 200, 200);
        touch(preview, 30, MotionEvent.ACTION_POINTER_UP, 0, 120, 200, 200, 200);
        // Only pointer id 1 is left. Its move must not turn the pager.
        touch(preview, 40, MotionEvent.ACTION_MOVE, 1, 60, 260);
        touch(preview, 50, MotionEvent.ACTION_UP, 1, 60, 260);
        assertEquals(0, pager.getCurrentItem());

        // One finger still swipes to the next picture.
        for (int i = 0; i <= 6; i++) {
            // Seven events 20 ms apart move x from 300 to 30, a 270 px swipe to the left.
            touch(preview, 100 + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 0, 300 - i * 45, 200);
        }
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    /** A touch through the screen's window: the pointers' x and y in turn, their ids from firstId. */
    private static void touch(Activity screen, long time, int action, int firstId, float... xy) {
        // xy holds pairs, one per pointer, so n is half its length.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = firstId + i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // A down time of 0, metaState and buttonState 0, precision 1 and zero device, edges,
        // source and flags. Dispatched through the activity so it reaches its views as a real
        // touch would.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, time, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void compressesPicturesToTheLimits() throws Exception {
        ImageItem big = new ImageItem();
        big.path = picture("big.jpg", 400, 300);
        // The file must exceed the 60 KB limit below, or no compression would be needed.
        assertTrue(new File(big.path).length() > 100 * 1024);
        ArrayList<ImageItem> list = new ArrayList<>();
        list.add(big);
        List<String> out = new ArrayList<>();
        ImageCompressor.CompressCallback callback = new ImageCompressor.CompressCallback() {
            @Override
            public void onError(String msg) {
                out.add("error:" + msg);
            }

            @Override
            public void onSuccess(String json) {
                out.add(json);
            }
        };

        // A size limit alone: a file (path answer) of at most 60 KB, same size in pixels.
        new ImageCompressor(false, 0, 60).compressAll(list, callback);
        idleUntil(() -> out.size() == 1);
        String path = new JSONObject(out.get(0)).getJSONArray("picArr").getJSONObject(0).getString("pic");
        // 61 KB leaves 1 KB of slack over the 60 KB limit.
        assertTrue(new File(path).length() < 61 * 1024);
        assertEquals(400, BitmapFactory.decodeFile(path).getWidth());

        // An edge limit: the longer side is scaled down to it (Base64 answer).
        new ImageCompressor(true, 100, 0).compressAll(list, callback);
        idleUntil(() -> out.size() == 2);
        byte[] jpeg = Base64.decode(new JSONObject(out.get(1)).getJSONArray("picArr").getJSONObject(0).getString("pic"), Base64.NO_WRAP);
        Bitmap small = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(100, small.getWidth());
        assertEquals(75, small.getHeight());

        // Nothing readable: the page is told it failed.
        big.path = new File(dir, "missing.jpg").getPath();
        new ImageCompressor(true, 0, 0).compressAll(list, callback);
        idleUntil(() -> out.size() == 3);
        assertTrue(out.get(2).startsWith("error:"));
    }

    @Test
    public void compressesAVideoReportingProgressAndStopsOnCancel() throws Exception {
        // 600 KB of input; the 10 KB clip below is the one whose output falls under 50 KB.
        JSONObject clip = new JSONObject().put("filePath", video("clip.mp4", 600 * 1024));
        String cb = call("natCompressVideo", clip);
        JSONObject done = result(cb);
        assertEquals(1, done.getInt("status"));
        assertTrue(new File(done.getString("compressPath")).isFile());
        assertTrue(done.getString("compressPath").contains("qiqiVideo"));
        List<String> progress = answers(cb, false);
        assertEquals(100, new JSONObject(progress.get(progress.size() - 1)).getInt("progress"));

        // An output under 50 KB counts as a failed compression.
        String small = call("natCompressVideo", new JSONObject().put("filePath", video("tiny.mp4", 10 * 1024)));
        assertEquals(0, result(small).getInt("status"));

        // Cancelled (natCancelCompressVideo) as it starts: no answer comes, not even progress.
        String cancelled = call("natCompressVideo", clip);
        // Cancelled before any looper task runs, so the job has posted nothing yet.
        call("natCancelCompressVideo", clip);
        // About a second of idling gives any late answer the chance to appear.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(answers(cancelled, true).isEmpty());
        assertTrue(answers(cancelled, false).isEmpty());
    }

    @Test
    public void uploadsEachFileToTheUrlAndAnswersWithTheReplies() throws Exception {
        String one = video("one.mp4", 3000);
        String two = video("two.mp4", 5000);
        List<String> bodies = new CopyOnWriteArrayList<>();
        // Port 0 on the loopback address lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            // ISO-8859-1 maps each byte to one char, so a file's raw bytes can be searched for in
            // the multipart body.
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            // The reply's id counts requests, so the second file is answered with {"id":2}.
            byte[] reply = ("{\"id\":" + bodies.size() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            JSONObject upload = new JSONObject().put("uploadUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/upload")
                    .put("filePathArr", new JSONArray().put(base64(one)).put(base64(two)));
            JSONObject done = result(call("natUploadVideo", upload));
            assertEquals(1, done.getInt("status"));
            assertEquals("{\"id\":2}", done.getJSONArray("resultArr").getString(1));
            assertTrue(bodies.get(0).contains("filename=\"one.mp4\""));
            assertTrue(bodies.get(0).contains(new String(Files.readAllBytes(Paths.get(one)), StandardCharsets.ISO_8859_1)));
            assertTrue(bodies.get(1).contains(new String(Files.readAllBytes(Paths.get(two)), StandardCharsets.ISO_8859_1)));

            // A file that is not there: the page is told it failed.
            upload.put("filePathArr", new JSONArray().put(base64(new File(dir, "gone.mp4").getPath())));
            assertEquals(0, result(call("natUploadVideo", upload)).getInt("status"));
        } finally {
            // Stopped in finally so the port is released even when an assert fails.
            server.stop(0);
        }
    }

    private static String base64(String path) {
        return Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Test
    public void deniedStoragePermissionShowsTheTipAndClosingLeavesThePicker() throws Exception {
        // No permission is granted in this test, so the picker has to ask for it.
        String cb = call("natChoosePic", "{\"picNumber\":9}");
        PickerActivity picker = picker();
        // While the system asks, the page shows what the permission is for.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.perLL).getVisibility());
        assertEquals("存储权限", ((TextView) picker.findViewById(R.id.perTitle)).getText().toString());

        // The permission request runs in a fragment under this tag. Its result is fed in directly;
        // -1 is PERMISSION_DENIED.
        android.app.Fragment request = picker.getFragmentManager().findFragmentByTag("qqlib_permission_request");
        request.onRequestPermissionsResult(1,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{-1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, picker.findViewById(R.id.perLL).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView close = dialog.findViewById(R.id.dialog_btn_left);
        assertEquals("关闭", close.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn).getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(picker.isFinishing());

        returnToPage(picker);
        // Denial still answers the page, with an empty picArr, and leaves the picker no longer
        // launched.
        assertEquals(0, result(cb).getJSONArray("picArr").length());
        assertFalse(PickerManager.getInstance().isLaunched());
    }

    @Test
    public void placeholdersEachHaveAColourOfTheirOwn() {
        // Side by side on the picker, the previews and the update dialog: no two alike or nearly so.
        int[] ids = {R.drawable.state_play, R.drawable.state_pause, R.drawable.icon_picker_seleted_more,
                R.drawable.icon_picker_seleted_single, R.drawable.icon_picker_unselected, R.drawable.icon_crop_on,
                R.drawable.icon_crop_off, R.drawable.zenmelix_icon_close};
        int[] colours = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            Bitmap shape = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), ids[i]);
            // The centre pixel stands for the drawable's colour.
            colours[i] = shape.getPixel(shape.getWidth() / 2, shape.getHeight() / 2);
            for (int j = 0; j < i; j++) {
                double apart = 0;
                // Shifts 0, 8 and 16 take blue, green and red; alpha is left out. Pure red against
                // black gives a distance of 255.
                for (int shift = 0; shift < 24; shift += 8) {
                    apart += Math.pow((colours[i] >> shift & 255) - (colours[j] >> shift & 255), 2);
                }
                // Any pair 64 or closer fails, and the message names the earlier drawable.
                assertTrue(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(ids[j]), Math.sqrt(apart) > 64);
            }
        }
    }

    @Test
    public void networkTimeoutDialogRetriesOnItsButton() {
        List<String> calls = new ArrayList<>();
        NetworkTimeoutDialog dialog = new NetworkTimeoutDialog(page);
        dialog.setListener(new DialogCallback() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }
        });
        dialog.show();
        // The dialog's views are set up only once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        TextView retry = dialog.findViewById(R.id.zenmelix_dialog_btn);
        assertEquals("重试", retry.getText().toString());
        retry.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, calls.size());
    }
}
