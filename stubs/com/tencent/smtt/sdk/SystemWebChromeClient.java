package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Part of the Tencent X5 SDK stand-in: the android.webkit.WebChromeClient set on the system web
 * view inside a com.tencent.smtt.sdk.WebView. It passes each system callback on to the app's X5
 * WebChromeClient, with the X5 WebView and X5 types in place of the android.webkit ones.
 */
class SystemWebChromeClient extends android.webkit.WebChromeClient {

    private final WebView view;
    private final WebChromeClient client;

    SystemWebChromeClient(WebView view, WebChromeClient client) {
        this.view = view;
        this.client = client;
    }

    @Override
    public boolean onConsoleMessage(final android.webkit.ConsoleMessage message) {
        return client.onConsoleMessage(new ConsoleMessage() {
            @Override
            public String message() {
                return message.message();
            }
        });
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
        client.onGeolocationPermissionsShowPrompt(origin, new GeolocationPermissionsCallback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                callback.invoke(origin, allow, retain);
            }
        });
    }

    @Override
    public void onShowCustomView(View customView, android.webkit.WebChromeClient.CustomViewCallback callback) {
        // Android's callback is not kept: this stub's callback has no methods, so the app cannot
        // call onCustomViewHidden on the system web view.
        client.onShowCustomView(customView, new IX5WebChromeClient.CustomViewCallback() {
        });
    }

    @Override
    public void onHideCustomView() {
        client.onHideCustomView();
    }

    @Override
    public void onProgressChanged(android.webkit.WebView webView, int newProgress) {
        client.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView webView, String title) {
        client.onReceivedTitle(view, title);
    }

    @Override
    public boolean onShowFileChooser(android.webkit.WebView webView,
            final android.webkit.ValueCallback<Uri[]> filePathCallback,
            final android.webkit.WebChromeClient.FileChooserParams params) {
        ValueCallback<Uri[]> callback = filePathCallback::onReceiveValue;
        return client.onShowFileChooser(view, callback, new WebChromeClient.FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return params.getAcceptTypes();
            }
        });
    }
}
