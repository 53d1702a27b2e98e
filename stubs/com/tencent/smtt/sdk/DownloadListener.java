package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 SDK's download listener; WebView.setDownloadListener hangs it on the
 * system web view's android.webkit.DownloadListener.
 */
public interface DownloadListener {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
            long contentLength);
}
