/*
 * Generic single-method callback that receives one value of type T.
 */
package com.zenmelix.box.ui.webview.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T value);
}
