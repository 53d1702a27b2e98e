package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

/**
 * Stand-in for the Tencent X5 SDK's web view client. WebView.setWebViewClient puts an
 * android.webkit.WebViewClient on the system web view that calls these methods; the defaults
 * behave as android.webkit.WebViewClient's do.
 */
public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /** Called for main-frame load errors; errorCode is one of android.webkit.WebViewClient's ERROR_*. */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    /** By default cancels the load, as the system web view does. */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /** Returns true to stop the web view from loading the URL. By default it loads. */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** By default asks shouldOverrideUrlLoading(WebView, String) with the request's URL. */
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /** Returns a response to serve instead of loading the URL, or null to load it. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    /** By default asks shouldInterceptRequest(WebView, String) with the request's URL. */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    /**
     * The first of the three to be called for each request; extraData is null, as the system web
     * view has none. By default asks shouldInterceptRequest(WebView, WebResourceRequest).
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request, Bundle extraData) {
        return shouldInterceptRequest(view, request);
    }
}
