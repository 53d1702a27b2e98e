package com.lk.qqlib.apploader.download;

import android.content.Intent;

import com.lk.qqlib.apploader.NonWifiWarnActivity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs work on the pools of one LoaderSettings and coordinates the non-Wi-Fi prompt: promptPending
 * is set while the prompt is pending, and waiting threads block on waitLock.
 */
public class DownloadManager {

    private final AtomicBoolean promptPending = new AtomicBoolean(false);
    private final AtomicBoolean mobileDataAllowed = new AtomicBoolean(true);
    private final Object waitLock = new Object();

    private LoaderSettings config;

    public DownloadManager(LoaderSettings config) {
        this.config = config;
        // The network flag starts as allowMobileData, not true.
        mobileDataAllowed.set(config.allowMobileData);
    }

    void enqueueThread(DownloadThread thread) {
        config.controlPool.execute(thread);
    }

    public LoaderSettings getConfig() {
        return config;
    }

    AtomicBoolean getMobileDataAllowed() {
        return mobileDataAllowed;
    }

    Object getWaitLock() {
        return waitLock;
    }

    AtomicBoolean getPromptPending() {
        return promptPending;
    }

    void disallowMobileData() {
        mobileDataAllowed.set(false);
    }

    /**
     * Both flags are stored before notifyAll, so threads woken on waitLock read the outcome.
     * notifyAll must be called while holding waitLock.
     */
    void finishWait(boolean isOk) {
        promptPending.set(false);
        mobileDataAllowed.set(isOk);
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    void setMobileDataAllowed(boolean allowed) {
        mobileDataAllowed.set(allowed);
    }

    void submitDownload(DownloadTask task) {
        config.downloadPool.execute(task);
    }

    void enqueueVerify(VerifyTask r) {
        config.callbackPool.execute(r);
    }

    /**
     * promptPending is set before the prompt is shown so callers can wait on waitLock until finishWait
     * is called.
     */
    void showWifiWarning() {
        promptPending.set(true);
        if (config.wifiWarnCallback != null) {
            config.wifiWarnCallback.showWarning();
        } else {
            //call default
            Intent intent = new Intent(config.context, NonWifiWarnActivity.class);
            // Needed because the context is the application context, not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            config.context.startActivity(intent);
        }
    }
}
