package com.zenmelix.box.ui.webview;

import corelib.common.base.app.PackageUtils;
import corelib.common.base.app.UrlResolver;
import shared.core.common.navigation.NavigationManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alipay.sdk.util.H5PayResultModel;
import app.util.JsonUtils;
import net.calnovan.LogHelper;

import com.alipay.sdk.app.PayTask;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.sdk.SdkInfo;
import com.zenmelix.box.util.MainThreadHandler;
import com.zenmelix.box.util.WindowHelper;
import com.zenmelix.box.base.ActivityListener;
import com.zenmelix.box.base.BaseActivity;
import com.zenmelix.box.ui.imagepicker.PickerJsHandler;
import com.zenmelix.box.ui.webview.bean.ReqPermissionBean;
import com.zenmelix.box.ui.webview.bridge.FileChooser;
import com.zenmelix.box.ui.webview.bridge.ImageSaver;
import com.zenmelix.box.ui.webview.bridge.LocationPermission;
import com.zenmelix.box.ui.webview.bridge.PermissionHandler;
import com.zenmelix.box.ui.webview.bridge.WebShareHelper;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.zenmelix.box.ui.webview.dsbridge.x5.DX5WebView;
import com.sy77.app.home.R;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.MimeTypeMap;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements the bridge interface the page's JavaScript calls into, and ActivityListener so the
 * host activity can push resume, destroy and result events to it once load() has registered it.
 */
public class WebViewX5Wrapper extends RelativeLayout implements WebViewBridge, ActivityListener {

    /**
     * Host activity, null until load() is called; every lazily built helper captures it, so no
     * bridge method may run before load().
     */
    private BaseActivity activity;
    private DX5WebView webView;

    private WebLoadingView loadingView;
    private WebShareHelper shareHelper;
    private PermissionHandler permissionHelper;
    public X5PayController x5PayController;
    private FileChooser fileChooser;
    private LocationPermission locationPermission;
    private PageStateListener pageListener;
    /**
     * URL opened through NavigationManager on the next resume, then cleared to empty so it is
     * opened only once.
     */
    public String pendingUrl;
    /**
     * Chooses the behaviour of onBackPressed: 0, 1 and 2 are handled there, and any other value
     * makes back presses do nothing.
     */
    private int backPressMode;
    /**
     * Read by onShowCustomView to pick the fullscreen layout: 1 and 2 take separate branches, and
     * other values only add the custom view. onHideCustomView resets it to 2, so a value from
     * setVideoOrientation lasts for one fullscreen session.
     */
    private int orientationMode = 2;
    private boolean longClickEnabled;
    /**
     * Set by onReceivedError and consumed (reset) by the next onPageFinished, which then reports
     * failure instead of success.
     */
    private boolean loadError;
    /**
     * Set once a page finishes without an error; nothing in this class clears it. Until then,
     * back-press modes 1 and 2 ignore the key.
     */
    private boolean pageLoaded;
    /**
     * One-shot flag: when set, the next resume that no helper claims skips the wapAppResume
     * notification and clears the flag.
     */
    public boolean skipResume;
    private ImageSaver imageSaver;

    /**
     * The fullscreen view supplied by onShowCustomView, added as a child over the WebView and
     * removed again in onHideCustomView.
     */
    private View customView;
    private PickerJsHandler imagePicker;

    public WebViewX5Wrapper(Context context) {
        this(context, null);
    }

