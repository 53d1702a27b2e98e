package com.tencent.smtt.export.external.interfaces;

/**
 * Stand-in for the Tencent X5 SDK's SSL error: read from android.net.http.SslError of the system
 * web view.
 */
public interface SslError {

    /** The most severe error, one of android.net.http.SslError's SSL_* codes. */
    int getPrimaryError();

    /** The URL that failed. */
    String getUrl();
}
