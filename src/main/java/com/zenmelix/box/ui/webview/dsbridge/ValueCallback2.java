package com.zenmelix.box.ui.webview.dsbridge;

/**
 * Single-value callback.
 */
public interface ValueCallback2<T> {
    void onValue(T value);
}
