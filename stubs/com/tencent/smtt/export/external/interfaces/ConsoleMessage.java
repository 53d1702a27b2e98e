package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 SDK's console message: a page's console output, filled from
 * android.webkit.ConsoleMessage by the system web view under com.tencent.smtt.sdk.WebView.
 */
public interface ConsoleMessage {

    /** The text the page logged. */
    String message();
}
