/*
 * Hosts a bridge-enabled web view inside a layout with a loading overlay, and connects page script
 * to native features such as payment, media picking, sharing, permissions and local file serving.
 * The constructors inflate the layout and configure the view, its clients and its download and
 * long-press hooks, but nothing loads until loadUrl binds the activity, registers for its
 * lifecycle and starts the first page. Page events flow one way: client callbacks update the
 * loading view and report outcomes and titles to the PageStateListener. Activity events flow the
 * other way: results, resumes, back presses and destruction are fanned out to lazily created
 * helper objects, and the page is told through notifyPage. Every helper is built with the activity
 * stored by loadUrl, so that call must come first.
 */
package com.zenmelix.box.ui.webview;

import corelib.common.base.app.PackageUtils;
import corelib.common.base.app.UrlResolver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alipay.sdk.app.PayTask;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.base.ActivityListener;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.ui.imagepicker.PickerJsHandler;
import com.zenmelix.box.ui.webview.bean.ReqPermissionBean;
import com.zenmelix.box.ui.webview.bridge.FileChooser;
import com.zenmelix.box.ui.webview.bridge.ImageSaver;
import com.zenmelix.box.ui.webview.bridge.LocationPermission;
import com.zenmelix.box.ui.webview.bridge.PermissionHandler;
import com.zenmelix.box.ui.webview.bridge.WebShareHelper;
import com.zenmelix.box.ui.webview.dsbridge.DWebView;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.sy77.app.home.R;

import app.common.lib.callback.CallbackDispatcher;
import app.image.ImageLoader;
import com.alipay.sdk.util.H5PayResultModel;
import app.util.JsonUtils;
import net.calnovan.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 封装WebView,使其调用更简单
 *
 */
public class WebViewWrapper extends RelativeLayout implements WebViewBridge, ActivityListener {
    /**
     * Cleared to null by releaseWebView; goBack and isBridgeEnabled test for null before touching
     * it.
     */
    private DWebView webView;
    /**
     * Assigned only in loadUrl and handed to every helper constructed later.
     */
    private BaseActivity activity;
    private WebLoadingView loadingView;
    /**
     * Set by onReceivedError during a load and read and cleared by onPageFinished, which uses it
     * to choose the error or success path for that load only.
     */
    private boolean loadError;
    /**
     * True from initView onward until the page changes it through setAllowLongClickPic.
     */
    private boolean longClickEnabled;
    private PageStateListener pageListener;
    /**
     * Turns true after the first load that finishes without an error and is never set back here;
     * back modes 1 and 2 ignore the key until then.
     */
    private boolean pageLoaded;
    /**
     * Built on first use by share or screenshot, and shared by both.
     */
    private WebShareHelper shareHelper;
    // 地理位置处理器
    private LocationPermission geolocationHandler;
    // 图片保存处理器
    private ImageSaver imageSaveHandler;
    // 图片选择处理器
    private PickerJsHandler imagePickerHandler;
    // 文件选择处理器
    private FileChooser fileChooserHandler;
    // 权限处理
    private PermissionHandler permissionHandler;
    // 全屏 方向状态
    private int orientationState;
    // 视频全屏支持
    private View customView;
    /**
     * 0 closes the page, 1 walks web history and then closes, 2 hands the key to the page; any
     * other value makes the back key do nothing.
     */
    private int backPressMode;
    // 原生微信支付直通车
    public NativePayController payController;
    /**
     * When non-empty, onActivityResumed passes it to CallbackDispatcher with 0 and then empties
     * it, so each id fires at most once.
     */
    public String pendingCallbackId;
    // 是否跳过下一次 resume 回调
    public boolean skipNextResume;

    /**
     * Each constructor chains to the three-argument one, which runs initView.
     */
    public WebViewWrapper(Context context) {
        this(context, null);
    }

    public WebViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Returning false when disabled or when nothing is consumed lets the long press fall through
     * to the view's default handling.
     */
    private boolean handleLongClick(View v) {
        if (!longClickEnabled) {
            return false;
        }
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        return handleImageHit(hitTestResult);
    }

