/*
 * Sends a fixed success JSON to the ClearTask's callback on the main thread.
 */
package com.zenmelix.box.ui.webview.bridge;

class ClearDoneRunnable implements Runnable {
    final ClearTask task;

    ClearDoneRunnable(ClearTask task) {
        this.task = task;
    }

    public void run() {
        task.callback.onResult("{\"result\":1}");
    }
}
