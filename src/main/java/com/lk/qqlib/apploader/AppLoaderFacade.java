/*
 * Static entry points for a download and install task manager, each forwarding to the
 * LoaderManager singleton so callers never hold the manager themselves. Most methods identify a
 * task by URL. init sets the manager up from a LoaderSettings object and skips a null argument.
 */
package com.lk.qqlib.apploader;

import net.calnovan.LogHelper;

import com.lk.qqlib.apploader.download.DownloadTask;
import com.lk.qqlib.apploader.download.LoaderManager;
import com.lk.qqlib.apploader.download.LoaderSettings;
import com.lk.qqlib.apploader.event.LoadResult;
import com.lk.qqlib.apploader.model.AppInfo;

public class AppLoaderFacade {
    public static int getTaskStatus(String url) {
        return LoaderManager.getInstance().getTaskStatus(url);
    }

    public static DownloadTask submitTask(AppInfo info) {
        return LoaderManager.getInstance().submitTask(info);
    }

    public static void removeTask(String url) {
        // Only removal checks initialization; the other calls reach LoaderManager whether or not
        // it was set up.
        if (isInitialized()) {
            LoaderManager.getInstance().removeTask(url);
        }
    }

    public static void checkAllStates() {
        LoaderManager.getInstance().checkAllStates();
    }

    /**
     * Reads the manager's own flag and, on false, logs an error under the tag "tag", so a call
     * that quietly does nothing for the caller still leaves a log line.
     */
    private static boolean isInitialized() {
        if (LoaderManager.getInstance().isInitialized()) {
            return true;
        }
        LogHelper.logErrorTagged("tag", "AppLoader please init AppLoader first");
        return false;
    }

    /**
     * Forwards to the same manager createTask call as createTask below, so both methods return
     * what the manager gives for the same info; no thread or callback is involved here.
     */
    public static DownloadTask submitTaskAsync(AppInfo info) {
        return LoaderManager.getInstance().createTask(info);
    }

    /**
     * Fed by the non-Wi-Fi warning dialog: its cancel button passes false and its continue button
     * passes true.
     */
    public static void setAllowMobileData(boolean allowed) {
        LoaderManager.getInstance().setAllowMobileData(allowed);
    }

    public static void pauseAll() {
        LoaderManager.getInstance().pauseAll();
    }

    public static void stopAll() {
        LoaderManager.getInstance().stopAll();
    }

    public static void startDownload(String url) {
        LoaderManager.getInstance().startDownload(url);
    }

    public static void setSkipWifiWarning(boolean skip) {
        LoaderManager.getInstance().setSkipWifiWarning(skip);
    }

    /**
     * Unlike its neighbours, this takes a task id rather than a URL; the value reaches the manager
     * unchanged.
     */
    public static void pauseTask(String taskId) {
        LoaderManager.getInstance().pauseTask(taskId);
    }

    public static void checkTaskState(String url) {
        LoaderManager.getInstance().checkTaskState(url);
    }

    public static void removeCallback(LoadResult loadResult) {
        LoaderManager.getInstance().removeCallback(loadResult);
    }

    public static void stopTask(String url) {
        LoaderManager.getInstance().stopTask(url);
    }

    /**
     * The app's task, created if it has none.
     */
    public static DownloadTask createTask(AppInfo info) {
        return LoaderManager.getInstance().createTask(info);
    }

    public static DownloadTask getTask(String url) {
        return LoaderManager.getInstance().getTask(url);
    }

    public static void startTask(String url) {
        LoaderManager.getInstance().startTask(url);
    }

    public static void installTask(String url) {
        LoaderManager.getInstance().installTask(url);
    }

    public static void addCallback(LoadResult loadResult) {
        LoaderManager.getInstance().addCallback(loadResult);
    }

    /**
     * A null settings object is dropped with no log and no exception, and the manager is not
     * called at all.
     */
    public static void init(LoaderSettings loaderSettings) {
        if (loaderSettings != null) {
            LoaderManager.getInstance().init(loaderSettings);
        }
    }

    public static String getDownloadPath() {
        return LoaderManager.getInstance().getDownloadPath();
    }
}
