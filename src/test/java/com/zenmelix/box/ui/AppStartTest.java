package com.zenmelix.box.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sy77.app.home.R;
import com.zenmelix.box.base.BaseApplication;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.data.bean.H5GameBean;
import com.zenmelix.box.ui.h5.H5GameManager;
import com.zenmelix.box.util.AppInitializer;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.dsbridge.BridgeCore;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import corelib.common.base.util.AppPreferences;
import stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host: Robolectric creates BaseApplication from the manifest, the
 * backend stand-in answers on 127.0.0.1, and the launcher, the auth screen and the game slots run.
 * start() is also how to start the app: it writes what the screen shows to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static final String GAME = "com.example.game";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // The server is created before any activity is built and its URL is put in
        // AppConstants.baseUrl, so every request the app makes in these tests goes to it; each
        // test gets a new server.
        backend = new BackendServer(0, new File("stubs/stub/backend/init.json"));
        AppConstants.baseUrl = backend.getBaseUrl();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private interface Check {
        boolean done();
    }

    /**
     * Gives up after 500 rounds of one looper idle and a 10 ms sleep, so about 5 s plus idle time.
     * The final assert fails the test with "timed out" rather than returning quietly.
     */
    private static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.done(); i++) {
            // The app's callbacks are posted to the main looper, which does not advance by itself
            // under Robolectric, so it is idled on every round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", check.done());
    }

    /** The android.webkit view under the X5 wrapper's web view, once one is there. */
    private static WebView page(MainActivity main) {
        View web = main.findViewById(R.id.webView);
        // Null until the activity has put the web view in its layout. Otherwise the wrapper's
        // first child is taken as the android.webkit view.
        return web == null ? null : (WebView) ((ViewGroup) web).getChildAt(0);
    }

    @Test
    public void start() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        assertEquals("gamebox-umeng-appkey", GlobalSettings.umengAppKey);
        assertEquals("100001", GlobalSettings.channel);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The agreement dialog is shown asynchronously, not during setup(), so the test waits for
        // it.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog protocol = ShadowDialog.getLatestDialog();
        assertTrue(protocol.isShowing());
        // No page is loaded while consent is still open.
        assertNull(page(main));
        // The first init request already carries the device info, before any consent is given.
        assertTrue(backend.initParams.get(0).contains("\"device_info\":{"));
        // Taken before any click, so the picture shows the dialog as first shown.
        screenshot(main, protocol, new File("target/start-screen.png"));
        // the agreement's link opens in the app's web screen
        TextView text = protocol.findViewById(R.id.protocol);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        // The span's click starts the web screen with a WebPageInfoBean under the "data" extra.
        WebPageInfoBean link = shadowOf(main).getNextStartedActivity().getParcelableExtra("data");
        assertEquals(backend.getBaseUrl() + "/home.html", link.url);

        protocol.findViewById(R.id.rightBtn).performClick();
        await(() -> page(main) != null);
        assertEquals(backend.getBaseUrl() + "/home.html", shadowOf(page(main)).getLastLoadedUrl());
        // Accepting stores the consent as showProtocol and records server 1 as lastServer.
        assertTrue(AppPreferences.getInstance().getBoolean("showProtocol", false));
        assertEquals(1, AppPreferences.getInstance().getInt("lastServer", 0));
    }

    @Test
    public void startWithConsentWhenTheSystemListsNoProcesses() {
        // Passes as long as init does not throw when consent is stored and the process list is
        // empty.
        AppPreferences.getInstance().putInt("agreeUserAgreement", 1);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.emptyList());
        AppInitializer.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void consentGivenLoadsThePageAtOnce() throws Exception {
        // With consent already stored, no dialog is ever shown and the page loads during start-up.
        AppPreferences.getInstance().putBoolean("showProtocol", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> page(main) != null);
        assertEquals(backend.getBaseUrl() + "/home.html", shadowOf(page(main)).getLastLoadedUrl());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void authResultGoesBackToTheCallingGame() throws Exception {
        // The game's launcher activity is registered so its package can be resolved and started.
        ComponentName game = new ComponentName(GAME, GAME + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(game, launcher);

        // refused: this build may not log in against the test server
        Robolectric.buildActivity(AuthActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("gamebox://auth?data=q1&gamePkg=" + GAME + "&fromType=1&isTest=1"))).setup();
        Intent refused = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(game, refused.getComponent());
        // A refusal reaches the game with status -2 and a non-empty message.
        assertEquals(-2, refused.getIntExtra("status", 0));
        assertFalse(refused.getStringExtra("msg").isEmpty());

        // good: the page the backend names hands the login back through the bridge
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("gamebox://auth?data=q2&gamePkg=" + GAME + "&fromType=2"))).setup().get();
        await(() -> shadowOf((WebView) auth.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        // Entry 0 already holds q2, so the refused start sent no init request of its own.
        assertTrue(backend.initParams.get(0).contains("\"quick_login_data\":\"q2\""));
        WebView web = auth.findViewById(R.id.webView);
        BridgeCore bridge = (BridgeCore) shadowOf(web).getJavascriptInterface("_dsbridge");
        // The game receives only the inner "data" object, as a string.
        bridge.call("natLoginAuthResult", "{\"data\":{\"token\":\"t9\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent good = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, good.getIntExtra("status", 0));
        assertEquals("{\"token\":\"t9\"}", good.getStringExtra("data"));
        // fromType from the start URI is handed back to the game as the string "2".
        assertEquals("2", good.getStringExtra("fromType"));
        assertTrue(auth.isFinishing());
    }

    @Test
    public void aSixthGameFindsEveryGameSlotTaken() {
        // The activity is built without setup(); openGame here only needs the instance.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        List<Integer> answers = new ArrayList<>();
        ResultCallback<Integer> collect = new ResultCallback<Integer>() {
            @Override
            public void onResult(Integer result) {
                answers.add(result);
            }

            @Override
            public void onProgress(Integer progress) {
            }
        };
        for (int i = 1; i <= 6; i++) {
            H5GameBean bean = new H5GameBean();
            bean.gameId = "g" + i;
            bean.webInfo = new WebPageInfoBean();
            H5GameManager.getInstance().openGame(main, bean, collect);
        }
        H5GameBean again = new H5GameBean();
        again.gameId = "g1";
        again.webInfo = new WebPageInfoBean();
        H5GameManager.getInstance().openGame(main, again, collect);

        // The first five games each get 1. The sixth gets 5 because every slot is taken. Reopening
        // g1, which already holds a slot, gets 2.
        assertEquals(List.of(1, 1, 1, 1, 1, 5, 2), answers);
        // The manager is a singleton that outlives this test, so every slot is freed again.
        assertEquals(5, H5GameManager.getInstance().getGameIds().size());
        for (String id : H5GameManager.getInstance().getGameIds()) {
            H5GameManager.getInstance().removeGame(id);
        }
    }

    /** What the screen shows: the activity's window with a showing dialog's window over it. */
    private static void screenshot(MainActivity main, Dialog dialog, File file) throws Exception {
        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        View top = dialog.getWindow().getDecorView();
        // Centres the dialog's window over the screen. For example, a 320 px wide screen and a 280
        // px wide dialog shift it by (320 - 280) / 2 = 20.
        canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
        // Alpha 0x80 (128 of 255) dims the activity. drawARGB fills the whole clip, so the
        // translation does not limit it.
        canvas.drawARGB(0x80, 0, 0, 0);
        top.draw(canvas);
        // Creates target/ if it is not there yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
