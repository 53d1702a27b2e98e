package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 SDK's chrome-client interface; only its nested callback type is
 * used by the app.
 */
public interface IX5WebChromeClient {

    /** Handed to WebChromeClient.onShowCustomView with the full-screen view. */
    interface CustomViewCallback {
    }
}
