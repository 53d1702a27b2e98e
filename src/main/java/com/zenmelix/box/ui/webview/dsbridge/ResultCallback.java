package com.zenmelix.box.ui.webview.dsbridge;

/**
 * Two-outcome callback. Both methods take the same result type.
 */
public interface ResultCallback<T> {

    public void onSuccess(T response);

    public void onFailure(T response);
}
