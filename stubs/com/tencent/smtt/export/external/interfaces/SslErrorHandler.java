package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 SDK's SSL error handler: answers go to the system web view's
 * android.webkit.SslErrorHandler.
 */
public interface SslErrorHandler {

    /** Stops the load that hit the SSL error. */
    void cancel();
}
