package com.zenmelix.box.ui.webview;

/**
 * Receives page load outcome, progress and the page title.
 */
public interface PageStateListener {
    void notifyResult(boolean success, String errContent);

    void notifyProgress(int progress);

    void notifyTitle(String title);
}
