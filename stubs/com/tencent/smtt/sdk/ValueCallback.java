package com.tencent.smtt.sdk;

/**
 * Stand-in for the Tencent X5 SDK's value callback. It is an android.webkit.ValueCallback, so the
 * app can hand it to code written for the system web view (e.g. FileChooser).
 */
public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
