package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

/**
 * Stand-in for the Tencent X5 SDK's chrome client. WebView.setWebChromeClient puts an
 * android.webkit.WebChromeClient on the system web view that calls these methods; the defaults
 * behave as android.webkit.WebChromeClient's do.
 */
public class WebChromeClient {

    /** The parameters of a file chooser request, read from android.webkit's FileChooserParams. */
    public abstract static class FileChooserParams {

        /** The accepted MIME types or extensions, from the input's accept attribute. */
        public abstract String[] getAcceptTypes();
    }

    /** Returns true if the message was handled; by default it is not. */
    public boolean onConsoleMessage(ConsoleMessage message) {
        return false;
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /**
     * Returns true if the client will answer filePathCallback (with null to cancel); by default it
     * does not and the request is dropped.
     */
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        return false;
    }

    /**
     * Single-file chooser of old web views. The system web view asks through onShowFileChooser
     * only, so this is not called by it; by default it answers null (no file).
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }
}
