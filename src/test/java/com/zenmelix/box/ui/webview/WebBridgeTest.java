package com.zenmelix.box.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lk.qqlib.apploader.AppLoaderFacade;
import com.sy77.app.home.R;
import com.sun.net.httpserver.HttpServer;
import com.zenmelix.box.base.ActivityStack;
import com.zenmelix.box.config.GlobalSettings;
import com.zenmelix.box.ui.h5.H5Game1Activity;
import com.zenmelix.box.ui.imagepicker.PickerActivity;
import com.zenmelix.box.ui.webview.aty.WebActivity;
import com.zenmelix.box.ui.webview.aty.WebX5Activity;
import com.zenmelix.box.ui.webview.bean.WebPageInfoBean;
import com.zenmelix.box.ui.webview.bridge.DeviceCommands;
import com.zenmelix.box.ui.webview.bridge.WebDownloadBridge;
import com.zenmelix.box.ui.webview.dsbridge.BridgeCore;

import app.http.client.Base64;
import app.http.client.StringScrambler;
import corelib.common.base.util.AppPreferences;

import java.net.InetSocketAddress;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A web screen opened with a WebPageInfoBean, and the page's nat* commands called the way
 * dsbridge.js calls them: through the "_dsbridge" object the web view registered.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private Application app;
    private ActivityController<WebActivity> controller;
    private WebActivity activity;
    private WebView web;
    private BridgeCore bridge;
    private int cbId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The setting is static and some tests set it to true. Without this reset, natOpenWebView
        // in a later test would open the X5 screen.
        GlobalSettings.useX5 = false;
        WebPageInfoBean info = new WebPageInfoBean();
        info.key = "home";
        info.url = "http://127.0.0.1:9/home.html";
        info.backAction = 2;
        info.navConfig = new WebPageInfoBean.NavConfig();
        info.navConfig.title = "Games";
        info.navConfig.backColor = "#00ff00";
        info.navConfig.titleColor = "#ff0000";
        info.navConfig.navBgColor = "#0000ff";
        // The bean travels under the "data" extra. setup() runs the activity through resume, so
        // the web view and its bridge exist before any test starts.
        controller = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("data", info)).setup();
        activity = controller.get();
        web = activity.findViewById(R.id.webView);
        // This is the same object the page reaches as "_dsbridge", so calls made here take the
        // page's path.
        bridge = (BridgeCore) shadowOf(web).getJavascriptInterface("_dsbridge");
    }

    @After
    public void tearDown() {
        // Screens left open would stay in the shared stack and reach into the next test. The idle
        // runs the posted finishes first.
        ActivityStack.finishAll();
        idle();
    }

    private static void idle() {
        // Work posted to the main looper runs only when the looper is idled, so answers and
        // dialogs appear only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A synchronous call: the page gets {"code":0,"data":...} back at once. */
    private Object call(String method, String arg) throws Exception {
        JSONObject ret = new JSONObject(bridge.call(method, "{\"data\":" + arg + "}"));
        idle();
        assertEquals(0, ret.getInt("code"));
        return ret.opt("data");
    }

    /** An async call: the answer is the data the page's callback is given (waits for pool threads). */
    private Object callAsync(String method, String arg) throws Exception {
        // Each call gets a fresh callback name, so an answer left from an earlier call cannot be
        // taken for this one.
        String cb = "dscb" + (++cbId);
        bridge.call(method, "{\"data\":" + arg + ",\"_dscbstub\":\"" + cb + "\"}");
        // Up to 1000 tries of 10 ms, about 10 s, for the pool thread to answer.
        return answer(cb, 1000);
    }

    /** What the page's callback cb is given, waiting up to tries x 10 ms (or null). */
    private Object answer(String cb, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            idle();
            Object answer = answerOf(shadowOf(web).getLastEvaluatedJavascript(), cb);
            if (answer != null) {
                return answer;
            }
            Thread.sleep(10);
        }
        return null;
    }

    /** The data a script run in the page hands to callback cb, or null if it calls another. */
    private static Object answerOf(String js, String cb) throws Exception {
        // The prefix ends in "(", so callback "dscb1" never matches a script for "dscb12".
        if (js == null || !js.startsWith("try{window." + cb + "(")) {
            return null;
        }
        // Takes the text between the first "(" and the last ".data);" and reads its "data" field.
        // For example, try{window.dscb1({"code":0,"data":1}.data);... gives {"code":0,"data":1},
        // then 1.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(".data);"))).opt("data");
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void webScreenFollowsPageInfoAndOpensOthers() throws Exception {
        assertEquals("http://127.0.0.1:9/home.html", shadowOf(web).getLastLoadedUrl());
        TextView title = activity.findViewById(R.id.title);
        assertEquals("Games", title.getText().toString());
        // A parsed "#rrggbb" gets full alpha, so navBgColor "#0000ff" reads back as 0xff0000ff.
        assertEquals(0xff0000ff, ((ColorDrawable) activity.findViewById(R.id.navLL).getBackground()).getColor());
        assertEquals(0xff00ff00, ((TextView) activity.findViewById(R.id.backTV)).getCurrentTextColor());
        assertEquals(0xffff0000, title.getCurrentTextColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("home", call("natGetWebKey", "{}"));

        // natOpenWebView opens the system or the X5 screen with the page's bean
        call("natOpenWebView", "{\"key\":\"sub\",\"url\":\"http://127.0.0.1:9/sub.html\",\"screenRotation\":2}");
        // getNextStartedActivity removes the intent it returns. The null check at the end
        // therefore sees only what the last call started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The flag is read when natOpenWebView is called, not when the screen was built.
        GlobalSettings.useX5 = true;
        call("natOpenWebView", "{\"key\":\"x5\",\"url\":\"http://127.0.0.1:9/x5.html\",\"screenRotation\":2}");
        Intent x5 = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebX5Activity.class.getName(), x5.getComponent().getClassName());

        // the X5 screen's web view registers the same bridge
        WebX5Activity x5Activity = Robolectric.buildActivity(WebX5Activity.class, x5).setup().get();
        View x5View = x5Activity.findViewById(R.id.webView);
        // On the X5 screen, R.id.webView is a container whose first child is the actual web view.
        WebView inner = (WebView) ((android.view.ViewGroup) x5View).getChildAt(0);
        BridgeCore x5Bridge = (BridgeCore) shadowOf(inner).getJavascriptInterface("_dsbridge");
        assertEquals("{\"code\":0,\"data\":\"x5\"}", x5Bridge.call("natGetWebKey", "{\"data\":{}}"));
        assertEquals("http://127.0.0.1:9/x5.html", shadowOf(inner).getLastLoadedUrl());
        // screenRotation 2 gives landscape, while the home screen built without it stays portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, x5Activity.getRequestedOrientation());

        // a page without data: an unknown command or a missing argument opens nothing
        assertEquals(-1, new JSONObject(bridge.call("natNoSuchCommand", "{\"data\":{}}")).getInt("code"));
        call("natOpenWebView", "null");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void eventsReachThePageOnceItsBridgeIsReady() throws Exception {
        // Resuming before the page's bridge is ready sends nothing to the page. The resume event
        // is held back and delivered once dsinit arrives.
        controller.pause().resume();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        call("_dsb.dsinit", "null");
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("\"method\":\"wapAppResume\""));

        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:9/home.html");
        idle();
        activity.onBackPressed();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window._handleMessageFromNative(") && js.contains("\"method\":\"wapBackPressed\""));
        // The event's data is a JSON string holding an array with one string, "{}", not an array.
        assertTrue(js.contains("\"data\":\"[\\\"{}\\\"]\""));
    }

    @Test
    public void aRefreshAfterAFailedLoadTakesTheErrorPanelAway() throws Exception {
        call("natOpenWebView", "{\"key\":\"spin\",\"url\":\"http://127.0.0.1:9/spin.html\",\"loadingAnimType\":2}");
        WebActivity spin = Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView spinWeb = spin.findViewById(R.id.webView);
        // The error is reported before the page finishes. Even so, the panel must still be showing
        // after onPageFinished.
        shadowOf(spinWeb).getWebViewClient().onReceivedError(spinWeb, -2, "offline", "http://127.0.0.1:9/spin.html");
        shadowOf(spinWeb).getWebViewClient().onPageFinished(spinWeb, "http://127.0.0.1:9/spin.html");
        View error = spin.findViewById(R.id.errView);
        assertTrue(error.isShown());
        spin.findViewById(R.id.refresh).performClick();
        assertFalse(error.isShown());
    }

    @Test
    public void uiCommands() throws Exception {
        assertEquals(1, call("natCopyText", "{\"text\":\"gift code 42\"}"));
        // The clipboard text is returned only when it contains one of the filters. "code" is in
        // "gift code 42", but "coupon" is not, so that call gets "".
        assertEquals("gift code 42", call("natGetClipboardText", "{\"filters\":[\"code\"]}"));
        assertEquals("", call("natGetClipboardText", "{\"filters\":[\"coupon\"]}"));

        call("natShowToast", "{\"msg\":\"hello\",\"duration\":0}");
        assertEquals("hello", lastToast());

        call("natSupportScreenshot", "{\"isSupport\":0}");
        // isSupport 0 sets FLAG_SECURE, and 1 clears it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        call("natSupportScreenshot", "{\"isSupport\":1}");
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);

        // Async answers that are objects come back as JSON text, so they are parsed a second time.
        JSONObject screen = new JSONObject((String) callAsync("natScreenInfo", "{}"));
        assertTrue(screen.getInt("screenW") > 0 && screen.getInt("screenH") > 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, call("natScreenOrientation", "{}"));
        assertTrue((Integer) call("natGetNetworkType", "{}") >= 0);

        // A baseline count is taken first, because setup may already have reloaded the view.
        int reloads = shadowOf(web).getReloadInvocations();
        call("natWebReload", "{}");
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());

        // long-pressing a picture offers to save it, unless the page turned that off
        shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:9/a.png"));
        call("natAllowLongClickPic", "{\"allow\":0}");
        // The listener is fetched once and clicked after each setting. The allow flag is therefore
        // read at click time, not when the listener is set.
        View.OnLongClickListener longClick = shadowOf(web).getOnLongClickListener();
        assertFalse(longClick.onLongClick(web));
        call("natAllowLongClickPic", "{\"allow\":1}");
        assertTrue(longClick.onLongClick(web));

        // a colour that can't be parsed is reported to the user
        call("natStatusbarColor", "{\"color\":\"blue-ish\"}");
        assertEquals("交互数据错误", lastToast());
    }

    @Test
    public void theLocationServicesPromptClosesWhenAnswered() throws Exception {
        // With location off, the app shows its own prompt instead of answering the page at once.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // An array holds the result because the lambda can only capture effectively final locals.
        // It stays null if the callback is never called, and then the check fails.
        Boolean[] allowed = new Boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://127.0.0.1:9", (origin, allow, retain) -> allowed[0] = allow);
        idle();
        android.app.Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.dialog_btn_left).performClick();
        assertFalse(prompt.isShowing());
        // The left button refuses, and the refusal reaches the page's callback as false.
        assertEquals(false, allowed[0]);
    }

    @Test
    public void openAndExitCommands() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).installPackage(game);
        assertEquals(1, call("natAppIsInstalled", "{\"package\":\"com.example.game\"}"));
        assertEquals(0, call("natAppIsInstalled", "{\"package\":\"com.example.other\"}"));
        // An app that is not installed is not opened and answers 0.
        assertEquals(0, call("natOpenApp", "{\"package\":\"com.example.other\"}"));

        assertEquals(1, callAsync("natOpenUrl", "{\"url\":\"https://example.com/x\"}"));
        assertEquals("https://example.com/x", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(-1, callAsync("natOpenUrl", "null"));
        assertEquals(-1, callAsync("natOpenMarketAppDetail", "{\"marketPkg\":\"com.market\"}"));

        // Only a screen whose key is in the list is finished.
        call("natExitWebViewByKey", "{\"key\":[\"other\"]}");
        assertFalse(activity.isFinishing());
        call("natExitWebViewByKey", "{\"key\":[\"home\"]}");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nativeStoreKeepsValuesPerDirectory() throws Exception {
        call("natSaveDataToNative", "{\"key\":\"level\",\"value\":\"7\"}");
        call("natSaveDataToNative", "{\"key\":\"level\",\"value\":\"3\",\"dir\":\"game1\"}");
        // Values without a dir and values in "game1" are kept apart, so the same key holds 7 and 3
        // at once.
        assertEquals("7", call("natGetDataFromNative", "{\"key\":\"level\"}"));
        assertEquals("3", call("natGetDataFromNative", "{\"key\":\"level\",\"dir\":\"game1\"}"));
        call("natClearNativeData", "{\"dir\":\"game1\"}");
        // A missing value reads as "", not null.
        assertEquals("", call("natGetDataFromNative", "{\"key\":\"level\",\"dir\":\"game1\"}"));
        assertEquals("7", call("natGetDataFromNative", "{\"key\":\"level\"}"));
        // no key: nothing is stored and nothing is found
        call("natSaveDataToNative", "{\"value\":\"9\"}");
        assertEquals("", call("natGetDataFromNative", "{}"));
    }

    @Test
    public void loginCommands() throws Exception {
        call("natLoginInfo", "{\"uid\":\"u1\",\"token\":\"t1\"}");
        assertEquals("t1", AppPreferences.getInstance().getString("token", ""));
        assertEquals("u1", GlobalSettings.userId);
        call("natLogout", "{}");
        // The default "x" is given so that the check proves a stored "" and not an absent key.
        assertEquals("", AppPreferences.getInstance().getString("token", "x"));
        assertEquals("", GlobalSettings.userId);

        call("natUserAgreement", "{}");
        assertEquals(1, AppPreferences.getInstance().getInt("agreeUserAgreement", 0));

        // one-tap login on a device without a SIM card ends in a failure answer
        JSONObject login = new JSONObject((String) callAsync("natOneLogin", "{\"title\":\"Sign in\"}"));
        assertEquals(-1, login.getInt("status"));
        assertNotNull(login.getJSONObject("fail"));

        call("natLoginInfo", "null");
        assertEquals("交互数据错误", lastToast());
    }

    @Test
    public void wechatPayNeedsWechatAndReportsTheRedirect() throws Exception {
        // Without the package installed, result 0 comes back at once and no pay view loads.
        assertEquals("{\"result\":0}", callAsync("natWechatPayH5", "{\"payUrl\":\"http://127.0.0.1:9/pay\",\"referer\":\"http://127.0.0.1:9\"}"));

        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        String cb = "dscb" + (++cbId);
        bridge.call("natWechatPayH5", "{\"data\":{\"payUrl\":\"http://127.0.0.1:9/pay\",\"referer\":\"http://127.0.0.1:9\"},\"_dscbstub\":\"" + cb + "\"}");
        // The pay view is created and loaded on the main looper, so it exists only after the idle.
        idle();
        WebView payWeb = activity.findViewById(R.id.payWeb);
        assertEquals("http://127.0.0.1:9/pay", shadowOf(payWeb).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:9", shadowOf(payWeb).getLastAdditionalHttpHeaders().get("Referer"));
        // the pay page redirects to WeChat, which can't take the link here
        assertTrue(shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb, "weixin://wap/pay?prepayid=1"));
        idle();
        // The answer is already the latest script after the idle, so no wait is needed.
        JSONObject pay = new JSONObject((String) answerOf(shadowOf(web).getLastEvaluatedJavascript(), cb));
        assertEquals(0, pay.getInt("result"));
        assertEquals("weixin://wap/pay?prepayid=1", pay.getString("url"));

        call("natAliPayH5", "null");
        assertEquals("交互数据错误", lastToast());
    }

    @Test
    public void aliPayFailureAnswersJsonWithAnEmptyReturnUrl() throws Exception {
        String cb = "dscb" + (++cbId);
        bridge.call("natAliPayH5", "{\"data\":{\"payUrl\":\"http://127.0.0.1:9/pay\"},\"_dscbstub\":\"" + cb + "\"}");
        idle();
        // the pay page goes on to Alipay's cashier: the served pay SDK takes it and fails here
        WebView payWeb = activity.findViewById(R.id.payWeb);
        assertTrue(shadowOf(payWeb).getWebViewClient().shouldOverrideUrlLoading(payWeb,
                "https://mclient.alipay.com/cashier/mobilepay.htm?alipay_exterface_invoke_assign_target=t1"));
        // Up to 3000 tries of 10 ms, about 30 s, because the pay library's failure can take a
        // while.
        JSONObject pay = new JSONObject((String) answer(cb, 3000));
        assertTrue(pay.has("result"));
        // On failure, returnUrl is present but empty.
        assertEquals("", pay.getString("returnUrl"));
    }

    /** A request for url as the web view hands it to its client. */
    private static android.webkit.WebResourceRequest request(String url) {
        // This is only the minimum the clients read: a main-frame GET with a user gesture and no
        // headers.
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    @Test
    public void pagesOpenAppsWithoutSelectorsAndReadNoFilesOfTheAppsOwn() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        android.content.ComponentName payUi = new android.content.ComponentName("com.tencent.mm", "com.tencent.mm.PayUI");
        // The filter lets the "weixin" link resolve to an activity, so opening it succeeds instead
        // of falling through.
        android.content.IntentFilter weixin = new android.content.IntentFilter(Intent.ACTION_VIEW);
        weixin.addCategory(Intent.CATEGORY_BROWSABLE);
        weixin.addDataScheme("weixin");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(payUi);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(payUi, weixin);
        GlobalSettings.useX5 = true;
        call("natOpenWebView", "{\"key\":\"x5\",\"url\":\"http://127.0.0.1:9/x5.html\"}");
        WebX5Activity x5 = Robolectric.buildActivity(WebX5Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView x5Web = (WebView) ((android.view.ViewGroup) x5.findViewById(R.id.webView)).getChildAt(0);
        String pay = "{\"data\":{\"payUrl\":\"http://127.0.0.1:9/pay\",\"referer\":\"http://127.0.0.1:9\"},\"_dscbstub\":\"p\"}";
        // The pay call is sent to both bridges, so each screen builds its own pay view for the
        // loop below.
        bridge.call("natWechatPayH5", pay);
        ((BridgeCore) shadowOf(x5Web).getJavascriptInterface("_dsbridge")).call("natWechatPayH5", pay);
        idle();
        // As with the X5 web view, the X5 pay view is the first child of its container.
        WebView x5Pay = (WebView) ((android.view.ViewGroup) x5.findViewById(R.id.payWeb)).getChildAt(0);

        // an intent link carrying a selector opens its app without the selector, from each view
        for (WebView view : new WebView[]{web, activity.findViewById(R.id.payWeb), x5Web, x5Pay}) {
            // Everything after SEL belongs to the intent's selector. Here that is the package, so
            // the opened intent must carry no selector.
            String link = "intent://pay/#Intent;scheme=weixin;SEL;package=com.tencent.mm;end";
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(link)));
            idle();
            // Starts are read from the application's shadow because the pay views may not start
            // through the activity itself.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals("weixin://pay/", opened.getDataString());
            assertNull(opened.getSelector());
        }

        // qiqifile:// serves the page its screenshot, but not a file of the app's own storage
        String shot = "qiqifile://pic=" + new JSONObject((String) callAsync("natScreenshot", "{}")).getString("picPath");
        java.io.File own = new java.io.File(app.getFilesDir(), "notes.txt");
        // The file gets a byte so that it exists. A null answer then means the request was
        // refused, not that the file was missing.
        java.nio.file.Files.write(own.toPath(), new byte[]{1});
        for (WebView view : new WebView[]{web, x5Web}) {
            assertNotNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request(shot)));
            // Null lets the web view handle the URL itself, so no file content is served to the
            // page.
            assertNull(shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request("qiqifile://pic=" + own)));
        }
    }

    @Test
    public void h5GameCommands() throws Exception {
        String game = "{\"gameId\":\"g7\",\"gameRealId\":\"77\",\"gameName\":\"Seven\",\"webInfo\":{\"url\":\"http://127.0.0.1:9/g7.html\",\"openAnimType\":1}}";
        assertEquals(1, callAsync("natOpenH5Game", game));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Game1Activity.class.getName(), started.getComponent().getClassName());
        // A second open of a running game answers 2, and the game is listed only once.
        assertEquals(2, callAsync("natOpenH5Game", game));
        assertEquals("[\"g7\"]", call("natCurRunningH5Games", "{}").toString());
        // The current screen is not a game screen, so its game id is "".
        assertEquals("", call("natCurH5GameGameId", "{}"));
        call("natOpenH5Game", "null");
        assertEquals("交互数据错误", lastToast());
    }

    @Test
    public void deviceCommands() throws Exception {
        // dataType 1 with isEncrypt 0 answers plain JSON. device_info inside it is itself JSON
        // text.
        JSONObject ids = new JSONObject((String) callAsync("natDeviceInfo", "{\"dataType\":1,\"isEncrypt\":0}"));
        assertEquals(1, ids.getInt("id_state"));
        JSONObject info = new JSONObject(ids.getString("device_info"));
        assertEquals(1, info.getInt("id_state"));
        assertEquals("320x470", info.getString("screen_resolution"));
        // no argument: full ids, sent encoded
        JSONObject encoded = new JSONObject((String) callAsync("natDeviceInfo", "null"));
        // Without arguments, device_info is encoded in two layers. It is read by undoing the
        // scrambling, then the Base64, then reading the bytes as UTF-8.
        assertTrue(new String(Base64.decode(StringScrambler.decode(encoded.getString("device_info"))), "UTF-8").contains("id_state"));
        String checked = (String) callAsync("natEmulatorCheck", "{}");
        assertTrue(StringScrambler.decode(checked).length() > 0);

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = "com.example.game";
        game.applicationInfo.nonLocalizedLabel = new android.text.SpannedString("Example");
        shadowOf(app.getPackageManager()).installPackage(game);
        String apps = (String) callAsync("natThirdApps", "{\"ignoreRecord\":false}");
        assertTrue(new JSONObject(StringScrambler.decode(apps)).has("com.example.game"));
        // the same list again is not sent twice
        assertEquals("", callAsync("natThirdApps", "{\"ignoreRecord\":false}"));

        // a shell command's output larger than the pipe holds is read whole
        java.io.File big = new java.io.File(app.getCacheDir(), "big.txt");
        // 200 * 1024 = 204800 bytes of zeros.
        java.nio.file.Files.write(big.toPath(), new byte[200 * 1024]);
        // It runs on its own thread with a 10 s limit, so a command that blocks on a full pipe
        // fails the test with a timeout instead of hanging it.
        java.util.concurrent.FutureTask<String> cat = new java.util.concurrent.FutureTask<>(() -> DeviceCommands.getInstance().runShellCommand("cat " + big));
        new Thread(cat).start();
        assertEquals(200 * 1024, cat.get(10, java.util.concurrent.TimeUnit.SECONDS).length());
    }

    @Test
    public void downloadAndCacheCommands() throws Exception {
        JSONArray states = new JSONArray((String) callAsync("natGetTaskState", "{\"tasks\":[{\"id\":\"a\",\"url\":\"http://127.0.0.1:9/a.apk\"}]}"));
        assertEquals("a", states.getJSONObject(0).getString("id"));
        // No argument answers an empty array, not an error.
        assertEquals("[]", callAsync("natGetTaskState", "null"));

        assertTrue(new JSONObject((String) callAsync("natGetDownloadPath", "{}")).getString("path").length() > 0);
        java.io.File cached = new java.io.File(app.getCacheDir(), "page.bin");
        java.nio.file.Files.write(cached.toPath(), new byte[4096]);
        JSONObject sizes = new JSONObject((String) callAsync("natGetSetInfo", "{}"));
        assertTrue(sizes.getLong("gameSize") >= 4);
        // clearGame removes files from the cache directory, and the check below confirms the file
        // is gone.
        assertEquals("{\"result\":1}", callAsync("natClearCache", "{\"clearGame\":1}"));
        assertFalse(cached.exists());

        call("natDownloadSet", "{\"autoDeleteApk\":0}");
        assertFalse(AppPreferences.getInstance().getBoolean("autoDeleteApk", true));
        call("natDownloadSet", "{}");
        // An empty setting keeps the stored value. The default true is given so that false proves
        // the value was kept.
        assertFalse(AppPreferences.getInstance().getBoolean("autoDeleteApk", true));
    }

    @Test
    public void mediaCommands() throws Exception {
        JSONObject shot = new JSONObject((String) callAsync("natScreenshot", "{}"));
        assertEquals(1, shot.getInt("result"));
        assertTrue(new java.io.File(shot.getString("picPath")).length() > 0);

        // Storage refused, then Back on the dialog that asks again: the page is told it was not saved.
        String png = "data:image/png;base64," + android.util.Base64.encodeToString(pngBytes(), android.util.Base64.NO_WRAP);
        // The callback name is fixed here because the answer is read with answer() after the
        // dialogs, not through callAsync.
        bridge.call("natSaveWebPic", "{\"data\":{\"pic\":\"" + png + "\"},\"_dscbstub\":\"refused\"}");
        idle();
        ((android.app.Fragment) activity.getFragmentManager().findFragmentByTag("qqlib_permission_request"))
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        ShadowDialog.getLatestDialog().onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The answer was already sent when the dialog closed, so it is checked once.
        assertEquals("{\"result\":0,\"errorCode\":1}", answer("refused", 1));

        // Saving needs mounted external storage as well as both storage permissions.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals("{\"result\":1}", callAsync("natSaveWebPic", "{\"pic\":\"" + png + "\"}"));

        assertEquals(0, callAsync("natShare", "{\"type\":1,\"title\":\"t\",\"link_url\":\"https://example.com\"}"));
        // An unknown share type answers -2.
        assertEquals(-2, callAsync("natShare", "{\"type\":9}"));
        // a screenshot share without its image fails, and says so
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The share target is installed so the call gets as far as the missing image.
        shadowOf(app.getPackageManager()).installPackage(wechat);
        assertEquals(-1, callAsync("natShare", "{\"type\":10,\"needScreenshot\":1}"));

        call("natChoosePic", "{\"maxCount\":3}");
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());

        // a file input taking videos picks from the videos
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, new android.webkit.WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"video/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The picker is wrapped in a chooser, so the real pick intent is its EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
    }

    private static byte[] pngBytes() {
        // A 4 x 4 ARGB bitmap is compressed at quality 100 to give real PNG bytes for the data
        // URL.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void permissionCommands() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("{\"result\":1}", callAsync("natReqPermission", "{\"reqType\":[1]}"));
        assertEquals("{\"result\":1}", callAsync("natReqPermission", "{\"reqType\":[3]}"));
        // a type the app doesn't know asks for nothing
        assertEquals("{\"result\":1}", callAsync("natReqPermission", "{\"reqType\":[9]}"));
        // toSet: notifications are set on the app's own notification settings page
        bridge.call("natReqPermission", "{\"data\":{\"reqType\":[3],\"toSet\":true},\"_dscbstub\":\"x\"}");
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void appUpdateShowsTheDialog() throws Exception {
        call("natAppUpdate", "{\"title\":\"1.1\",\"content\":\"fixes\",\"apkUrl\":\"http://127.0.0.1:9/app.apk\",\"type\":1}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // type 1 is a prompt: it can be closed; type 2 is forced: it can't
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.zenmelix_dialog_close).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        call("natAppUpdate", "{\"title\":\"1.2\",\"apkUrl\":\"http://127.0.0.1:9/app.apk\",\"type\":2}");
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.zenmelix_dialog_close).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        call("natAppUpdate", "{\"title\":\"1.1\"}");
        assertEquals("交互数据错误", lastToast());
        // Clearing the toasts stops the next check from passing on the toast left by the call
        // before it.
        ShadowToast.reset();
        // A type that is not a number is refused like a missing apkUrl.
        call("natAppUpdate", "{\"apkUrl\":\"http://127.0.0.1:9/app.apk\",\"type\":\"forced\"}");
        assertEquals("交互数据错误", lastToast());
    }

    @Test
    public void downloadEventsReachThePage() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] apk = new byte[64 * 1024];
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        try {
            // The page's bridge is made ready first, so download events are sent instead of held
            // back.
            call("_dsb.dsinit", "null");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            call("natAddDownloadTask", "{\"tasks\":[{\"id\":\"d1\",\"name\":\"Game\",\"pkg\":\"com.example.game\",\"url\":\"" + url + "\"}]}");
            String js = "";
            for (int i = 0; i < 1000 && !js.contains("wapDownTaskEvent"); i++) {
                Thread.sleep(10);
                idle();
                js = String.valueOf(shadowOf(web).getLastEvaluatedJavascript());
            }
            assertTrue(js, js.contains("\"method\":\"wapDownTaskEvent\"") && js.contains("d1"));
        } finally {
            // The download bridge stays registered as a callback of the shared loader after the
            // screen is gone. Removing it keeps one test's events out of the next.
            AppLoaderFacade.removeCallback(WebDownloadBridge.getInstance());
            server.stop(0);
        }
    }

    /** The page adds a download task and starts it, mobile data allowed; the task's JSON. */
    private String startTask(String id, String pkg, String url) throws Exception {
        String task = "{\"id\":\"" + id + "\",\"pkg\":\"" + pkg + "\",\"url\":\"" + url + "\",\"action\":1}";
        // nonWifiWarn 0 lets the task start on mobile data without waiting on a warning.
        call("natDownloadSet", "{\"nonWifiWarn\":0}");
        call("natAddDownloadTask", "{\"tasks\":[" + task + "]}");
        call("natTaskOperate", task);
        return task;
    }

    @Test
    public void stoppingOneDownloadLeavesTheOthersRunning() throws Exception {
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow.apk", exchange -> {
            try {
                // The handler holds the response until the latch opens, so the task stays running
                // for the checks.
                hold.await();
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.apk";
            String task = startTask("s1", "com.example.slow", url);
            assertEquals(2, AppLoaderFacade.getTaskStatus(url));
            call("natTaskStop", "{\"id\":\"o1\",\"url\":\"http://127.0.0.1:9/other.apk\"}");
            // Stopping a different task must leave this one in status 2.
            assertEquals(2, AppLoaderFacade.getTaskStatus(url));
            call("natTaskStop", task);
        } finally {
            // The latch is opened before stopping the server, so the handler thread can finish.
            hold.countDown();
            AppLoaderFacade.removeCallback(WebDownloadBridge.getInstance());
            server.stop(0);
        }
    }

    @Test
    public void clearingApksSendsDownloadedTasksBackToPaused() throws Exception {
        java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            // The package is a zip whose only entry is the manifest read from the test resource.
            zip.write(getClass().getResourceAsStream("/com/lk/qqlib/apploader/game_manifest.bin").readAllBytes());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/kept.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.size());
            exchange.getResponseBody().write(apk.toByteArray());
            exchange.close();
        });
        server.start();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Registering the download path with 1,000,000 blocks of each kind lets space checks pass
        // under Robolectric.
        org.robolectric.shadows.ShadowStatFs.registerStats(AppLoaderFacade.getDownloadPath(), 1000000, 1000000, 1000000);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/kept.apk";
            String task = startTask("k1", "com.example.kept", url);
            // This waits up to about 10 s for the task to reach status 7.
            for (int i = 0; i < 1000 && AppLoaderFacade.getTaskStatus(url) != 7; i++) {
                Thread.sleep(10);
                idle();
            }
            // Pausing and resuming the screen happens after the download and before the state is
            // read.
            controller.pause().resume();
            String state = "{\"tasks\":[" + task + "]}";
            assertEquals(4, new JSONArray((String) callAsync("natGetTaskState", state)).getJSONObject(0).getInt("state"));
            assertEquals("{\"result\":1}", callAsync("natClearCache", "{\"clearApk\":1}"));
            // After clearApk the same task reads state 3, where it read 4 before.
            assertEquals(3, new JSONArray((String) callAsync("natGetTaskState", state)).getJSONObject(0).getInt("state"));
        } finally {
            AppLoaderFacade.removeCallback(WebDownloadBridge.getInstance());
            server.stop(0);
        }
    }
}
