package com.lk.qqlib.apploader.event;

import com.lk.qqlib.apploader.model.AppInfo;

/**
 * Callback set for one download's life, from queueing through install or removal; every call names
 * the affected app.
 */
public interface LoadResult {

    void onStart(AppInfo appInfo);

    /**
     * Reports the percent value and the bytes finished so far for this app.
     */
    void onProgress(AppInfo appInfo, long percent, long completed);

    void onComplete(AppInfo appInfo, String path);

    void onPause(AppInfo appInfo);

    void onResume(AppInfo appInfo);

    void onCancel(AppInfo appInfo);

    void onError(AppInfo appInfo, DownloadException e);

    void onFinish(AppInfo appInfo);

    /**
     * Flags whether the task is now running or has stopped.
     */
    void onStatusChanged(AppInfo info, boolean started);

    void onWaiting(AppInfo appInfo);

    void onDownloaded(AppInfo appInfo);

    void onInstalled(AppInfo appInfo);

    void onRemoved(AppInfo appInfo);

    void onReady(AppInfo info);

    void onNewTask(AppInfo info);

}
