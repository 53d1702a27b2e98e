package com.lk.qqlib.apploader.event;

import com.lk.qqlib.apploader.model.AppInfo;

/**
 * Callback set for one download's life, from queueing through install or removal; every call names
 * the affected app.
 */
public interface LoadResult {

    void onStart(AppInfo appInfo);

    /**
     * Reports the total size and the bytes finished so far for this app.
     */
    void onProgress(AppInfo appInfo, long total, long completed);

    void onSavePathSet(AppInfo appInfo, String path);

    void onPaused(AppInfo appInfo);

    void onPending(AppInfo appInfo);

    void onPausing(AppInfo appInfo);

    void onError(AppInfo appInfo, DownloadException e);

    void onInstalling(AppInfo appInfo);

    /**
     * The file is downloaded; the flag tells whether the install hand-off follows.
     */
    void onFinished(AppInfo info, boolean startInstall);

    void onWaiting(AppInfo appInfo);

    void onInit(AppInfo appInfo);

    void onAlreadyInstalled(AppInfo appInfo);

    void onPrepared(AppInfo appInfo);

    void onChecking(AppInfo info);

    void onNotAllowed(AppInfo info);

}