    /**
     * Hides status and navigation bars while a fullscreen video is forced to landscape;
     * showSystemBars reverses it.
     */
    private void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getActivity().getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    private void showSystemBars() {
        WindowInsetsControllerCompat windowInsetsController =
                ViewCompat.getWindowInsetsController(getActivity().getWindow().getDecorView());
        if (windowInsetsController != null) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
        }
    }

    /**
     * Loading type 2 stays in effect until setLoadingStyle changes it.
     */
    private void initView(Context context) {
        longClickEnabled = true;
        View.inflate(context, R.layout.view_web, this);
        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setLoadingType(2);
        setupWebView();
        // WebView timers are process-wide, so this also undoes a pause left behind by another
        // WebView; any exception is only printed.
        try {
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JS bridge object, scroll bars, encoding, layout and client hooks are all set here,
     * before any URL is loaded.
     */
    private void setupWebView() {
        //注入js
        WebJsBridge webJsBridge = new WebJsBridge(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The debugging switch is static and applies to every WebView in the process, not just
        // this one.
        DWebView.setWebContentsDebuggingEnabled(SdkInfo.isDebugEnabled());
        webView.addJavascriptObject(webJsBridge, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The suffix is added to the stock user agent, so every request from this view carries it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + AppConstants.userAgentSuffix);
        LogHelper.logDebug("UA:" + webView.getSettings().getUserAgentString());
        setupWebViewClient();
        setupWebChromeClient();
        setupDownloadListener();
        webView.setOnLongClickListener(this::handleLongClick);
    }

    /**
     * No download happens in the app; the URL goes to any app that handles ACTION_VIEW, and a
     * missing handler only prints the exception.
     */
    private void setupDownloadListener() {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {
            // A blank return URL leaves the current page as it is.
            private void loadRedirectUrl(H5PayResultModel result) {
                if (!TextUtils.isEmpty(result.getReturnUrl())) {
                    webView.loadUrl(result.getReturnUrl());
                }
            }

            // Result delivery is moved to the UI thread before loadUrl, since WebView calls have
            // to run on that thread.
            private void handleAlipayResult(H5PayResultModel result) {
                LogHelper.logWithTag("tag", "alipay result==" + result.getResultCode());
                activity.runOnUiThread(() -> loadRedirectUrl(result));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.logWithTag("tag", "onPageFinished url-->" + url);
                super.onPageFinished(view, url);
                loadingView.hide();
                // The flag is cleared first so the next load starts clean; the error overlay is
                // then shown in place of the page.
                if (loadError) {
                    loadError = false;
                    if (pageListener != null) {
                        MainThreadHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageListener.notifyResult(false, url);

                            }
                        }, 100);
                    }
                    loadingView.showError();
                } else {
                    pageLoaded = true;
                    if (pageListener != null) {
                        MainThreadHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageListener.notifyResult(true, url);
                            }
                        }, 150);
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                LogHelper.logWithTag("tag", "onPageStarted url-->" + url);
                super.onPageStarted(view, url, icon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogHelper.logWithTag("tag", "onReceivedError111 description-->" + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                loadingView.onPageEvent(errorCode, description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                LogHelper.logWithTag("tag", "onReceivedSslError description--> int:" + error.getPrimaryError() + " url:" + error.getUrl());
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView v, String url) {
                LogHelper.logWithTag("tag", "shouldOverrideUrlLoading url-->" + url);
                // Any scheme not starting with "http" (https also matches) goes to an external
                // app, and true is returned even when the launch fails, so the WebView never tries
                // to load it.
                if (!url.startsWith("http")) {
                    try {
                        String lowUrl = url.toLowerCase(Locale.getDefault());
                        Intent intent = null;
                        // Explicit component and selector are cleared and the browsable category
                        // is added, leaving the choice of target to intent filters.
                        if (lowUrl.startsWith("android-app://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                            } else {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            }
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);

                        } else if (lowUrl.startsWith("intent")) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                        // Intents with no scheme are dropped; the launch goes through the
                        // application context, which is why NEW_TASK is required.
                        if (!TextUtils.isEmpty(intent.getScheme())) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplication().startActivity(intent);
                        }
                    } catch (Exception e) {
                        LogHelper.logDebug("shouldOverrideUrlLoading()-->" + e.getMessage());
                    }
                    return true;
                }
                if (url.contains("qiqiopenbrowser")) {
                    //用外部浏览器打开
                    String url1 = url.replace("qiqiopenbrowser", "");
                    UrlResolver.openUrl(activity, url1);
                    return true;
                }
                // Alipay's SDK recognises its H5 pay URLs, takes them over and reports through
                // handleAlipayResult; any other URL returns false here.
                boolean isInterceptor = new PayTask(activity).payInterceptorWithUrl(url, false, result -> handleAlipayResult(result));
                if (isInterceptor) {
                    LogHelper.logWithTag("tag", "alipay url==" + url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(v, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // 获取请求的URL
                if (request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
                        // 自定义处理
                        return resolveQiqiFileRequest(url);
                    }
                }
                // 如果不处理，则交给WebView默认处理
                return super.shouldInterceptRequest(view, request);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
                    // 自定义处理
                    return resolveQiqiFileRequest(url);
                }
                // 如果不处理，则交给WebView默认处理
                return super.shouldInterceptRequest(view, url);
            }
        });
    }

    private WebResourceResponse resolveQiqiFileRequest(String url) {
        LogHelper.logError("WebView 原生 shouldInterceptRequest："+url);
        if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
            String filePath  = "";
            if (url.startsWith("qiqifile://pic")) {
                url=url.substring(15);
            }else{
                url=url.substring(17);
            }
            //文件类型
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            // A fragment is cut off before the path is used, e.g. "a.png#v2" becomes "a.png".
            if (url.contains("#")) {
                url = url.substring(0,url.indexOf("#"));
            }
            File file = new File(url);
            // If the raw path does not exist, a URL-decoded copy is tried, e.g. "a%20b.png"
            // becomes "a b.png".
            if (!file.exists()) {
                try {
                    filePath = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(filePath)) {
                    return null;
                }
                file = new File(filePath);
            }
            // Files outside the allowed roots are refused just like missing ones.
            if (file.exists() && isServable(file)) {
                HashMap<String, String> headers = new HashMap<>();
                // Any origin may read the response, so page script can fetch these files from a
                // web origin as well.
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                try {
                    return new WebResourceResponse(mimeTypeFromExtension, "",200,"ok", headers, new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * qiqifile:// serves the page only files under shared storage (picked media, the app's own
     * external files) or the image cache (thumbnails, screenshots), none of the app's private or
     * the device's other files.
     */
    static boolean isServable(File file) {
        try {
            String path = file.getCanonicalPath() + File.separator;
            return path.startsWith(Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)
                    || path.startsWith(new File(ImageLoader.getCachePath()).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Routes console output, geolocation prompts, progress, titles, fullscreen video and file
     * choosing to their handlers.
     */
    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                LogHelper.logInfo("onConsoleMessage:" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                LogHelper.logWithTag("tag", "onGeolocationPermissionsShowPrompt location:" + origin);
                if (geolocationHandler == null) {
                    geolocationHandler = new LocationPermission();
                }
                geolocationHandler.checkLocation(activity, origin, new LocationPermission.LocationCallback() {
                    @Override
                    public void onGranted() {
                        LogHelper.logWithTag("tag", "onGeolocationPermissionsShowPrompt 1");
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onDenied(int type) {
                        LogHelper.logWithTag("tag", "onGeolocationPermissionsShowPrompt type:" + type);
                        callback.invoke(origin, false, false);
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                LogHelper.logError("web onHideCustomView");
                if (customView != null) {
                    removeView(customView);
                }
                if (orientationState == 2) {
                    orientationState = 1;
                    if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        showSystemBars();
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogHelper.logDebug("web progress==" + newProgress);
                //更新进度
                loadingView.updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (pageListener != null) {
                    pageListener.notifyTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                LogHelper.logError("web onShowCustomView");
                customView = view;
                RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(customView, layoutParams);
                // Landscape and hidden bars are used only when the page asked for state 2 through
                // setVideoOrientation.
                if (orientationState == 2) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    hideSystemBars();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                StringBuilder acceptType = new StringBuilder();
                int acceptTypeLength = fileChooserParams.getAcceptTypes().length;
                for (int i = 0; i < acceptTypeLength; i++) {
                    acceptType.append(fileChooserParams.getAcceptTypes()[i]).append(",");
                }
                LogHelper.logError("acceptType:" + acceptType);
                if (fileChooserHandler == null) {
                    fileChooserHandler = new FileChooser(activity);
                }
                fileChooserHandler.openFileChooser(filePathCallback, null, acceptType.toString());
                return true;
            }
        });

    }

    /**
     * Order matters: the activity is stored and registered for lifecycle events and made aware of
     * this view before loading starts, and the overlay is bound last.
     */
    public void loadUrl(BaseActivity baseActivity, String url,PageStateListener listener) {
        this.activity = baseActivity;
        this.activity.addListener(this);
        this.pageListener=listener;
        this.activity.setWebView(this);
        webView.loadUrl(url);
        loadingView.bindListener(this);
    }

    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public void reload(boolean checkNetwork) {
        // 重新加载页面
        loadingView.bindListener(this);
        webView.reload();
    }

    @Override
    public void setAllowLongClickPic(boolean enabled) {
        longClickEnabled = enabled;
    }

    /**
     * True when a history entry existed and the view went back; false tells the caller to close
     * the page instead.
     */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean isBridgeEnabled() {
        return webView != null && webView.bridgeEnabled;
    }

    @Override
    public void setVideoOrientation(int orientation) {
        this.orientationState = orientation;
    }

    /**
     * 支付相关
     */
    @Override
    public void wechatPayH5(JSONObject data, ResultCallback<String> callback) {
        if (PackageUtils.isInstalled("com.tencent.mm")) {
            String payUrl=data.optString("payUrl");
            String referer = data.optString("referer");
            if (payController == null) {
                payController = new NativePayController(this);
            }
            payController.loadUrlWithReferer(payUrl,referer,callback);
        }else{
            callback.onResult("{\"result\":0}");
        }
    }
    @Override
    public void uploadVideo(JSONObject data, ResultCallback<String> callback) {
        if (imagePickerHandler == null) {
            imagePickerHandler = new PickerJsHandler(activity);
        }
        imagePickerHandler.uploadVideos(data, callback);
    }
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null) {
            shareHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (fileChooserHandler != null) {
            fileChooserHandler.onActivityResult(requestCode, resultCode, data);
        }
        if (imagePickerHandler != null) {
            imagePickerHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void screenshot(JSONObject data, ResultCallback<String> callback) {
        if (shareHelper == null) {
            shareHelper = new WebShareHelper(activity);
        }
        shareHelper.captureScreenshot(activity,data, callback);
    }
    @Override
    public void cancelVideoCompress(String filePath) {
        if (imagePickerHandler!=null){
            imagePickerHandler.cancelCompression(filePath);
        }
    }
    @Override
    public void chooseVideo(JSONObject data, ResultCallback<String> callback) {
        if (imagePickerHandler == null) {
            imagePickerHandler = new PickerJsHandler(activity);
        }
        imagePickerHandler.openVideoPicker(data, callback);
    }

    @Override
    public void aliPayH5(JSONObject data, ResultCallback<String> callback) {
        String payUrl=data.optString("payUrl");
        if (payController == null) {
            payController = new NativePayController(this);
        }
        payController.loadUrl(payUrl,callback);
    }

    @Override
    public void requestPermission(JSONObject data, ResultCallback<String> callback) {
        if (permissionHandler == null) {
            permissionHandler = new PermissionHandler(activity);
        }
        ReqPermissionBean permissionBean = JsonUtils.fromJsonObject(data, ReqPermissionBean.class);
        permissionHandler.requestPermission(permissionBean.reqType, permissionBean.toSet, callback);
    }

    @Override
    public void saveWebPic(JSONObject data, ResultCallback<String> callback) {
        if (imageSaveHandler == null) {
            imageSaveHandler = new ImageSaver(activity);
        }
        String pic = data.optString("pic", "");
        imageSaveHandler.save(pic, callback);
    }

    @Override
    public void choosePic(JSONObject data, ResultCallback<String> callback) {
        if (imagePickerHandler == null) {
            imagePickerHandler = new PickerJsHandler(activity);
        }
        imagePickerHandler.openImagePicker(data, callback);
    }

    @Override
    public void compressVideo(JSONObject data, ResultCallback<String> callback) {
        if (imagePickerHandler == null) {
            imagePickerHandler = new PickerJsHandler(activity);
        }
        imagePickerHandler.compressFile(data, callback);
    }

    @Override
    public void share(JSONObject data, ResultCallback<Integer> callback) {
        if (shareHelper == null) {
            shareHelper = new WebShareHelper(activity);
        }
        shareHelper.share(data, callback);
    }

    public void setBackPressMode(int mode) {
        this.backPressMode = mode;
    }

    public boolean handleImageHit(WebView.HitTestResult result) {
        // Only image hits are handled, with the hit's extra (the image URL) sent to a
        // confirm-and-save prompt; the saver is created even when the hit is not an image.
        if (imageSaveHandler == null) {
            imageSaveHandler = new ImageSaver(activity);
        }
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            // 提示保存图片
            return imageSaveHandler.saveWithConfirm(result.getExtra());
        } else {
            return false;
        }
    }

    /**
     * 设置加载提示
     */
    public void setLoadingStyle(int type) {
        loadingView.setLoadingType(type);
    }

    /**
     * 设置透明背景
     */
    public void makeTransparent() {
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            if (webView.getBackground() != null) {
                webView.getBackground().setAlpha(0);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * The view is detached and destroyed before its reference is dropped; any exception during
     * teardown is only printed.
     */
    public void releaseWebView() {
        try {
            if (webView != null) {
                removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            if (imageSaveHandler != null) {
                imageSaveHandler = null;
            }
            if (shareHelper != null) {
                shareHelper = null;
            }
            if (permissionHandler != null) {
                permissionHandler = null;
            }
            if (fileChooserHandler != null) {
                fileChooserHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Tears down the web view when the hosting activity is destroyed.
        releaseWebView();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.logError("onAtyRestart 0");
        if (!TextUtils.isEmpty(pendingCallbackId)){
            CallbackDispatcher.getInstance().invoke(pendingCallbackId, 0);
            pendingCallbackId="";
        }
        if (geolocationHandler != null && geolocationHandler.resumeAfterSettings()) {
            return;
        }
        LogHelper.logError("onAtyRestart 1");

        if (imageSaveHandler != null && imageSaveHandler.handlePermissionResult()) {
            return;
        }
        LogHelper.logError("onAtyRestart 2");
        // Returning from a share checks its result and keeps the page from also receiving a resume
        // event.
        if (shareHelper != null && shareHelper.consumePendingShare()) {
            shareHelper.checkShareResult();
            return;
        }
        LogHelper.logError("onAtyRestart 3");
        if (permissionHandler != null && permissionHandler.consumeRequestResult()) {
            return;
        }
        if (imagePickerHandler != null && imagePickerHandler.consumePending()) {
            return;
        }
        if (fileChooserHandler != null && fileChooserHandler.consumePendingPick()) {
            return;
        }
        // One-shot: it swallows exactly one resume and then resets.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        LogHelper.logError("onAtyRestart 10");
        notifyPage("wapAppResume", "{}");
    }

    @Override
    public void onBackPressed() {
        if (backPressMode == 0) {
            activity.finishPage();
        } else if (backPressMode == 1) {
            if (pageLoaded) {
                if (!goBack()) {
                    activity.finishPage();
                }
            }
        } else if (backPressMode == 2) {
            if (pageLoaded) {
                notifyPage("wapBackPressed", "{}");
            }
        }
    }
    @Override
    public void notifyPage(String handlerName, String data) {
        LogHelper.logError("call web handlerName:"+handlerName+",jsonData:"+data);
        webView.callHandler(handlerName, new Object[]{data});
    }
}
