/*
 * Drives a second X5 WebView, hidden in a stub until this controller is built, for payment pages,
 * and reports what its navigations led to through one stored callback. loadUrl or
 * loadUrlWithReferer stores that callback and starts the page. The X5 WebViewClient first offers
 * http(s) URLs to the Alipay PayTask interceptor. Any other scheme is parsed into an Intent and
 * launched in an external app when one resolves. The host's skipResume flag is set true when the
 * SDK claims a URL and false after an app launch.
 */
package com.zenmelix.box.ui.webview;

import net.calnovan.LogHelper;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewStub;

import com.alipay.sdk.util.H5PayResultModel;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.zenmelix.box.config.AppConstants;
import com.zenmelix.box.ui.webview.dsbridge.ResultCallback;
import com.zenmelix.box.ui.webview.dsbridge.x5.DX5WebView;
import com.sy77.app.home.R;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class X5PayController {
    private DX5WebView webView;
    /**
     * A single slot: every load call overwrites it, and it is null until the first load, so each
     * report checks it first.
     */
    private ResultCallback<String> resultCallback;
    private WebViewX5Wrapper host;

    public X5PayController(WebViewX5Wrapper host) {
        this.host = host;

        // payWeb only exists once this stub is inflated, so the lookup must follow inflate, and
        // the stub must not have been inflated before.
        ViewStub payStub = host.findViewById(R.id.payStub);
        payStub.inflate();

        webView = host.findViewById(R.id.payWeb);
        if(webView == null){
            LogHelper.logError("22222222222222");
        }
        initSettings();
    }

    private void initDownloadListener(){
        // The download URL is passed to any app handling ACTION_VIEW instead of being saved.
        // Exceptions such as no matching app are printed and swallowed, and no result reaches the
        // page.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    host.getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initSettings(){
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The suffix is appended to whatever agent is set, once per controller; calling
        // initSettings twice would append it twice.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString()+AppConstants.userAgentSuffix);

        LogHelper.logDebug("UA:" + webView.getSettings().getUserAgentString());

        // The client and download listener are set during construction, before any load can start.
        initWebViewClient();
        initDownloadListener();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                LogHelper.logErrorTagged("tag","onPageFinished url-->"+url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogHelper.logErrorTagged("tag","onPageStarted url-->"+url);
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors are logged only; resultCallback is not told about them.
                LogHelper.logErrorTagged("tag","onReceivedError111 description-->"+description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based overload defers to the X5 base client unchanged; the custom
                // URL handling is in the String overload below.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogHelper.logErrorTagged("tag", "shouldOverrideUrlLoading url-->" + url);
                if (url.startsWith("http")) {
                    LogHelper.logErrorTagged("tag", "check alipay");
                    PayTask task = new PayTask(host.getActivity());
                    // When the SDK recognises the URL as an H5 payment, it returns true here and
                    // calls the callback later with the result.
                    if (task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            final String code = result.getResultCode();
                            // null or empty becomes "". For example, code "1234" without a return
                            // URL yields {"result":1234,"returnUrl":""}.
                            final String returnUrl = TextUtils.isEmpty(result.getReturnUrl()) ? "" : result.getReturnUrl();
                            LogHelper.logErrorTagged("tag", "alipay result==" + code);

                            // Posting to the UI thread means resultCallback always runs there,
                            // whatever thread the SDK uses.
                            host.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (resultCallback != null) {
                                        LogHelper.logError("{\"result\":" + code + ",\"returnUrl\":" + returnUrl + "}");
                                        // The code is written unquoted, and returnUrl is escaped
                                        // through JSONObject.quote.
                                        resultCallback.onResult("{\"result\":" + code + ",\"returnUrl\":" + JSONObject.quote(returnUrl) + "}");
                                    }
                                }
                            });
                        }
                    })) {
                        // Sets the host flag; returning true stops the WebView from loading the
                        // claimed URL itself.
                        host.skipResume = true;
                        LogHelper.logErrorTagged("tag", "alipay url==" + url);
                        return true;
                    }

                    // URLs the SDK leaves alone go to the X5 base client for its default handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                try {
                    Intent intent;
                    final String packagePrefix = "android-app://";
                    final String intentPrefix = "intent";

                    // The lowercased copy serves only the prefix tests; the original string is
                    // parsed. A URL like "mailto:a@b" matches neither prefix and is wrapped as
                    // ACTION_VIEW.
                    String lowerUrl = url.toLowerCase(Locale.getDefault());
                    if (lowerUrl.startsWith(packagePrefix)) {
                        // API 22+ parses with URI_ANDROID_APP_SCHEME; older releases fall back to
                        // URI_INTENT_SCHEME.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                        } else {
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        }

                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and the selector stops the page from naming an
                        // exact target inside an app; only intent filters that match the action,
                        // data and BROWSABLE category are used.
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else if (lowerUrl.startsWith(intentPrefix)) {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    }
                    // No scheme means the URL is dropped silently: true, no result, no clearUrl.
                    if (TextUtils.isEmpty(intent.getScheme())) {
                        return true;
                    }
                    // NEW_TASK is required since the application context, not an activity, starts
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Starts the activity only if one resolves; otherwise the page receives result
                    // 0 with the URL.
                    if (host.getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        host.getActivity().getApplicationContext().startActivity(intent);
                        // After a successful launch the flag is cleared and the caller gets
                        // {"result":1}.
                        host.skipResume = false;
                        if (resultCallback != null) {
                            resultCallback.onResult("{\"result\":1}");
                        }
                    } else {
                        if (resultCallback != null) {
                            resultCallback.onResult("{\"result\":0,\"url\":" + JSONObject.quote(url) + "}");
                        }
                    }
                    // Runs whether or not an activity resolved.
                    clearUrl();
                } catch (Exception e) {
                    // Any exception, such as a URISyntaxException from parseUri, is logged only.
                    // Nothing is sent to resultCallback, and the method still returns true.
                    LogHelper.logDebug("shouldOverrideUrlLoading()-->"+e.getMessage());
                }
                return true;
            }
        });
    }


    /**
     * Stores the callback before loading so results from this page's navigations reach it.
     */
    public void loadUrl(String url, ResultCallback<String> resultCallback){
        this.resultCallback = resultCallback;
        webView.loadUrl(url);
    }

    public void clearUrl(){
        // Used after each external-app attempt from a non-http URL.
        webView.loadUrl("");
    }

    public  void loadUrlWithReferer(String url,String referer, ResultCallback<String> resultCallback){
        this.resultCallback = resultCallback;
        Map<String, String> headers = new HashMap<>();
        // The header applies only to this first request, not to later navigations.
        headers.put("Referer", referer);
        webView.loadUrl(url,headers);
    }
}