    public WebViewX5Wrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewX5Wrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Assumes load() has set the activity; the insets controller can be null, in which case
     * nothing is hidden.
     */
    private void hideSystemBars() {
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getActivity().getWindow().getDecorView());
        if (windowInsetsController != null) windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    private void showSystemBars() {
        WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(getActivity().getWindow().getDecorView());
        if (windowInsetsController != null) windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Long-press image saving starts enabled and the page can switch it off through
     * setAllowLongClickPic. The resumeTimers call is wrapped so that a failure from the X5 core
     * does not abort construction.
     */
    private void initView(Context context) {
        longClickEnabled = true;
        inflate(context, R.layout.view_web_x5, this);
        webView = findViewById(R.id.webView);
        loadingView = findViewById(R.id.loadingView);
        loadingView.setLoadingType(2);
        initWebView();
        try {
            webView.resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bridge object must be registered before any page is loaded so scripts can reach it. The
     * user agent is the default string with AppConstants.userAgentSuffix appended, so pages see
     * both parts. Remote debugging follows SdkInfo.isDebugEnabled().
     */
    private void initWebView() {
        WebJsBridge webJsBridge = new WebJsBridge(this);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        DX5WebView.setWebContentsDebuggingEnabled(SdkInfo.isDebugEnabled());
        webView.addJavascriptObject(webJsBridge, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + AppConstants.userAgentSuffix);
        LogHelper.logDebug("UA:" + webView.getSettings().getUserAgentString());
        setWebViewClient();
        setChromeClient();
        setDownloadListener();
        webView.setOnLongClickListener(this::onWebLongClick);
    }

    /**
     * Returning false leaves the long press unconsumed, so the WebView's own handling still runs
     * when the feature is off or the target is not an image.
     */
    private boolean onWebLongClick(View v) {
        if (longClickEnabled) {
            return handleLongClick(webView.getHitTestResult());
        }
        return false;
    }

    private void setChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage message) {
                LogHelper.logInfo("onConsoleMessage:" + message.message());
                return super.onConsoleMessage(message);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String location, GeolocationPermissionsCallback callback) {
                // The origin asks for location; the answer comes asynchronously from
                // LocationPermission. Each path invokes the callback exactly once, with retain set
                // to false so the WebView does not remember the decision.
                LogHelper.logErrorTagged("tag", "onGeolocationPermissionsShowPrompt location:" + location);
                if (locationPermission == null) {
                    locationPermission = new LocationPermission();
                }
                locationPermission.checkLocation(activity, location, new LocationPermission.LocationCallback() {
                    @Override
                    public void onGranted() {
                        LogHelper.logErrorTagged("tag", "onGeolocationPermissionsShowPrompt 1");
                        callback.invoke(location, true, false);
                    }

                    @Override
                    public void onDenied(int stateType) {
                        LogHelper.logErrorTagged("tag", "onGeolocationPermissionsShowPrompt type:" + stateType);
                        callback.invoke(location, false, false);
                    }
                });
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                LogHelper.logInfo("web onHideCustomView");
                if (customView != null) {
                    removeView(customView);
                    customView = null;
                }
                if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    showSystemBars();
                } else {
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().setFullScreen(getActivity(), false);
                            WindowHelper.setFullScreen(getActivity(), true);
                        }
                    }, 300);
                }
                orientationMode = 2;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                super.onProgressChanged(webView, progress);
                LogHelper.logDebug("web progress==" + progress);
                // Progress feeds both the loading bar and the optional page listener.
                loadingView.updateProgress(progress);
                if (pageListener != null) {
                    pageListener.notifyProgress(progress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                if (pageListener != null) {
                    pageListener.notifyTitle(title);
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                LogHelper.logInfo("web onShowCustomView");
                customView = view;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (orientationMode == 1) {
                    int statusH = UrlResolver.getStatusBarHeight(getContext());
                    int bottomH = getHeight() - statusH;
                    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, bottomH);
                }
                addView(customView, params);
                if (orientationMode == 1) {
                    WindowHelper.setOrientation(getActivity(), -1);
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().setFullScreen(getActivity(), true);
                        }
                    }, 300);
                }
                if (orientationMode == 2) {
                    // 横屏
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    hideSystemBars();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                if (fileChooser == null) fileChooser = new FileChooser(activity);
                StringBuilder builder = new StringBuilder();
                int length = fileChooserParams.getAcceptTypes().length;
                for (int i = 0; i < length; i++) {
                    builder.append(fileChooserParams.getAcceptTypes()[i]);
                    builder.append(",");
                }
                LogHelper.logInfo("acceptType:" + builder);
                fileChooser.openFileChooser(valueCallback, null, builder.toString());
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (fileChooser == null) fileChooser = new FileChooser(activity);
                fileChooser.openFileChooser(null, valueCallback, acceptType);
            }
        });
    }

    private void setWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            // Only a non-empty return URL from the payment result is loaded; otherwise the page
            // stays where it is.
            private void loadPayResult(H5PayResultModel holder) {
                if (!TextUtils.isEmpty(holder.getReturnUrl()))
                    webView.loadUrl(holder.getReturnUrl());
            }

            private void handleAlipayResult(H5PayResultModel holder) {
                LogHelper.logErrorTagged("tag", "alipay result==" + holder.getResultCode());
                // The payment SDK's result callback may arrive off the main thread, and WebView
                // calls must run on the UI thread, so loading is posted through runOnUiThread.
                activity.runOnUiThread(() -> loadPayResult(holder));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.logErrorTagged("tag", "onPageFinished url-->" + url);
                super.onPageFinished(view, url);
                loadingView.hide();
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
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.logErrorTagged("tag", "onPageStarted url-->" + url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogHelper.logErrorTagged("tag", "onReceivedError111 description-->" + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Recorded here and acted on in onPageFinished, which still follows a failed load;
                // the loading view receives the error code and text right away.
                loadError = true;
                loadingView.onPageEvent(errorCode, description);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                LogHelper.logErrorTagged("tag", "onReceivedSslError description--> int:" + sslError.getPrimaryError() + " url:" + sslError.getUrl());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
                if (request.getUrl() != null) {
                    String url = request.getUrl().toString();
                    if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
                        return interceptLocalFile(url);
                    }
                }
                return super.shouldInterceptRequest(view, request, extraData);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.logErrorTagged("tag", "shouldOverrideUrlLoading url-->" + url);
                if (!url.startsWith("http")) {
                    try {
                        final String schemeLowerCase = url.toLowerCase(Locale.getDefault());
                        Intent intent;
                        if (schemeLowerCase.startsWith("android-app://")) {
                            if (Build.VERSION.SDK_INT >= 22) {
                                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                            } else {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            }
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } else if (schemeLowerCase.startsWith("intent")) {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        }
                        if (!TextUtils.isEmpty(intent.getScheme())) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.getApplication().startActivity(intent);
                        }
                    } catch (Exception exception) {
                        LogHelper.logDebug("shouldOverrideUrlLoading()-->" + exception.getMessage());
                    }
                    return true;
                }
                if (url.contains("qiqiopenbrowser")) {
                    String toUrl = url.replace("qiqiopenbrowser", "");
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toUrl));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                //x5拦截支付宝支付
                final PayTask task = new PayTask(activity);
                // Offers each remaining http(s) URL to the payment SDK. If the SDK claims it, the
                // WebView does not load it and the result later arrives in handleAlipayResult.
                boolean isIntercepted = task.payInterceptorWithUrl(url, false, result -> handleAlipayResult(result));
                if (isIntercepted) {
                    LogHelper.logErrorTagged("tag", "alipay url==" + url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest webResourceRequest) {
                if (webResourceRequest.getUrl() != null) {
                    String url = webResourceRequest.getUrl().toString();
                    if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
                        return interceptLocalFile(url);
                    }
                }
                return super.shouldInterceptRequest(view, webResourceRequest);
            }

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                if (!TextUtils.isEmpty(url) && url.startsWith("qiqifile://")) {
                    return interceptLocalFile(url);
                }
                return super.shouldInterceptRequest(webView, url);
            }
        });
    }

    private WebResourceResponse interceptLocalFile(String fileUrl) {
        LogHelper.logInfo("WebView x5 shouldInterceptRequest：" + fileUrl);
        if (!TextUtils.isEmpty(fileUrl) && fileUrl.startsWith("qiqifile://")) {
            String path = fileUrl;
            if (fileUrl.startsWith("qiqifile://pic=")) {
                path = fileUrl.substring(15);
            } else {
                path = fileUrl.substring(17);
            }

            // The MIME type is taken from the extension before any fragment is cut off, and it may
            // be null for an unknown extension. For example, "/sdcard/a.png#x" gives image/png and
            // then the path "/sdcard/a.png".
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
            if (path.contains("#")) {
                path = path.substring(0, path.indexOf("#"));
            }

            File tempFile = new File(path);
            // If the raw path does not exist, it is retried after percent-decoding, so "%20"
            // becomes a space. If decoding fails, the path stays empty and the request is passed
            // on.
            if (!tempFile.exists()) {
                String imagePath = "";
                try {
                    imagePath = URLDecoder.decode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(imagePath)) {
                    return null;
                }
                tempFile = new File(imagePath);
            }
            // The file must exist and must pass WebViewWrapper.isServable. The wildcard CORS
            // headers let scripts from any origin read the response, and the open stream is handed
            // to the WebView with status 200.
            if (tempFile.exists() && WebViewWrapper.isServable(tempFile)) {
                LogHelper.logInfo("file exist" + path + " ,type:" + mimeType);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Access-Control-Allow-Origin", "*");
                headers.put("Access-Control-Allow-Headers", "Content-Type");
                try {
                    return new WebResourceResponse(mimeType, "", 200, "ok", headers, new FileInputStream(tempFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                LogHelper.logInfo("file not exist" + path + " ,type:" + mimeType);
                return null;
            }
        }
        return null;
    }

    private void setDownloadListener() {
        // Downloads are not handled in-app; the URL goes to an external VIEW intent, and a
        // failure, such as no app being able to open it, is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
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

    @Override
    public void wechatPayH5(JSONObject param, ResultCallback<String> callback) {
        boolean isInstalled = PackageUtils.isInstalled("com.tencent.mm");
        if (isInstalled) {
            String loadUrl = param.optString("payUrl");
            String referer = param.optString("referer");
            if (x5PayController == null)
                x5PayController = new X5PayController(this);
            x5PayController.loadUrlWithReferer(loadUrl, referer, callback);
        } else {
            callback.onResult("{\"result\":0}");
        }
    }

    @Override
    public void setVideoOrientation(int orientation) {
        this.orientationMode = orientation;
    }

    @Override
    public void uploadVideo(JSONObject data, ResultCallback<String> callback) {
        if (imagePicker == null) {
            imagePicker = new PickerJsHandler(activity);
        }
        imagePicker.uploadVideos(data, callback);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (shareHelper != null)
            shareHelper.onActivityResult(requestCode, resultCode, data);
        if (fileChooser != null)
            fileChooser.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null)
            imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void share(JSONObject jsonObject, ResultCallback<Integer> callback) {
        if (shareHelper == null)
            shareHelper = new WebShareHelper(activity);
        shareHelper.share(jsonObject, callback);
    }

    @Override
    public void cancelVideoCompress(String filePath) {
        if (imagePicker != null) {
            imagePicker.cancelCompression(filePath);
        }
    }

    @Override
    public void screenshot(JSONObject jsonObject, ResultCallback<String> callback) {
        if (shareHelper == null)
            shareHelper = new WebShareHelper(activity);
        shareHelper.captureScreenshot(activity, jsonObject, callback);
    }

    @Override
    public void reload(boolean force) {
        loadingView.bindListener(this);
        webView.reload();
    }

    @Override
    public void chooseVideo(JSONObject jsonObject, ResultCallback<String> callback) {
        if (imagePicker == null) {
            imagePicker = new PickerJsHandler(activity);
        }
        imagePicker.openVideoPicker(jsonObject, callback);
    }

    @Override
    public void aliPayH5(JSONObject data, ResultCallback<String> callback) {
        String loadUrl = data.optString("payUrl");
        if (x5PayController == null)
            x5PayController = new X5PayController(this);
        x5PayController.loadUrl(loadUrl, callback);
    }

    @Override
    public void requestPermission(JSONObject data, ResultCallback<String> callback) {
        if (permissionHelper == null)
            permissionHelper = new PermissionHandler(activity);
        ReqPermissionBean bean = JsonUtils.fromJsonObject(data, ReqPermissionBean.class);
        permissionHelper.requestPermission(bean.reqType, bean.toSet, callback);
    }

    @Override
    public void setAllowLongClickPic(boolean enable) {
        this.longClickEnabled = enable;
    }

    @Override
    public void notifyPage(String handlerName, String data) {
        LogHelper.logInfo("call web handlerName:" + handlerName + ",jsonData:" + data);
        webView.callHandler(handlerName, new Object[]{data});
    }

    @Override
    public void saveWebPic(JSONObject data, ResultCallback<String> callback) {
        if (imageSaver == null)
            imageSaver = new ImageSaver(activity);
        String picUrl = data.optString("pic", "");
        imageSaver.save(picUrl, callback);
    }

    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    @Override
    public void choosePic(JSONObject data, ResultCallback<String> callback) {
        if (imagePicker == null) {
            imagePicker = new PickerJsHandler(activity);
        }
        imagePicker.openImagePicker(data, callback);
    }

    @Override
    public void compressVideo(JSONObject data, ResultCallback<String> callback) {
        if (imagePicker == null) {
            imagePicker = new PickerJsHandler(activity);
        }
        imagePicker.compressFile(data, callback);
    }

    public boolean isX5Core() {
        return webView.getIsX5Core();
    }

    /**
     * Returns false after release() has nulled the WebView, so callers fall through to their own
     * back handling.
     */
    public boolean goBackIfPossible() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public boolean isX5CoreLoaded() {
        return webView != null && webView.x5CoreLoaded;
    }

    /**
     * Only image hits are handled, passing the image URL from getExtra to a save prompt; every
     * other hit type returns false. The ImageSaver is created here as well, so onActivityResumed
     * can later ask it about a pending permission.
     */
    public boolean handleLongClick(WebView.HitTestResult result) {
        if (imageSaver == null)
            imageSaver = new ImageSaver(activity);
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            return imageSaver.saveWithConfirm(result.getExtra());
        }
        return false;
    }

    /**
     * Must be called once before any bridge method. It stores the activity, registers for its
     * callbacks, registers this view with the activity, starts the page and binds the loading
     * view's listener.
     */
    public void load(BaseActivity activity, String page, PageStateListener listener) {
        this.activity = activity;
        this.activity.addListener(this);
        pageListener = listener;
        activity.setWebView(this);
        webView.loadUrl(page);
        loadingView.bindListener(this);
    }

    public void setBackPressMode(int mode) {
        this.backPressMode = mode;
    }

    public void setLoadingStyle(int type) {
        loadingView.setLoadingType(type);
    }

    public void setTransparentBackground() {
        if (webView != null) {
            webView.setBackgroundColor(Color.TRANSPARENT);
            if (webView.getBackground() != null) {
                webView.getBackground().setAlpha(0);
            }
        }
    }

    /**
     * Destroys the WebView after detaching it and drops the helper references, with any exception
     * only logged. isX5CoreLoaded and goBackIfPossible check for null, so they keep working
     * afterwards.
     */
    public void release() {
        try {
            if (webView != null) {
                removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            if (imageSaver != null) {
                imageSaver = null;
            }
            if (shareHelper != null) {
                shareHelper = null;
            }
            if (permissionHelper != null) {
                permissionHelper = null;
            }
            if (fileChooser != null) {
                fileChooser = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        release();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogHelper.logInfo("onAtyRestart 0");
        if (!TextUtils.isEmpty(pendingUrl)) {
            NavigationManager.getInstance().openUrl(pendingUrl, 0);
            pendingUrl = "";
        }
        if (locationPermission != null && locationPermission.resumeAfterSettings()) {
            return;
        }
        LogHelper.logInfo("onAtyRestart 1");
        if (imageSaver != null && imageSaver.handlePermissionResult()) {
            return;
        }
        LogHelper.logInfo("onAtyRestart 2");
        if (shareHelper != null && shareHelper.consumePendingShare()) {
            shareHelper.checkShareResult();
            return;
        }
        LogHelper.logInfo("onAtyRestart 3");
        if (permissionHelper != null && permissionHelper.consumeRequestResult()) {
            return;
        }
        if (imagePicker != null && imagePicker.consumePending()) {
            return;
        }
        if (fileChooser != null && fileChooser.consumePendingPick()) {
            return;
        }
        if (skipResume) {
            skipResume = false;
            return;
        }
        LogHelper.logInfo("onAtyRestart 10");
        notifyPage("wapAppResume", "{}");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onBackPressed() {
        if (backPressMode == 0) {
            activity.finishPage();
        } else if (backPressMode == 1) {
            if (pageLoaded && !goBackIfPossible()) {
                activity.finishPage();
            }
        } else if (backPressMode == 2) {
            if (pageLoaded) notifyPage("wapBackPressed", "{}");
        }
    }
}
