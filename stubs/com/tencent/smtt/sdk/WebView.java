package com.tencent.smtt.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Stand-in for the Tencent X5 SDK's WebView, over android.webkit: a FrameLayout that holds a
 * system android.webkit.WebView filling it and forwards calls to it. There is no X5 core, so
 * getIsX5Core() is false. App classes may extend it (e.g. DX5WebView, inflated from layouts).
 */
public class WebView extends FrameLayout {

    private final android.webkit.WebView webView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new android.webkit.WebView(context);
        settings = new WebSettings(webView.getSettings());
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** What the page has under a touch point, from the system web view's HitTestResult. */
    public static class HitTestResult {

        /** An image; getExtra() is its URL. */
        public static final int IMAGE_TYPE = android.webkit.WebView.HitTestResult.IMAGE_TYPE;

        private final int type;
        private final String extra;

        private HitTestResult(int type, String extra) {
            this.type = type;
            this.extra = extra;
        }

        public int getType() {
            return type;
        }

        public String getExtra() {
            return extra;
        }
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    /** Always false: the system web view is used, as no X5 core is loaded. */
    public boolean getIsX5Core() {
        return false;
    }

    public WebSettings getSettings() {
        return settings;
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client == null
                ? new android.webkit.WebViewClient() : new SystemWebViewClient(this, client));
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client == null ? null : new SystemWebChromeClient(this, client));
    }

    public void setDownloadListener(DownloadListener listener) {
        webView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return new HitTestResult(android.webkit.WebView.HitTestResult.UNKNOWN_TYPE, null);
        }
        // Types other than IMAGE_TYPE come through as the raw android.webkit codes, which this
        // stub does not name as constants.
        return new HitTestResult(result.getType(), result.getExtra());
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        webView.loadUrl(url, additionalHttpHeaders);
    }

    public void reload() {
        webView.reload();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    /** Takes the system web view out of this layout and destroys it; this view is unusable after. */
    public void destroy() {
        removeView(webView);
        webView.destroy();
    }

    /** Long clicks land on the system web view, so the listener goes there; it receives this view. */
    @Override
    public void setOnLongClickListener(final OnLongClickListener listener) {
        if (webView == null) {
            super.setOnLongClickListener(listener);
            return;
        }
        webView.setOnLongClickListener(listener == null ? null : v -> listener.onLongClick(this));
    }

    /** Sets the colour on this layout and on the system web view (0 makes both transparent). */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        super.setVerticalScrollBarEnabled(enabled);
        if (webView != null) {
            webView.setVerticalScrollBarEnabled(enabled);
        }
    }

    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        super.setHorizontalScrollBarEnabled(enabled);
        if (webView != null) {
            webView.setHorizontalScrollBarEnabled(enabled);
        }
    }
}
