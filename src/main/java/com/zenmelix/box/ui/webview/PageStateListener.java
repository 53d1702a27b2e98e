package com.zenmelix.box.ui.webview;

/**
 * Receives page load outcome, progress and the current URL.
 */
public interface PageStateListener {
    void notifyResult(boolean success, String errContent);

    void notifyProgress(int progress);

    void notifyUrl(String url);
}
