package com.tencent.smtt.sdk;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

/**
 * Part of the Tencent X5 SDK stand-in: the android.webkit.WebViewClient set on the system web view
 * inside a com.tencent.smtt.sdk.WebView. It passes each system callback on to the app's X5
 * WebViewClient, with the X5 WebView and X5 types in place of the android.webkit ones.
 */
class SystemWebViewClient extends android.webkit.WebViewClient {

    private final WebView view;
    private final WebViewClient client;

    SystemWebViewClient(WebView view, WebViewClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public void onPageStarted(android.webkit.WebView webView, String url, Bitmap favicon) {
        client.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(android.webkit.WebView webView, String url) {
        client.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(android.webkit.WebView webView, android.webkit.WebResourceRequest request,
            WebResourceError error) {
        // Only main-frame errors, as the system web view reports to its old-style callback.
        if (request.isForMainFrame()) {
            CharSequence description = error.getDescription();
            client.onReceivedError(view, error.getErrorCode(),
                    description == null ? null : description.toString(), request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(android.webkit.WebView webView, final android.webkit.SslErrorHandler handler,
            final android.net.http.SslError error) {
        // Only cancel reaches the system handler; this stub's handler has no proceed, so the app
        // cannot let a load continue past an SSL error.
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                handler.cancel();
            }
        }, new SslError() {
            @Override
            public int getPrimaryError() {
                return error.getPrimaryError();
            }

            @Override
            public String getUrl() {
                return error.getUrl();
            }
        });
    }

    @Override
    public boolean shouldOverrideUrlLoading(android.webkit.WebView webView, android.webkit.WebResourceRequest request) {
        return client.shouldOverrideUrlLoading(view, wrap(request));
    }

    @Override
    public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView webView,
            android.webkit.WebResourceRequest request) {
        return client.shouldInterceptRequest(view, wrap(request), null);
    }

    private static WebResourceRequest wrap(final android.webkit.WebResourceRequest request) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }
        };
    }
}
